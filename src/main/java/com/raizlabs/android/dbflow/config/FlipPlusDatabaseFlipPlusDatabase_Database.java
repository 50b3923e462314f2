/*
 * Registers the app's database with the DBFlow configuration: the constructor adds one model
 * adapter per table, each built from the same holder and this definition, and the name and version
 * come from FlipPlusDatabase's constants.
 */
package com.raizlabs.android.dbflow.config;

import it.talvibex.flipplus.data.FlipPlusDatabase;
import it.talvibex.flipplus.models.Brand_Table;
import it.talvibex.flipplus.models.Product_Table;
import it.talvibex.flipplus.models.StoreSubscription_Table;
import it.talvibex.flipplus.models.Subscription_Table;

/**
 * This is generated code. Please do not modify
 */
public final class FlipPlusDatabaseFlipPlusDatabase_Database extends DatabaseDefinition {
  /**
   * Each adapter is given both the holder and this definition and is then registered in that same
   * holder.
   */
  public FlipPlusDatabaseFlipPlusDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new Brand_Table(holder, this), holder);
    addModelAdapter(new Product_Table(holder, this), holder);
    addModelAdapter(new StoreSubscription_Table(holder, this), holder);
    addModelAdapter(new Subscription_Table(holder, this), holder);
  }

  @Override
  public final String getDatabaseName() {
    return FlipPlusDatabase.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return FlipPlusDatabase.VERSION;
  }
}
