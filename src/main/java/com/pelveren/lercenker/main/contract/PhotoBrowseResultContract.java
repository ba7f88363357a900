/*
 * Launches PhotoBrowseActivity with a starting position and a list of files, and turns what that
 * activity returns into a BrowseOutput that says whether a download or a delete happened and at
 * which position. The public key constants hold the same strings that createIntent and parseResult
 * write and read as literals, so the activity side can use the constants to stay in step.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.common.entity.BrowseOutput;
import com.pelveren.lercenker.common.entity.PhotoBrowseInput;
import com.pelveren.lercenker.main.view.PhotoBrowseActivity;

import java.io.Serializable;

public class PhotoBrowseResultContract extends ActivityResultContract<PhotoBrowseInput, BrowseOutput> {
    public static final String FILE_LIST = "file_list";
    public static final String CURRENT_POSITION = "current_position";
    public static final String DOWNLOAD_EVENT = "download_event";
    public static final String DELETE_EVENT = "delete_event";
    public static final String EVENT_POSITION = "event_position";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull PhotoBrowseInput input) {
        Intent intent = new Intent(context, PhotoBrowseActivity.class);
        intent.putExtra("current_position", input.getPosition());
        // The cast needs the list from getFileDetails to be Serializable at run time, or it throws
        // ClassCastException before the activity starts.
        intent.putExtra("file_list", (Serializable) input.getFileDetails());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled browse, or a result with no Intent, yields null, so callers must check for
        // null before reading the output.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }

        BrowseOutput output = new BrowseOutput();
        output.setDownloadEvent(intent.getBooleanExtra("download_event", false));
        output.setDeleteEvent(intent.getBooleanExtra("delete_event", false));
        // Extras the activity does not set fall back to false, false and 0, so such a result reads
        // as no event at position 0.
        output.setPosition(intent.getIntExtra("event_position", 0));
        return output;
    }
}
