/*
 * Runs one Google sign-in per start. setup builds the client with this object as both callbacks,
 * onStart connects, and the connection callbacks report to the listener. A failure that has a
 * resolution opens its screen once, and onActivityResult connects again on RESULT_OK. mResolving
 * makes a second failure end the attempt instead of opening the screen again. setup must run
 * before onStart, onStop or signOut, because all of them use the client it builds.
 */
package com.google.lk.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in with Google. It connects the API client on onStart; where the client
 * offers a resolution screen, it shows it once and connects again when the player comes back
 * from it with RESULT_OK. The listener hears onSignInSucceeded or onSignInFailed.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "GameHelper";

    /** Request code of the sign-in's resolution screen. */
    public static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;
    /**
     * True while a resolution screen is open or its reconnect is pending; onStart, success and
     * every reported failure clear it.
     */
    private boolean mResolving = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity) {
        // Keeps the newest activity, because the resolution screen is started from it.
        mActivity = activity;
        mResolving = false;
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "onStart: connecting, clients " + mRequestedClients);
        }
        mGoogleApiClient.connect();
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void signOut() {
        // Only disconnects, as onStop does; the listener hears nothing.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results with other request codes are ignored.
        if (requestCode != RC_RESOLVE) {
            return;
        }
        if (responseCode == Activity.RESULT_OK) {
            // mResolving stays true here, so if this connect fails too, onConnectionFailed reports
            // failure instead of resolving again.
            mGoogleApiClient.connect();
        } else {
            mResolving = false;
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mResolving = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // For example, a first failure with a resolution opens the screen; after RESULT_OK, a
        // second failure finds mResolving true and calls onSignInFailed.
        if (mResolving || !result.hasResolution()) {
            mResolving = false;
            mListener.onSignInFailed();
            return;
        }
        mResolving = true;
        result.startResolutionForResult(mActivity, RC_RESOLVE);
    }
}
