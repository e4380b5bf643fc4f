/*
 * Connects the app to the Android account framework. Adding an account hands back an intent that
 * opens LoginActivity, and confirming credentials or editing properties hand back intents built on
 * this class's action strings. A token request answers from AccountManager's cache when it can.
 * Otherwise it asks SessionsManager's authenticator for a new session over the network, reads the
 * token from the JSON reply and saves it as the current session. Removal is always allowed, and
 * the remaining callbacks return null.
 */
package pt.isa.mammut.managers.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.activities.LoginActivity;
import pt.isa.mammut.network.models.Session;
import pt.isa.mammut.utils.AccountUtils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MammutAccountAuthenticator extends AbstractAccountAuthenticator
{

    /**
     * Action of the intent returned by confirmCredentials; EXTRA_ACCOUNT carries the account in
     * that intent.
     */
    public static final String ACTION_CONFIRM_CREDENTIALS =
            "pt.isa.mammut.intent.action.CONFIRM_CREDENTIALS";

    public static final String ACTION_EDIT_ACCOUNT_PROPERTIES =
            "pt.isa.mammut.intent.action.EDIT_ACCOUNT_PROPERTIES";

    public static final String EXTRA_ACCOUNT = "pt.isa.mammut.intent.extra.ACCOUNT";

    private final AccountManager mAccountManager;
    private final Context mContext;

    public MammutAccountAuthenticator( final Context context )
    {
        super( context );
        // Both fields come from the same context; getAuthToken fetches its own AccountManager
        // instead of using this one.
        mAccountManager = AccountManager.get( context );
        mContext = context;
    }

    @Override
    public Bundle addAccount( final AccountAuthenticatorResponse accountAuthenticatorResponse,
                              final String accountType,
                              final String authTokenType, final String[] requiredFeatures,
                              final Bundle options )
            throws NetworkErrorException
    {
        final Bundle reply = new Bundle();
        final Intent i = new Intent( mContext, LoginActivity.class );
        i.setAction( "pt.isa.mammut.activities.LoginActivity" );
        // The framework's response object travels with the intent so that the screen it opens can
        // answer the caller through it.
        i.putExtra( AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse );
        // The requested token type is passed under a plain key that the login screen must read
        // with the same spelling.
        i.putExtra( "AuthTokenType", authTokenType );
        reply.putParcelable( AccountManager.KEY_INTENT, i );
        return reply;
    }

    @Override
    public Bundle confirmCredentials( final AccountAuthenticatorResponse response,
                                      final Account account, final Bundle options )
            throws NetworkErrorException
    {
        final Intent intent = new Intent( ACTION_CONFIRM_CREDENTIALS )
                .putExtra( EXTRA_ACCOUNT, account )
                .putExtra( AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response )
                .putExtras( options == null ? new Bundle() : options );
        final Bundle reply = new Bundle();
        reply.putParcelable( AccountManager.KEY_INTENT, intent );
        return reply;
    }

    @Override
    public Bundle editProperties( final AccountAuthenticatorResponse response, final String accountType )
    {
        final Bundle reply = new Bundle();
        reply.putParcelable( AccountManager.KEY_INTENT,
                             new Intent( ACTION_EDIT_ACCOUNT_PROPERTIES ) );
        return reply;
    }

    @Override
    public Bundle getAuthToken( final AccountAuthenticatorResponse response,
                                final Account account,
                                final String authTokenType,
                                final Bundle loginOptions )
            throws NetworkErrorException
    {
        Response r;
        final AccountManager am = AccountManager.get( mContext );
        // Reads the token AccountManager already holds for this account and type, without a
        // network call; null means none is stored.
        final String cachedAuthToken = am.peekAuthToken( account, authTokenType );
        final Bundle result = new Bundle();
        // Name and type are set in every result this method returns, cached or fresh.
        result.putString( AccountManager.KEY_ACCOUNT_NAME, account.name );
        result.putString( AccountManager.KEY_ACCOUNT_TYPE, AccountUtils.ACCOUNT_TYPE );
        if ( cachedAuthToken != null )
        {
            result.putString( AccountManager.KEY_AUTHTOKEN, cachedAuthToken );
        }
        else
        {
            // Blocking network call. A response with a TypedByteArray body is read as a Session;
            // no response (network failure) or another body is a network error.
            r = SessionsManager.getInstance().getAuthenticator().getAuthToken( am, account );
            if ( r == null || !( r.getBody() instanceof TypedByteArray ) )
            {
                // Stops here, so no session is saved when the server gave no readable reply.
                throw new NetworkErrorException( "no session response" );
            }
            // The body bytes become a string in the platform's default charset, which Gson maps
            // onto Session.
            Session session = new Gson().fromJson( new String( ( ( TypedByteArray ) r.getBody() ).getBytes() ),
                                                   Session.class );
            result.putString( AccountManager.KEY_AUTHTOKEN, session.getToken() );
            // Stores the user name, the new token and the password currently saved for this name,
            // under the same token-type key that SessionsManager.getAuthToken reads back.
            SessionsManager.getInstance()
                           .saveAsCurrentSession( mContext, account, response, account.name,
                                                  AccountUtils.getPasswordByUserName(
                                                          MammutApp.getInstance().getContext(),
                                                          account.name ),
                                                  session.getToken() );
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel( final String authTokenType )
    {
        // No human-readable label is offered for any token type.
        return null;
    }

    @Override
    public Bundle updateCredentials( final AccountAuthenticatorResponse response,
                                     final Account account,
                                     final String authTokenType, final Bundle options )
            throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle hasFeatures( final AccountAuthenticatorResponse response,
                               final Account account,
                               final String[] features ) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed( final AccountAuthenticatorResponse response,
                                            final Account account )
    {
        Bundle result = new Bundle();
        // Always true, so the account can be removed without further checks here.
        result.putBoolean( AccountManager.KEY_BOOLEAN_RESULT, true );
        return result;
    }
}
