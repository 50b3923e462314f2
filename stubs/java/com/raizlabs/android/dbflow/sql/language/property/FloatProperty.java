// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

public class FloatProperty extends Property<Float> {

    public FloatProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
