package com.lorsara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore audio table, as a test registers it (Robolectric.setupContentProvider
 * with the authority "media"): rows of _id, _data, is_music, duration, title, artist. It keeps the
 * cursors it hands out, so that a test can see that they were closed.
 */
public class DeviceMediaStore extends ContentProvider {
    static final List<Object[]> ROWS = new ArrayList<>();
    static final List<Cursor> CURSORS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
        for (Object[] row : ROWS) {
            cursor.addRow(row);
        }
        CURSORS.add(cursor);
        return cursor;
    }

    /** Deletes the row that "_id = N" names. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = Long.parseLong(selection.replaceAll("\\D", ""));
        return ROWS.removeIf(row -> ((Number) row[0]).longValue() == id) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
