/*
 * Lets the user choose a file in Drive's picker and returns the file's whole text to the calling
 * activity. Once connected, onConnected either launches the picker or, if a file has already been
 * chosen, calls getFile. onActivityResult stores the picked DriveId in mCurrentDriveId and
 * reconnects the client if needed. getFile opens the file read-only and hands it to
 * contentsOpenedCallback. That callback reads the text into the "result" extra, sets the result
 * code and finishes. mCurrentDriveId is the shared state that moves the flow from picking to
 * reading.
 */
package com.calletor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * Lets the user pick a file from Drive and returns its text contents
 * in the "result" extra.
 */
public class PickFileWithOpenerActivity extends BaseDemoActivity {

    private static final String TAG = "PickFileWithOpener";
    /**
     * Marks the picker's result in onActivityResult; results with any other request code go to the
     * superclass.
     */
    private static final int REQUEST_CODE_OPENER = 1;
    /**
     * Stays null until the picker returns a file, so a connection without a chosen file launches
     * the picker instead of reading.
     */
    private DriveId mCurrentDriveId = null;

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // When clearAccount is set, the activity finishes without opening a picker or setting a
        // result here.
        if(clearAccount){
            finish();
        }else {
            // "player" limits the picker to text/plain and text/xml, and "full" limits it to
            // text/plain and application/json; any other value returns without launching anything.
            String fileType = getIntent().getExtras().getString("importType");
            IntentSender intentSender;
            if(fileType.equals("player")) {
                intentSender = Drive.DriveApi
                        .newOpenFileActivityBuilder()
                        .setMimeType(new String[]{"text/plain", "text/xml"})
                        .build(getGoogleApiClient());
            } else if(fileType.equals("full")) {
                intentSender = Drive.DriveApi
                        .newOpenFileActivityBuilder()
                        .setMimeType(new String[]{"text/plain", "application/json"})
                        .build(getGoogleApiClient());
            } else{
                return;
            }
            if (mCurrentDriveId == null) {
                try {
                    startIntentSenderForResult(
                            intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.w(TAG, "Unable to send intent", e);
                }
            } else {
                getFile();
            }
        }
    }

    /**
     * Builds the activity's answer from the opened file: RESULT_OK with the text in "result", or
     * RESULT_CANCELED with a null "result". Both paths call clearDefaultAccountAndReconnect before
     * finishing.
     */
    ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            String returnValue=null;
            Intent returnIntent = new Intent();
            if (!result.getStatus().isSuccess()) {
                // handle error
                returnIntent.putExtra("result", returnValue);
                setResult(Activity.RESULT_CANCELED,returnIntent);
                clearDefaultAccountAndReconnect();
                finish();
                return;
            }

            DriveContents contents = result.getDriveContents();
            BufferedReader reader = new BufferedReader(new InputStreamReader(contents.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                // readLine drops line terminators, so each line gets "\n" back; a file with lines
                // "a" and "b" yields "a\nb\n".
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                returnValue = builder.toString();
            } catch (IOException e) {
                // A read error leaves returnValue null and is reported as RESULT_CANCELED.
                Log.e(TAG, "IOException while reading from the stream", e);
            }

            // The contents are discarded after reading because they were opened only to read.
            contents.discard(getGoogleApiClient());
            returnIntent.putExtra("result", returnValue);
            // An empty file gives "", which is non-null and so still returns RESULT_OK.
            setResult(returnValue != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,returnIntent);
            clearDefaultAccountAndReconnect();
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Result",requestCode+" "+resultCode);
        switch (requestCode) {
            case REQUEST_CODE_OPENER:
                // A cancelled picker leaves mCurrentDriveId unchanged and only calls
                // clearDefaultAccountAndReconnect.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        DriveId driveId = (DriveId) data.getParcelableExtra(
                                OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                        mCurrentDriveId = driveId;
                    }
                    // Connects only if the client is not already connected; a later onConnected
                    // call then finds mCurrentDriveId set and reads the file.
                    if(!getGoogleApiClient().isConnected()){
                        getGoogleApiClient().connect();
                    }
                } else{
                    clearDefaultAccountAndReconnect();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Requires mCurrentDriveId to be set; the open result arrives asynchronously in
     * contentsOpenedCallback.
     */
    private void getFile() {
        DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(),
                mCurrentDriveId);
        file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(contentsOpenedCallback);

    }
}
