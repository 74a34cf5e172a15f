/*
 * A ContentProvider that install registers under MediaStore.AUTHORITY. Rows live in an
 * insertion-ordered map keyed by ids counted from 1, with DATE_ADDED equal to the id. query
 * returns one row for an id URI, or else the rows whose RELATIVE_PATH contains the selection
 * argument, newest first. openFile maps an id to a file in the cache directory.
 */
package com.dalneren.apps.flashtotorch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: the device's MediaStore images table for the magnifier's gallery jobs (Robolectric
 * has none). Rows keep the values they are given; files live in the test's cache directory.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Package-private so tests can inspect rows; insertion order lets query list the newest row
     * first.
     */
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and are not reused after a delete.
        long id = nextId++;
        // A copy, so the caller's values are not changed by the added columns.
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.Images.Media._ID, id);
        // DATE_ADDED grows with each insert: the third insert gets id 3 and DATE_ADDED 3.
        row.put(MediaStore.Images.Media.DATE_ADDED, id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        // An unknown id updates nothing and reports 0 rows.
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        // A numeric last path segment means a single-row query; any other URI is treated as the
        // table.
        if (last != null && last.matches("\\d+")) {
            if (rows.containsKey(Long.parseLong(last))) found.add(rows.get(Long.parseLong(last)));
        } else {
            // The selection string is ignored and only "%" is stripped from the first argument:
            // "%Pictures/App%" matches paths containing "Pictures/App". Null arguments give "",
            // which matches every row that has a path.
            String wanted = selectionArgs == null ? "" : selectionArgs[0].replace("%", "");
            for (ContentValues row : rows.values()) {
                String path = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                // Inserting at index 0 reverses insertion order, so the newest row comes first
                // whatever sortOrder says.
                if (path != null && path.contains(wanted)) found.add(0, row);
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            // A projected column the row lacks is returned as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    File file(long id) {
        // One file per id, for example media-3.jpg for id 3.
        return new File(getContext().getCacheDir(), "media-" + id + ".jpg");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG.
        return "image/jpeg";
    }
}
