/*
 * Maps StoreSubscription to the SQLite table `StoreSubscription` for DBFlow, in the same scheme as
 * the Product mapping. The bind methods write sku, purchaseTime and endTime to ContentValues or
 * statement slots, and loadFromCursor reads them back. The auto-incremented id is left to SQLite
 * on insert and written back afterwards. Full binding puts id in slot 1 and shifts the other three
 * fields up by one, so getCompiledStatementQuery and bindToStatement must keep the same column
 * order.
 */
package it.talvibex.flipplus.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class StoreSubscription_Table extends ModelAdapter<StoreSubscription> {

  /**
   * Primary Key
   */
  public static final LongProperty id = new LongProperty(StoreSubscription.class, "id");

  /**
   * sku is how StoreSubscription.make finds an existing row; the table puts no UNIQUE rule on it.
   */
  public static final Property<String> sku = new Property<>(StoreSubscription.class, "sku");

  public static final LongProperty purchaseTime = new LongProperty(StoreSubscription.class, "purchaseTime");

  public static final LongProperty endTime = new LongProperty(StoreSubscription.class, "endTime");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, sku, purchaseTime, endTime};

  public StoreSubscription_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<StoreSubscription> getModelClass() {
    return StoreSubscription.class;
  }

  @Override
  public final String getTableName() {
    return "`StoreSubscription`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Accepts bare or backticked names; any other name throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`sku`":
        return sku;
      case "`purchaseTime`":
        return purchaseTime;
      case "`endTime`":
        return endTime;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(StoreSubscription model, Number id) {
    // Stores the row id SQLite assigned on insert, so the model's next save addresses that row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(StoreSubscription model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, StoreSubscription model) {
    // id is left out so SQLite assigns it; the two times are stored as plain INTEGER numbers.
    values.put("sku", model.sku != null ? model.sku : null);
    values.put("purchaseTime", model.purchaseTime);
    values.put("endTime", model.endTime);
  }

  @Override
  public final void bindToContentValues(ContentValues values, StoreSubscription model) {
    values.put("id", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, StoreSubscription model, int start) {
    // With start 0 the slots are 1 to 3 of getInsertStatementQuery; with start 1 they are 2 to 4
    // after id.
    if (model.sku != null) {
      statement.bindString(1 + start, model.sku);
    } else {
      statement.bindNull(1 + start);
    }
    statement.bindLong(2 + start, model.purchaseTime);
    statement.bindLong(3 + start, model.endTime);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, StoreSubscription model) {
    // id fills slot 1, then start 1 places sku, purchaseTime and endTime in slots 2 to 4.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `StoreSubscription`(`sku`,`purchaseTime`,`endTime`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `StoreSubscription`(`id`,`sku`,`purchaseTime`,`endTime`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // No column has a UNIQUE or NOT NULL rule, so several rows can hold the same sku and sku may
    // be NULL.
    return "CREATE TABLE IF NOT EXISTS `StoreSubscription`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`sku` TEXT,`purchaseTime` INTEGER,`endTime` INTEGER);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, StoreSubscription model) {
    // A column missing from the cursor or holding NULL resets its field to 0 or null rather than
    // keeping the old value.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0;
    }
    int index_sku = cursor.getColumnIndex("sku");
    if (index_sku != -1 && !cursor.isNull(index_sku)) {
      model.sku = cursor.getString(index_sku);
    } else {
      model.sku = null;
    }
    int index_purchaseTime = cursor.getColumnIndex("purchaseTime");
    if (index_purchaseTime != -1 && !cursor.isNull(index_purchaseTime)) {
      model.purchaseTime = cursor.getLong(index_purchaseTime);
    } else {
      model.purchaseTime = 0;
    }
    int index_endTime = cursor.getColumnIndex("endTime");
    if (index_endTime != -1 && !cursor.isNull(index_endTime)) {
      model.endTime = cursor.getLong(index_endTime);
    } else {
      model.endTime = 0;
    }
  }

  @Override
  public final boolean exists(StoreSubscription model, DatabaseWrapper wrapper) {
    // An id of 0 or less means the model was never inserted, so the count query is skipped and
    // false is returned.
    return model.id > 0 && SQLite.selectCountOf()
    .from(StoreSubscription.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(StoreSubscription model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Rows are matched by id alone, never by sku.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final StoreSubscription newInstance() {
    return new StoreSubscription();
  }
}
