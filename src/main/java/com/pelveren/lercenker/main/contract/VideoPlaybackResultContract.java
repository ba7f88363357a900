/*
 * Launches VideoPlaybackActivity for one file at a given position and reads its result into the
 * same BrowseOutput type that the photo browser yields, so callers can handle both results alike.
 * The returned position travels under "position", not under the "event_position" key that the
 * photo contract reads.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.common.entity.BrowseOutput;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.main.view.VideoPlaybackActivity;

public class VideoPlaybackResultContract extends ActivityResultContract<VideoPlaybackInput, BrowseOutput> {
    public static final String CURRENT_POSITION = "current_position";
    public static final String FILE_INFO = "file_info";
    public static final String DOWNLOAD_EVENT = "download_event";
    public static final String DELETE_EVENT = "delete_event";
    public static final String POSITION = "position";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull VideoPlaybackInput input) {
        Intent intent = new Intent(context, VideoPlaybackActivity.class);
        intent.putExtra("current_position", input.getPosition());
        intent.putExtra("file_info", input.getFileDetail());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        // Any result other than RESULT_OK, or one with no Intent, maps to null, which callers must
        // check for.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }

        BrowseOutput output = new BrowseOutput();
        output.setDownloadEvent(intent.getBooleanExtra("download_event", false));
        output.setDeleteEvent(intent.getBooleanExtra("delete_event", false));
        // Extras the activity leaves unset default to false for both events and 0 for the
        // position.
        output.setPosition(intent.getIntExtra("position", 0));
        return output;
    }
}
