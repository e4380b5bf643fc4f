/*
 * Declares sign-in, sign-out and a blocking session request that returns the raw HTTP response for
 * an account.
 */
package pt.isa.mammut.managers.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;

import retrofit.client.Response;

public interface Authenticator
{

    public void login( Account account, String password );

    public void logout( Account account );

    public Response getAuthToken( AccountManager accountManager, Account account );

}
