/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive. The client has no account to sign in to: it connects at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public static class Builder {

        private final Context mContext;
        private ConnectionCallbacks mCallbacks;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected = false;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    /** Connects and tells the callbacks; a client already connected stays as it is. */
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        // Called before connect() returns, unlike Play services, which connects later and calls
        // back then.
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** There is no account to forget, so this disconnects and connects again. */
    public void clearDefaultAccountAndReconnect() {
        disconnect();
        connect();
    }
}
