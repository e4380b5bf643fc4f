/*
 * Wraps Android's AccountManager for accounts of ACCOUNT_TYPE. Nearly every method first resolves
 * the user's Account by name through getUserAccount and then reads or writes one of three things:
 * its password, an auth token, or the two filter strings kept as account user data. Where a method
 * takes a parameter called account, that parameter is the auth-token type, except in
 * invalidateAuthToken. Most errors are caught and logged instead of thrown, so callers see null,
 * an empty string or false.
 */
package pt.isa.mammut.utils;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import pt.isa.mammut.localstorage.enums.BundleKey;

public class AccountUtils {
    /**
     * Only accounts of this type are found by getUserAccount, and setPasswordByUserName creates
     * new accounts with it.
     */
    public static final String ACCOUNT_TYPE="token_rainville";
    private static final String LOG_TAG=AccountUtils.class.getSimpleName();

    /**
     * Scans every account of ACCOUNT_TYPE and returns the first whose name matches
     * case-insensitively, so "Ana" and "ana" resolve to the same account. Returns null when
     * nothing matches.
     */
    public static Account getUserAccount(Context context,  String user){
        Account acc = null;
        AccountManager am = AccountManager.get(context);
        Account[] list = am.getAccountsByType(ACCOUNT_TYPE);

        for (Account a: list) {
            if(a.name.equalsIgnoreCase(user)){
                acc=a;
                break;
            }
        }

        return acc;
    }

    public static void removeAccount (Context context, String user){
        AccountManager am = AccountManager.get(context);
        Account acc=getUserAccount(context, user);
        // Removal runs asynchronously with no callback or handler, and nothing happens when the
        // user has no account.
        if (acc != null)
        am.removeAccount(acc, null, null);
    }

    public static void updateToken (Context context, String account, String user, String token){
        AccountManager am = AccountManager.get(context);
        Account acc=getUserAccount(context, user);
        // The account argument is passed as the auth-token type. acc comes straight from the
        // lookup and is used without a null check.
        am.setAuthToken(acc, account, token);
    }

    public static void invalidateAuthToken (Context context, String account, String token){
        AccountManager am = AccountManager.get(context);
        // Here account is the account type, because AccountManager.invalidateAuthToken takes a
        // type and a token value, not an Account.
        am.invalidateAuthToken(account, token);
    }

    public static String getAccountToken (Context context, String account, String user){
        AccountManager am = AccountManager.get(context);
        Account a = getUserAccount(context, user);
        // peekAuthToken returns only a token already stored, without asking the authenticator. The
        // result is null for an unknown user or when no token of that type is stored.
        return a == null ?  null : am.peekAuthToken(a, account);
    }

    /**
     * Finishes an add-account flow. The token is stored whether or not the account was newly
     * created, because addAccountExplicitly returns false for an existing account. The
     * authenticator response is only answered when creation succeeded.
     */
    public static void setAccountData(Context context, String account, String authToken, String userName,
                                      String pwd, Account userAccount, AccountAuthenticatorResponse response) {
        final AccountManager account_manager = AccountManager.get(context);
        try {
            final boolean accountCreated =
                    account_manager.addAccountExplicitly(userAccount, pwd, null);
            account_manager.setAuthToken(userAccount, account, authToken);

            if (accountCreated) { // Pass the new account back to the account manager

                // Creation with no response object jumps to the catch and is only logged, but the
                // account and token are already saved.
                if(response == null) throw new Exception("Error");

                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                // The token-type argument is reported as the account type.
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account);
                result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                response.onResult(result);
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

    }

    /**
     * Gives an empty string when the user has no account. It can still give null when the account
     * exists but has no stored password.
     */
    public static String getPasswordByUserName(Context context, String userName){
        String password="";
        AccountManager am = AccountManager.get(context);
        Account acc=getUserAccount(context, userName);
        if (acc != null){
            password=am.getPassword(acc);
        }
        return password;
    }

    /**
     * Updates the password of an existing account only when it differs, and otherwise creates a
     * new ACCOUNT_TYPE account with that password. The result is false only when an exception was
     * thrown; a false return from addAccountExplicitly is not checked.
     */
    public static boolean setPasswordByUserName(Context context, String userName, String password) {
        AccountManager am = AccountManager.get(context);

        try {
            Account acc = getUserAccount(context, userName);
            if(acc!=null){
                String oldPwd = am.getPassword(acc);
                if (oldPwd == null || !oldPwd.equals(password)) {
                    am.setPassword(acc, password);
                }
            } else {
                Account userAccount= new Account(userName, ACCOUNT_TYPE);
                am.addAccountExplicitly(userAccount, password, null);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Stores both filters as user data under the BundleKey names. A failure, such as a lookup that
     * found no account, is logged and swallowed.
     */
    public static void setFilterOptions(Context context, String userName, String filtertext, String filterperiod) {
        try {
            AccountManager am = AccountManager.get(context);
            Account account = getUserAccount(context, userName);

            am.setUserData(account, BundleKey.FILTERTEXT.toString(), filtertext);
            am.setUserData(account, BundleKey.FILTERPERIOD.toString(), filterperiod);

        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Gives null when no text filter is stored or when the read throws.
     */
    public static String getTextFilter(Context context, String userName) {

        String resp=null;
        try {
            AccountManager am = AccountManager.get(context);
            Account account = getUserAccount(context, userName);

            resp = am.getUserData(account, BundleKey.FILTERTEXT.toString());

        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return resp;

    }

    /**
     * Same pattern as getTextFilter, for the period filter.
     */
    public static String getPeriodFilterId(Context context, String userName) {

        String resp = null;
        try {
            AccountManager am = AccountManager.get(context);
            Account account = getUserAccount(context, userName);

            resp = am.getUserData(account, BundleKey.FILTERPERIOD.toString());
        }
        catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return resp;

    }

}
