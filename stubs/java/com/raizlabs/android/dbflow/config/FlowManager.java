// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Loads the app's generated database holder by its class name, opens each database it defines
 * and creates the tables.
 */
public final class FlowManager {

    private static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static DatabaseHolder sHolder;

    public static synchronized void init(FlowConfig config) {
        try {
            sHolder = (DatabaseHolder) Class.forName(HOLDER_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No generated database holder " + HOLDER_CLASS, e);
        }
        for (DatabaseDefinition definition : sHolder.databaseDefinitions) {
            definition.open(config.context);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = sHolder == null ? null : (ModelAdapter<T>) sHolder.modelAdapters.get(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table registered for " + table.getName());
        }
        return adapter;
    }
}
