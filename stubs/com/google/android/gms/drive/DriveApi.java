/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class DriveApi {

    public static class DriveContentsResult {

        private final Status mStatus;
        private final DriveContents mDriveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            mStatus = status;
            mDriveContents = driveContents;
        }

        public Status getStatus() {
            return mStatus;
        }

        public DriveContents getDriveContents() {
            return mDriveContents;
        }
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public DriveFile getFile(GoogleApiClient apiClient, DriveId id) {
        return new DriveFile(id);
    }
}
