/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: builds the picker, OpenFileActivity, which returns the chosen file's DriveId
 * in EXTRA_RESPONSE_DRIVE_ID.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    static final String EXTRA_MIME_TYPES = "mime_types";

    private String[] mMimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        mMimeTypes = mimeTypes;
        return this;
    }

    /**
     * This stub has no connection check, unlike Drive, which requires a connected client.
     */
    public IntentSender build(GoogleApiClient apiClient) {
        Context context = apiClient.getContext();
        Intent intent = new Intent(context, OpenFileActivity.class)
                .putExtra(EXTRA_MIME_TYPES, mMimeTypes);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
