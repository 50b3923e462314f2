// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class LongProperty extends Property<Long> {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    /**
     * The column is none of first and the others.
     */
    public Operator notIn(long first, long... others) {
        Object[] values = new Object[others.length + 1];
        StringBuilder marks = new StringBuilder("?");
        values[0] = first;
        for (int i = 0; i < others.length; i++) {
            values[i + 1] = others[i];
            marks.append(",?");
        }
        return new Operator(getQuery() + " NOT IN (" + marks + ")", values);
    }
}
