/*
 * Ids come from a per-instance counter that never reuses a deleted id; query ignores projection,
 * selection and sort order, update always returns 0 and getType null, and insert stores the values
 * without checking that they exist.
 */
package com.techvision.providers.timer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HuiWei boards' timer provider, content://com.techvision.providers.timer/timers,
 * registered by the tests and the run. Rows (_id, time, week, power, enabled) are kept in memory,
 * in _id order; a row is deleted through timers/ID.
 */
public class TimerProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "time", "week", "power", "enabled"};

    private final List<Object[]> mRows = new ArrayList<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : mRows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        mRows.add(new Object[]{id, values.getAsString("time"), values.getAsInteger("week"),
                values.getAsInteger("power"), values.getAsInteger("enabled")});
        System.out.println("[TimerProvider] insert " + id + " " + values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        System.out.println("[TimerProvider] delete " + id);
        return mRows.removeIf(row -> (long) row[0] == id) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
