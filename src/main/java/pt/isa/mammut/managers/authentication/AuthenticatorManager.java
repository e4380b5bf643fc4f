package pt.isa.mammut.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.network.models.Login;
import pt.isa.mammut.network.requests.SessionsRequest;
import pt.isa.mammut.network.services.MammutService;
import pt.isa.mammut.utils.AccountUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the account and password of the sign-in in progress. While signing, getAuthToken uses the
 * password given to login rather than the stored one.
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
        // Read by getAuthToken; once set, nothing shown clears it, so later token requests keep
        // using this password.
        mSigning = true;
        // The session request is queued to run later; it gets this instance so it can call back
        // into getAuthToken.
        MammutApp.getJobManager().addJob( new SessionsRequest( this ) );
    }

    @Override
    public void logout( final Account account )
    {
        MammutApp app = MammutApp.getInstance();
        Context c = app.getContext();
        // Removes the account of the user in preferences, not the account argument.
        AccountUtils.removeAccount( c, SessionsManager.getInstance().getLoggedUser() );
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
            // Without a sign-in in progress, the password comes from the stored account data for
            // this name.
            if ( !mSigning )
            {
                MammutApp app = MammutApp.getInstance();
                Context c = app.getContext();
                mPassword = AccountUtils.getPasswordByUserName( c, account.name );
            }
            try
            {
                r = ms.session( new Login( account.name, mPassword ) );
            }
            catch ( RetrofitError error )
            {
                r = error.getResponse();
            }
        }
        return r;
    }
}
