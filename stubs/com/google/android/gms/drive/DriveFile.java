/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: one file of that folder. Only reading is served.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile {

    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;

    public interface DownloadProgressListener {
    }

    private final DriveId mDriveId;

    DriveFile(DriveId driveId) {
        mDriveId = driveId;
    }

    /** Opens the file for reading; a file that can't be opened gives a failed status. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
            DownloadProgressListener listener) {
        // This stub ignores mode and listener and always reads, unlike Drive, which honors the
        // mode.
        try {
            DriveContents contents = new DriveContents(new FileInputStream(mDriveId.getFile()));
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(true), contents));
        } catch (FileNotFoundException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(false), null));
        }
    }
}
