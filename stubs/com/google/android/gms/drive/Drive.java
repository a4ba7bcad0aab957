/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: the path in the "folder" setting of the "drive" preferences, or else the
 * folder "Drive" in the app's files.
 */
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;

public class Drive {

    public static final String PREFERENCES = "drive";
    public static final String KEY_FOLDER = "folder";

    public static final DriveApi DriveApi = new DriveApi();

    /** The folder served as the user's Drive, made if it is missing. */
    public static File getFolder(Context context) {
        String path = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_FOLDER, null);
        File folder = path != null ? new File(path) : new File(context.getFilesDir(), "Drive");
        folder.mkdirs();
        return folder;
    }
}
