/*
 * Stand-in for Google Play services (sign-in and Drive), serving a local folder on the device as
 * the user's Drive: the picker. It lists the folder's files of the asked MIME types; a tap returns
 * that file's DriveId in OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, back returns
 * RESULT_CANCELED.
 */
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OpenFileActivity extends ListActivity {

    private final List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> mimeTypes = Arrays.asList(
                getIntent().getStringArrayExtra(OpenFileActivityBuilder.EXTRA_MIME_TYPES));
        List<String> names = new ArrayList<>();
        File[] files = Drive.getFolder(this).listFiles();
        Arrays.sort(files);
        for (File file : files) {
            // Only .txt, .xml and .json files can match here, unlike the Drive picker, which
            // filters by any asked MIME type.
            if (mimeTypes.contains(mimeTypeOf(file.getName()))) {
                mFiles.add(file);
                names.add(file.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID,
                new DriveId(mFiles.get(position).getPath()));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The MIME type of a file by its extension, for the kinds of text the app asks for. */
    private static String mimeTypeOf(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US)) {
            case "txt":
                return "text/plain";
            case "xml":
                return "text/xml";
            case "json":
                return "application/json";
            default:
                return null;
        }
    }
}
