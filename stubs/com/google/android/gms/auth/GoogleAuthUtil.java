/*
 * Stand-in for Google Play services' GoogleAuthUtil: an access token for an account on the
 * device is a fresh random string.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    /**
     * Ignores scope, unlike Play services, whose token is for the scope asked.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return UUID.randomUUID().toString().replace("-", "");
            }
        }
        throw new IOException("No Google account " + accountName + " on this device");
    }
}
