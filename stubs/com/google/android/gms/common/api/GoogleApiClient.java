/*
 * Stand-in for Google Play services' API client (the Google sign-in service is not rebuilt here).
 * It signs in with the first Google account (type com.google) in the device's AccountManager;
 * where there is none, it fails with a resolution screen that offers to add one.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context, ConnectionCallbacks callbacks,
                OnConnectionFailedListener failedListener) {
            client = new GoogleApiClient(context, callbacks, failedListener);
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private String accountName;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * Calls back at once on the caller's thread, before connect returns, unlike Play services,
     * whose connect returns first and delivers onConnected or onConnectionFailed later; the
     * account name is set before onConnected runs.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            return;
        }
        accountName = accounts[0].name;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** The signed-in account's name; read by Plus.AccountApi. */
    public String getAccountName() {
        if (accountName == null) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return accountName;
    }
}
