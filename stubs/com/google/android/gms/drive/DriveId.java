/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: a file's id is its path.
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DriveId implements Parcelable {

    private final String mPath;

    DriveId(String path) {
        mPath = path;
    }

    File getFile() {
        return new File(mPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
