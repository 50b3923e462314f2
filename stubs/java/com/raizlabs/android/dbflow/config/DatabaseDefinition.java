// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's generated database definition, which adds its tables' adapters.
 */
public abstract class DatabaseDefinition {

    final List<ModelAdapter<?>> modelAdapters = new ArrayList<>();
    private DatabaseWrapper mDatabase;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> adapter, DatabaseHolder holder) {
        modelAdapters.add(adapter);
        holder.modelAdapters.put(adapter.getModelClass(), adapter);
    }

    /**
     * Opens "<name>.db" in the app's database folder and creates the tables that are missing.
     */
    void open(Context context) {
        mDatabase = new DatabaseWrapper(context.openOrCreateDatabase(getDatabaseName() + ".db", Context.MODE_PRIVATE, null));
        for (ModelAdapter<?> adapter : modelAdapters) {
            mDatabase.execSQL(adapter.getCreationQuery());
        }
        mDatabase.setVersion(getDatabaseVersion());
    }

    public DatabaseWrapper getWritableDatabase() {
        return mDatabase;
    }
}
