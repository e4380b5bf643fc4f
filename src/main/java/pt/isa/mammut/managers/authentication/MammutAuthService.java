/*
 * Android binds to this service to reach the account authenticator; one authenticator is created
 * in onCreate, and every bind returns its binder.
 */
package pt.isa.mammut.managers.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MammutAuthService extends Service
{

    private MammutAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mAuthenticator = new MammutAccountAuthenticator( this );
    }

    @Override
    public IBinder onBind( final Intent intent )
    {
        return mAuthenticator.getIBinder();
    }
}
