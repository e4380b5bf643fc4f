/*
 * Process-wide holder of the REST service, an event bus, the app preferences and the
 * AuthenticatorManager, created once on first use. Every call through the service passes the
 * request interceptor. The interceptor looks up the token saved for the user name in preferences
 * and sends it as the Authorization header. saveAsCurrentSession writes that user name and the
 * account's token and password, and logout clears preferences and removes the account. Filter
 * settings are stored per logged user through AccountUtils.
 */
package pt.isa.mammut.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.concurrent.TimeUnit;

import pt.isa.mammut.MammutApp;
import pt.isa.mammut.localstorage.models.User;
import pt.isa.mammut.network.services.MammutService;
import pt.isa.mammut.utils.AccountUtils;
import pt.isa.mammut.utils.Preferences;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.UrlConnectionClient;

public final class SessionsManager
{
    public static User LOCAL_STORAGE_LOGGED_USER;
    private static OkClient sOkClient;
    private static OkHttpClient sOkHttpClient;
    private final AuthenticatorManager mAuthenticator;
    private final Bus sEventBus;
    private MammutService sService;
    private Preferences preferences;
    /**
     * Runs for each request, so a token saved after the service was built is still picked up. An
     * empty or missing token sends no header, and a present one is sent as is, with no scheme
     * prefix.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor()
    {
        @Override
        public void intercept( RequestFacade request )
        {
            String authToken = getAuthToken();
            if ( authToken != null && !authToken.equals( "" ) )
            {
                request.addHeader( "Authorization", authToken );
            }
        }
    };

    private SessionsManager()
    {
        // ThreadEnforcer.ANY lets events be posted and handled from any thread.
        sEventBus = new Bus( ThreadEnforcer.ANY );
        // Needs the application context, so the first getInstance call must come after MammutApp
        // is set up.
        preferences = new Preferences( MammutApp.getInstance().getContext() );
        sOkHttpClient = new OkHttpClient();
        // 40 s to connect, but 600 s to read or to write, so slow replies and long uploads are not
        // cut off.
        sOkHttpClient.setConnectTimeout( 40, TimeUnit.SECONDS );
        sOkHttpClient.setReadTimeout( 600, TimeUnit.SECONDS );
        sOkHttpClient.setWriteTimeout( 600, TimeUnit.SECONDS );
        sOkClient = new OkClient( sOkHttpClient );
        // The endpoint is read from preferences once here; a later URL change takes effect only
        // after setRestAdapter rebuilds the service.
        sService = new RestAdapter.Builder()
                .setLogLevel( RestAdapter.LogLevel.BASIC )
                .setEndpoint( preferences.getApiUrl() )
                .setClient( sOkClient )
                .setRequestInterceptor( requestInterceptor )
                .build()
                .create( MammutService.class );

        mAuthenticator = new AuthenticatorManager();
    }

    /**
     * The holder class is initialised on the first call, and the JVM makes class initialisation
     * thread-safe, so one instance exists per process.
     */
    public static synchronized SessionsManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Replaces the service. The given URL is used only when no OkClient exists, with a plain
     * URLConnection client. Otherwise the endpoint is read again from preferences, and the shared
     * OkClient and its timeouts are reused.
     */
    public void setRestAdapter( String apiBaseUrl )
    {
        if ( sOkClient == null )
        {
            Client client = new UrlConnectionClient();
            sService = new RestAdapter.Builder()
                    .setLogLevel( RestAdapter.LogLevel.BASIC )
                    .setEndpoint( apiBaseUrl )
                    .setClient( client )
                    .setRequestInterceptor( requestInterceptor )
                    .build()
                    .create( MammutService.class );
        }
        else
        {
            sService = new RestAdapter.Builder()
                    .setLogLevel( RestAdapter.LogLevel.BASIC )
                    .setEndpoint( preferences.getApiUrl() )
                    .setClient( sOkClient )
                    .setRequestInterceptor( requestInterceptor )
                    .build()
                    .create( MammutService.class );
        }

    }

    public Bus getEventBus()
    {
        return sEventBus;
    }

    public String getAuthToken()
    {
        // Reads the token stored under the same token-type string that saveAsCurrentSession
        // writes, for the user name kept in preferences.
        String loggedUser = getLoggedUser();
        return AccountUtils.getAccountToken( MammutApp.getInstance().getContext(), "token_rainville",
                                             loggedUser );
    }

    public AuthenticatorManager getAuthenticator()
    {
        return mAuthenticator;
    }

    public MammutService getMammutService()
    {
        return sService;
    }

    public boolean isSavedSessionExists( Context context )
    {
        Preferences preferences = new Preferences( context );
        String userName = preferences.getUsername();
        // True only for a non-empty saved name whose account still exists; for example, a name
        // left in preferences after its account was removed gives false.
        return userName != null && !userName.equals("") && AccountUtils.getUserAccount( context, userName) != null;
    }

    public void logout( Context context, String username )
    {
        preferences.clear();
        AccountUtils.removeAccount( context, username );
    }

    public void saveAsCurrentSession( Context context, Account account,
                                      AccountAuthenticatorResponse accountAuthenticatorResponse,
                                      String userName, String password, String authToken )
    {
        // The user name is saved first because getLoggedUser and getAuthToken look everything else
        // up by it. The password is also stored by name, for AuthenticatorManager to read on later
        // token requests.
        preferences.setUserName( userName );
        AccountUtils.setAccountData( context, "token_rainville", authToken, userName, password,
                                     account, accountAuthenticatorResponse );
        AccountUtils.setPasswordByUserName( context, userName, password );
    }

    public String getLoggedUser()
    {
        return preferences.getUsername();
    }

    public Preferences getPreferences()
    {
        return preferences;
    }

    private void setPreferences( Preferences preferences )
    {
        this.preferences = preferences;
    }

    public void setFilterOptions( Context context, String text, String periodId )
    {
        // Filters are kept per logged user, so each account on the device has its own text and
        // period.
        AccountUtils.setFilterOptions( context, getLoggedUser(), text, periodId );
    }

    public String getTextFilter( Context context )
    {
        return AccountUtils.getTextFilter( context, getLoggedUser() );
    }

    public String getPeriodFilterId( Context context )
    {
        return AccountUtils.getPeriodFilterId( context, getLoggedUser() );
    }

    private static class SingletonHolder
    {
        private static final SessionsManager INSTANCE = new SessionsManager();
    }
}
