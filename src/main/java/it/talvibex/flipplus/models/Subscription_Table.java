/*
 * Maps Subscription objects to and from the SQLite table `Subscription` through DBFlow's
 * ModelAdapter. The static properties name each column for building queries, and getProperty and
 * ALL_COLUMN_PROPERTIES resolve them. Writes come in two forms: the insert binders leave out id so
 * the database assigns it, while the full binders put id first and then reuse the insert binders
 * shifted by one position. Reads fill a model from a cursor, and the existence check and the
 * primary clause both key on id alone.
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

/**
 * This is generated code. Please do not modify
 */
public final class Subscription_Table extends ModelAdapter<Subscription> {
  /**
   * Type {@link Long} auto-incrementing primary key.
   */
  public static final LongProperty id = new LongProperty(Subscription.class, "id");

  /**
   * Type {@link String}.
   */
  public static final Property<String> uid = new Property<String>(Subscription.class, "uid");

  /**
   * Type {@link String}.
   */
  public static final Property<String> publication = new Property<String>(Subscription.class, "publication");

  /**
   * Type {@link String}.
   */
  public static final Property<String> startDate = new Property<String>(Subscription.class, "startDate");

  /**
   * Type {@link String}.
   */
  public static final Property<String> endDate = new Property<String>(Subscription.class, "endDate");

  /**
   * Type {@link String}.
   */
  public static final Property<String> brandName = new Property<String>(Subscription.class, "brandName");

  /**
   * The order here, id first, matches the column order of the creation query and of the compiled
   * insert query.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,uid,publication,startDate,endDate,brandName};

  public Subscription_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Subscription> getModelClass() {
    return Subscription.class;
  }

  @Override
  public final String getTableName() {
    return "`Subscription`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // quoteIfNeeded adds backticks when they are missing, so "uid" and "`uid`" both reach the
    // "`uid`" case and return uid; any other name throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":
        return id;
      case "`uid`":
        return uid;
      case "`publication`":
        return publication;
      case "`startDate`":
        return startDate;
      case "`endDate`":
        return endDate;
      case "`brandName`":
        return brandName;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  @Override
  public final void updateAutoIncrement(Subscription model, Number id) {
    // Receives the row id the database assigned after an insert, narrowed from Number to long.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Subscription model) {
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
  public final void bindToInsertValues(ContentValues values, Subscription model) {

    // Keys are unquoted column names and id is left out so AUTOINCREMENT supplies it; a null field
    // is stored as SQL NULL.
    values.put("uid", model.uid != null ? model.uid : null);
    values.put("publication", model.publication != null ? model.publication : null);
    values.put("startDate", model.startDate != null ? model.startDate : null);
    values.put("endDate", model.endDate != null ? model.endDate : null);
    values.put("brandName", model.brandName != null ? model.brandName : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Subscription model) {
    // Puts id and then reuses the insert binder, so a column added there also appears in the full
    // set.
    values.put("id", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Subscription model, int start) {
    // Positions are start+1 to start+5 in the column order of the query; with start 0 these fill
    // placeholders 1 to 5 of getInsertStatementQuery, and with start 1 (from bindToStatement) they
    // fill 2 to 6, after id.
    if (model.uid != null) {
      statement.bindString(start + 1, model.uid);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.publication != null) {
      statement.bindString(start + 2, model.publication);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.startDate != null) {
      statement.bindString(start + 3, model.startDate);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.endDate != null) {
      statement.bindString(start + 4, model.endDate);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.brandName != null) {
      statement.bindString(start + 5, model.brandName);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Subscription model) {
    // id takes placeholder 1 of getCompiledStatementQuery, which is why the remaining columns are
    // bound with an offset of 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Five placeholders without id; their order must match the positions used in
    // bindToInsertStatement.
    return "INSERT INTO `Subscription`(`uid`,`publication`,`startDate`,`endDate`,`brandName`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Six placeholders with id first, matching bindToStatement.
    return "INSERT INTO `Subscription`(`id`,`uid`,`publication`,`startDate`,`endDate`,`brandName`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Every non-key column, the two dates included, is stored as TEXT, so dates keep whatever
    // string form the model holds.
    return "CREATE TABLE IF NOT EXISTS `Subscription`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`uid` TEXT,`publication` TEXT,`startDate` TEXT,`endDate` TEXT,`brandName` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Subscription model) {
    // getColumnIndex gives -1 when the column is not in the cursor; a missing or NULL column
    // resets the field to 0 or null, so a reused model carries no stale value.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0;
    }
    int index_uid = cursor.getColumnIndex("uid");
    if (index_uid != -1 && !cursor.isNull(index_uid)) {
      model.uid = cursor.getString(index_uid);
    } else {
      model.uid = null;
    }
    int index_publication = cursor.getColumnIndex("publication");
    if (index_publication != -1 && !cursor.isNull(index_publication)) {
      model.publication = cursor.getString(index_publication);
    } else {
      model.publication = null;
    }
    int index_startDate = cursor.getColumnIndex("startDate");
    if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
      model.startDate = cursor.getString(index_startDate);
    } else {
      model.startDate = null;
    }
    int index_endDate = cursor.getColumnIndex("endDate");
    if (index_endDate != -1 && !cursor.isNull(index_endDate)) {
      model.endDate = cursor.getString(index_endDate);
    } else {
      model.endDate = null;
    }
    int index_brandName = cursor.getColumnIndex("brandName");
    if (index_brandName != -1 && !cursor.isNull(index_brandName)) {
      model.brandName = cursor.getString(index_brandName);
    } else {
      model.brandName = null;
    }
  }

  @Override
  public final boolean exists(Subscription model, DatabaseWrapper wrapper) {
    // For an id of 0 or less this returns false without querying, so a model still holding the
    // default id 0 is never looked up; otherwise it checks for a row with the same id.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Subscription.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Subscription model) {
    // The clause matches on id only, so update, delete and exists act on the row with the model's
    // id whatever its other fields hold.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Subscription newInstance() {
    return new Subscription();
  }
}
