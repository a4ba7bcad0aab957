package com.calletor.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/*
 * Base of the activities that use Drive: makes and connects the api client when the activity
 * resumes and calls onConnected once it is connected.
 */
public abstract class BaseDemoActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "BaseDemoActivity";

    /**
     * Set by clearDefaultAccountAndReconnect; the onConnected that follows finishes the activity.
     */
    protected boolean clearAccount = false;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built only once and kept; connect runs on every resume because onPause
        // disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    /**
     * The client disconnects while the activity is hidden (as by the picker), so it connects again
     * when the picker's result comes back.
     */
    @Override
    protected void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
    }

    /**
     * Null until the first onResume.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    protected void clearDefaultAccountAndReconnect() {
        // Set before the call, so the onConnected that follows the reconnect already sees it.
        clearAccount = true;
        mGoogleApiClient.clearDefaultAccountAndReconnect();
    }
}
