// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's generated holder, which adds its database definitions.
 */
public abstract class DatabaseHolder {

    final List<DatabaseDefinition> databaseDefinitions = new ArrayList<>();
    final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    protected void addDatabaseDefinition(DatabaseDefinition definition) {
        databaseDefinitions.add(definition);
    }
}
