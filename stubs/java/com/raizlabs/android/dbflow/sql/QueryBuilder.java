// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * Wraps a bare name in backquotes: "name" gives "`name`"; a quoted name stays as it is.
     */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
