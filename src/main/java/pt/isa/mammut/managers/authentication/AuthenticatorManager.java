package pt.isa.mammut.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.network.models.Login;
import pt.isa.mammut.network.requests.SessionsRequest;
import pt.isa.mammut.network.services.MammutService;
import pt.isa.mammut.utils.AccountUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the account and password of the sign-in in progress. The sign-in's own token request uses
 * the password given to login; every other one uses the stored password.
 */
public class AuthenticatorManager implements Authenticator
{

    private Account mAccount;
    private String mPassword;
    private boolean mSigning;

    public AuthenticatorManager()
    {
    }

    public Account getAccount()
    {
        return mAccount;
    }

    @Override
    public void login( final Account account, final String password )
    {
        mAccount = account;
        mPassword = password;
        // Read and cleared by the sign-in's token request in getAuthToken.
        mSigning = true;
        // The session request is queued to run later; it gets this instance so it can call back
        // into getAuthToken.
        MammutApp.getJobManager().addJob( new SessionsRequest( this ) );
    }

    @Override
    public void logout( final Account account )
    {
        // Removes the account of the user in preferences, not the account argument.
        AccountUtils.removeAccount( MammutApp.getInstance().getContext(), SessionsManager.getInstance().getLoggedUser() );
    }

    /**
     * Returns null if either argument is null. On a network or HTTP failure it returns the error's
     * response, which can itself be null.
     */
    @Override
    public Response getAuthToken( final AccountManager accountManager, final Account account )
    {
        Response r = null;
        if ( account != null && accountManager != null )
        {
            SessionsManager sm = SessionsManager.getInstance();
            MammutService ms = sm.getMammutService();
            String password = mPassword;
            // Unless this is the sign-in's own request, the password comes from the stored account
            // data for this name.
            if ( !mSigning || !account.equals( mAccount ) )
            {
                password = AccountUtils.getPasswordByUserName( MammutApp.getInstance().getContext(), account.name );
            }
            else
            {
                mSigning = false;
            }
            try
            {
                r = ms.session( new Login( account.name, password ) );
            }
            catch ( RetrofitError error )
            {
                r = error.getResponse();
            }
        }
        return r;
    }
}
