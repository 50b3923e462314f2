// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    private final String mProjection;

    /**
     * No properties select every column.
     */
    public Select(IProperty... properties) {
        StringBuilder projection = new StringBuilder();
        for (IProperty property : properties) {
            projection.append(projection.length() > 0 ? "," : "").append(property.getQuery());
        }
        mProjection = projection.length() > 0 ? projection.toString() : "*";
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + mProjection, table);
    }
}
