// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its statement with every value bound as a parameter.
 */
public class Where<T> {

    private final From<T> mFrom;
    private final List<String> mArgs = new ArrayList<>();
    private final String mWhere;

    Where(From<T> from, SQLOperator... conditions) {
        mFrom = from;
        StringBuilder where = new StringBuilder();
        for (SQLOperator condition : conditions) {
            where.append(where.length() == 0 ? " WHERE " : " AND ");
            condition.appendConditionToQuery(where, mArgs);
        }
        mWhere = " FROM " + mFrom.adapter.getTableName() + where;
    }

    private String[] args() {
        return mArgs.toArray(new String[mArgs.size()]);
    }

    private List<T> query(String suffix) {
        List<T> models = new ArrayList<>();
        Cursor cursor = mFrom.adapter.getDatabase().rawQuery(mFrom.statement + mWhere + suffix, args());
        try {
            while (cursor.moveToNext()) {
                T model = mFrom.adapter.newInstance();
                mFrom.adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public List<T> queryList() {
        return query("");
    }

    public T querySingle() {
        List<T> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * The number of rows that match, whatever the selected columns.
     */
    public long count() {
        return count(mFrom.adapter.getDatabase());
    }

    private long count(DatabaseWrapper database) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*)" + mWhere, args());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    /**
     * Runs a statement that returns no rows, such as a DELETE.
     */
    public void execute() {
        mFrom.adapter.getDatabase().execSQL(mFrom.statement + mWhere, mArgs.toArray());
    }
}
