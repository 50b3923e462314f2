// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * One condition on a column. Values are bound as parameters; a Boolean binds as 1 or 0, the way
 * the tables store it.
 */
public class Operator implements SQLOperator {

    private final String mSql;
    private final Object[] mValues;

    public Operator(String sql, Object... values) {
        mSql = sql;
        mValues = values;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<String> args) {
        sql.append(mSql);
        for (Object value : mValues) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
    }
}
