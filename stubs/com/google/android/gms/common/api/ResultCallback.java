/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
