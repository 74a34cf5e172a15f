/*
 * Serves Android slices for two content URI paths. /torch and /magnifier each map to a one-row
 * list slice whose primary action opens the main screen or the magnifier, and any other path gets
 * a single row saying the URI is not recognized. onMapIntentToUri turns an incoming intent's data
 * path into such a URI under the package authority, and onBindSlice then matches that URI by its
 * exact path.
 */
package com.dalneren.apps.flashtotorch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.SliceProvider;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;

public class MySliceProvider extends SliceProvider {
    @Override
    public boolean onCreateSliceProvider() {
        return true;
    }

    @Override
    public Uri onMapIntentToUri(Intent intent) {
        // A null intent yields a bare content URI with no authority or path, which matches neither
        // slice path in onBindSlice.
        Uri.Builder builder = new Uri.Builder().scheme("content");
        if (intent == null) {
            return builder.build();
        }
        Uri data = intent.getData();
        if (data != null && data.getPath() != null) {
            // Strips the prefix, so a data path of /flashtotorch/slices/torch becomes /torch, the
            // exact string onBindSlice compares against.
            builder = builder.path(data.getPath().replace("/flashtotorch/slices", ""));
        }
        Context context = getContext();
        if (context != null) {
            builder.authority(context.getPackageName());
        }
        return builder.build();
    }

    @Override
    public void onSlicePinned(Uri uri) {
    }

    @Override
    public void onSliceUnpinned(Uri uri) {
    }

    @Override
    public Slice onBindSlice(Uri sliceUri) {
        SliceAction openAction;
        Context context = getContext();
        if (context == null) {
            // Without a context no strings, icons or intents can be built, so no slice is
            // returned.
            return null;
        }
        // PendingIntent.FLAG_MUTABLE from Android 12 on
        int flags = 0;
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        if ("/magnifier".equals(sliceUri.getPath())) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
            // task.
            openAction = SliceAction.create(PendingIntent.getActivity(getContext(), 0, new Intent(context, MagnifyActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags), IconCompat.createWithResource(context, R.drawable.ic_launcher_white_24dp), 0, context.getString(R.string.open_app));
        } else if ("/torch".equals(sliceUri.getPath())) {
            // Both actions use request code 0, but their PendingIntents stay distinct because the
            // intents name different activities.
            openAction = SliceAction.create(PendingIntent.getActivity(getContext(), 0, new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags), IconCompat.createWithResource(context, R.drawable.ic_torch_on_white_24dp), 0, context.getString(R.string.open_app));
        } else {
            return new ListBuilder(context, sliceUri, -1L).addRow(new ListBuilder.RowBuilder(sliceUri).setTitle(context.getString(R.string.uri_not_recognized))).build();
        }
        // Reached only for /torch or /magnifier. The torch row has a plain title, while the
        // magnifier row adds the launcher icon as a title item; both share the subtitle and use
        // openAction as the tap target.
        return new ListBuilder(context, sliceUri, -1L).addRow((!"/magnifier".equals(sliceUri.getPath()) ? new ListBuilder.RowBuilder(sliceUri).setTitle(context.getString(R.string.turn_on_torch)) : new ListBuilder.RowBuilder(sliceUri).setTitleItem(IconCompat.createWithResource(context, R.mipmap.ic_launcher), 2).setTitle(context.getString(R.string.start_magnifying))).setSubtitle(context.getString(R.string.with_flash_to_torch_app)).setPrimaryAction(openAction)).build();
    }
}
