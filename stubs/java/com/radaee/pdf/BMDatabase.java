// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls.
package com.radaee.pdf;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookmarks kept in an SQLite file, per PDF path, in the order they were added. A record handle
 * names one PDF's bookmarks.
 */
public class BMDatabase {

    private SQLiteDatabase mDatabase;
    private final Map<Integer, String> mRecords = new HashMap<>();
    private int mNextRecord = 1;

    /**
     * Opening again closes the file opened before.
     */
    public boolean OpenOrCreate(String dbPath) {
        Close();
        mDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT, pdf TEXT, label TEXT, page INTEGER)");
        return true;
    }

    public int RecOpen(String pdfPath) {
        mRecords.put(mNextRecord, pdfPath);
        return mNextRecord++;
    }

    private long queryLong(String sql, int record, long... values) {
        SQLiteStatement statement = mDatabase.compileStatement(sql);
        try {
            statement.bindString(1, mRecords.get(record));
            for (int i = 0; i < values.length; i++) {
                statement.bindLong(i + 2, values[i]);
            }
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public int RecGetCount(int record) {
        return (int) queryLong("SELECT COUNT(*) FROM bookmark WHERE pdf = ?", record);
    }

    public int RecItemGetPage(int record, int index) {
        return (int) queryLong("SELECT page FROM bookmark WHERE pdf = ? ORDER BY id LIMIT 1 OFFSET ?", record, index);
    }

    public boolean RecItemInsert(int record, String label, int pageno) {
        mDatabase.execSQL("INSERT INTO bookmark(pdf, label, page) VALUES (?, ?, ?)", new Object[]{mRecords.get(record), label, pageno});
        return true;
    }

    public boolean RecItemRemove(int record, int index) {
        long id = queryLong("SELECT id FROM bookmark WHERE pdf = ? ORDER BY id LIMIT 1 OFFSET ?", record, index);
        mDatabase.execSQL("DELETE FROM bookmark WHERE id = ?", new Object[]{id});
        return true;
    }

    public void RecClose(int record) {
        mRecords.remove(record);
    }

    public void Close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
