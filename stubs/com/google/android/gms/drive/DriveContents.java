/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: the contents of a file opened for reading.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;

public class DriveContents {

    private final InputStream mInputStream;

    DriveContents(InputStream inputStream) {
        mInputStream = inputStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    /** Closes the file; nothing is written back. */
    public void discard(GoogleApiClient apiClient) {
        try {
            mInputStream.close();
        } catch (IOException e) {
            // the file was only read, so there is nothing to lose
        }
    }
}
