/*
 * Maps the Product model to the SQLite table `Product` for DBFlow. The static properties name its
 * columns for typed queries. The bind methods copy model fields into ContentValues or
 * prepared-statement slots, and loadFromCursor copies a row back. Two column orders are kept in
 * step: insert binding starts at slot 1 and leaves out _id so SQLite assigns it, while full
 * binding puts _id in slot 1 and shifts every other field up by one. After an insert the new key
 * is written back through updateAutoIncrement, and exists and getPrimaryConditionClause find a row
 * by that key alone.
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
import com.raizlabs.android.dbflow.sql.language.property.FloatProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Product_Table extends ModelAdapter<Product> {

  /**
   * Primary Key
   */
  public static final LongProperty _id = new LongProperty(Product.class, "_id");

  /**
   * Plain INTEGER column held next to the local key _id; the table puts no key or unique rule on
   * it, so several rows may share one value.
   */
  public static final LongProperty id = new LongProperty(Product.class, "id");

  public static final Property<String> appId = new Property<>(Product.class, "appId");

  public static final Property<String> date = new Property<>(Product.class, "date");

  public static final Property<String> name = new Property<>(Product.class, "name");

  public static final Property<String> number = new Property<>(Product.class, "number");

  public static final FloatProperty price = new FloatProperty(Product.class, "price");

  public static final Property<String> pdfUri = new Property<>(Product.class, "pdfUri");

  public static final Property<String> coverUri = new Property<>(Product.class, "coverUri");

  public static final Property<String> previewUri = new Property<>(Product.class, "previewUri");

  public static final Property<String> brandName = new Property<>(Product.class, "brandName");

  public static final LongProperty brandId = new LongProperty(Product.class, "brandId");

  public static final Property<String> brandCode = new Property<>(Product.class, "brandCode");

  public static final Property<String> brandLanguage = new Property<>(Product.class, "brandLanguage");

  public static final Property<String> brandBannerPortrait = new Property<>(Product.class, "brandBannerPortrait");

  public static final Property<String> brandBannerLandscape = new Property<>(Product.class, "brandBannerLandscape");

  /**
   * Stored as INTEGER 0 or 1, since SQLite has no boolean type; the bind methods and
   * loadFromCursor do the conversion.
   */
  public static final Property<Boolean> isDownloadCompleted = new Property<>(Product.class, "isDownloadCompleted");

  /**
   * Listed in the same order as the columns of getCompiledStatementQuery, with _id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id, id, appId, date, name, number, price, pdfUri, coverUri, previewUri, brandName, brandId, brandCode, brandLanguage, brandBannerPortrait, brandBannerLandscape, isDownloadCompleted};

  public Product_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Product> getModelClass() {
    return Product.class;
  }

  @Override
  public final String getTableName() {
    return "`Product`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both name and `name` reach the same case;
    // matching is exact and case-sensitive.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`_id`":
        return _id;
      case "`id`":
        return id;
      case "`appId`":
        return appId;
      case "`date`":
        return date;
      case "`name`":
        return name;
      case "`number`":
        return number;
      case "`price`":
        return price;
      case "`pdfUri`":
        return pdfUri;
      case "`coverUri`":
        return coverUri;
      case "`previewUri`":
        return previewUri;
      case "`brandName`":
        return brandName;
      case "`brandId`":
        return brandId;
      case "`brandCode`":
        return brandCode;
      case "`brandLanguage`":
        return brandLanguage;
      case "`brandBannerPortrait`":
        return brandBannerPortrait;
      case "`brandBannerLandscape`":
        return brandBannerLandscape;
      case "`isDownloadCompleted`":
        return isDownloadCompleted;
      default:
        // Any name that is not a column of this table, including a column of another table, ends
        // here rather than returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(Product model, Number id) {
    // Called with the row id SQLite returns after an insert, so a saved model carries its new key;
    // id must not be null here.
    model._id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Product model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Returned without backticks; because this column auto-increments, getInsertStatementQuery
    // leaves it out and SQLite picks the value.
    return "_id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Product model) {
    // Keys are bare column names; _id is left out so an insert lets SQLite assign it, and
    // bindToContentValues adds it for other writes.
    values.put("id", model.id);
    values.put("appId", model.appId != null ? model.appId : null);
    values.put("date", model.date != null ? model.date : null);
    values.put("name", model.name != null ? model.name : null);
    values.put("number", model.number != null ? model.number : null);
    values.put("price", model.price);
    values.put("pdfUri", model.pdfUri != null ? model.pdfUri : null);
    values.put("coverUri", model.coverUri != null ? model.coverUri : null);
    values.put("previewUri", model.previewUri != null ? model.previewUri : null);
    values.put("brandName", model.brandName != null ? model.brandName : null);
    values.put("brandId", model.brandId);
    values.put("brandCode", model.brandCode != null ? model.brandCode : null);
    values.put("brandLanguage", model.brandLanguage != null ? model.brandLanguage : null);
    values.put("brandBannerPortrait", model.brandBannerPortrait != null ? model.brandBannerPortrait : null);
    values.put("brandBannerLandscape", model.brandBannerLandscape != null ? model.brandBannerLandscape : null);
    // The boolean becomes 1 or 0, matching the INTEGER column that loadFromCursor reads back.
    values.put("isDownloadCompleted", model.isDownloadCompleted ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Product model) {
    // Puts _id first and then reuses the insert mapping, so the two methods cannot drift apart for
    // the other sixteen columns.
    values.put("_id", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Product model, int start) {
    // Slots are 1-based and offset by start: with start 0 the sixteen fields fill slots 1 to 16 of
    // getInsertStatementQuery, and with start 1 they fill 2 to 17 after _id. Null strings are
    // bound as SQL NULL rather than skipped, so every slot is set.
    statement.bindLong(1 + start, model.id);
    if (model.appId != null) {
      statement.bindString(2 + start, model.appId);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.date != null) {
      statement.bindString(3 + start, model.date);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.name != null) {
      statement.bindString(4 + start, model.name);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.number != null) {
      statement.bindString(5 + start, model.number);
    } else {
      statement.bindNull(5 + start);
    }
    // The float price is widened to double for binding and read back with getFloat, so a value
    // such as 2.5f round-trips exactly.
    statement.bindDouble(6 + start, model.price);
    if (model.pdfUri != null) {
      statement.bindString(7 + start, model.pdfUri);
    } else {
      statement.bindNull(7 + start);
    }
    if (model.coverUri != null) {
      statement.bindString(8 + start, model.coverUri);
    } else {
      statement.bindNull(8 + start);
    }
    if (model.previewUri != null) {
      statement.bindString(9 + start, model.previewUri);
    } else {
      statement.bindNull(9 + start);
    }
    if (model.brandName != null) {
      statement.bindString(10 + start, model.brandName);
    } else {
      statement.bindNull(10 + start);
    }
    statement.bindLong(11 + start, model.brandId);
    if (model.brandCode != null) {
      statement.bindString(12 + start, model.brandCode);
    } else {
      statement.bindNull(12 + start);
    }
    if (model.brandLanguage != null) {
      statement.bindString(13 + start, model.brandLanguage);
    } else {
      statement.bindNull(13 + start);
    }
    if (model.brandBannerPortrait != null) {
      statement.bindString(14 + start, model.brandBannerPortrait);
    } else {
      statement.bindNull(14 + start);
    }
    if (model.brandBannerLandscape != null) {
      statement.bindString(15 + start, model.brandBannerLandscape);
    } else {
      statement.bindNull(15 + start);
    }
    // Bound as 1L or 0L in slot 16 + start, the last column of both insert queries.
    statement.bindLong(16 + start, model.isDownloadCompleted ? 1L : 0L);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Product model) {
    // _id takes slot 1 of getCompiledStatementQuery, then start 1 moves id into slot 2 and
    // isDownloadCompleted into slot 17.
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Sixteen placeholders in the order bindToInsertStatement uses with start 0; adding a column
    // means changing both together.
    return "INSERT INTO `Product`(`id`,`appId`,`date`,`name`,`number`,`price`,`pdfUri`,`coverUri`,`previewUri`,`brandName`,`brandId`,`brandCode`,`brandLanguage`,`brandBannerPortrait`,`brandBannerLandscape`,`isDownloadCompleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same as the insert query with `_id` in front, giving seventeen placeholders that
    // bindToStatement fills.
    return "INSERT INTO `Product`(`_id`,`id`,`appId`,`date`,`name`,`number`,`price`,`pdfUri`,`coverUri`,`previewUri`,`brandName`,`brandId`,`brandCode`,`brandLanguage`,`brandBannerPortrait`,`brandBannerLandscape`,`isDownloadCompleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // name is UNIQUE ON CONFLICT FAIL, so inserting a second product with an existing name makes
    // the statement fail instead of adding a row. AUTOINCREMENT keeps _id values from being reused
    // after deletes, and IF NOT EXISTS leaves an existing table untouched.
    return "CREATE TABLE IF NOT EXISTS `Product`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`id` INTEGER,`appId` TEXT,`date` TEXT,`name` TEXT UNIQUE ON CONFLICT FAIL,`number` TEXT,`price` REAL,`pdfUri` TEXT,`coverUri` TEXT,`previewUri` TEXT,`brandName` TEXT,`brandId` INTEGER,`brandCode` TEXT,`brandLanguage` TEXT,`brandBannerPortrait` TEXT,`brandBannerLandscape` TEXT,`isDownloadCompleted` INTEGER);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Product model) {
    int index__id = cursor.getColumnIndex("_id");
    // Each column is looked up by name, so a cursor with only some columns works: a missing column
    // (index -1) or a SQL NULL resets the field to 0, 0f, null or false rather than keeping the
    // old value.
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model._id = cursor.getLong(index__id);
    } else {
      model._id = 0;
    }
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0;
    }
    int index_appId = cursor.getColumnIndex("appId");
    if (index_appId != -1 && !cursor.isNull(index_appId)) {
      model.appId = cursor.getString(index_appId);
    } else {
      model.appId = null;
    }
    int index_date = cursor.getColumnIndex("date");
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.date = cursor.getString(index_date);
    } else {
      model.date = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_number = cursor.getColumnIndex("number");
    if (index_number != -1 && !cursor.isNull(index_number)) {
      model.number = cursor.getString(index_number);
    } else {
      model.number = null;
    }
    int index_price = cursor.getColumnIndex("price");
    if (index_price != -1 && !cursor.isNull(index_price)) {
      // Read as float to match the field type of price.
      model.price = cursor.getFloat(index_price);
    } else {
      model.price = 0f;
    }
    int index_pdfUri = cursor.getColumnIndex("pdfUri");
    if (index_pdfUri != -1 && !cursor.isNull(index_pdfUri)) {
      model.pdfUri = cursor.getString(index_pdfUri);
    } else {
      model.pdfUri = null;
    }
    int index_coverUri = cursor.getColumnIndex("coverUri");
    if (index_coverUri != -1 && !cursor.isNull(index_coverUri)) {
      model.coverUri = cursor.getString(index_coverUri);
    } else {
      model.coverUri = null;
    }
    int index_previewUri = cursor.getColumnIndex("previewUri");
    if (index_previewUri != -1 && !cursor.isNull(index_previewUri)) {
      model.previewUri = cursor.getString(index_previewUri);
    } else {
      model.previewUri = null;
    }
    int index_brandName = cursor.getColumnIndex("brandName");
    if (index_brandName != -1 && !cursor.isNull(index_brandName)) {
      model.brandName = cursor.getString(index_brandName);
    } else {
      model.brandName = null;
    }
    int index_brandId = cursor.getColumnIndex("brandId");
    if (index_brandId != -1 && !cursor.isNull(index_brandId)) {
      model.brandId = cursor.getLong(index_brandId);
    } else {
      model.brandId = 0;
    }
    int index_brandCode = cursor.getColumnIndex("brandCode");
    if (index_brandCode != -1 && !cursor.isNull(index_brandCode)) {
      model.brandCode = cursor.getString(index_brandCode);
    } else {
      model.brandCode = null;
    }
    int index_brandLanguage = cursor.getColumnIndex("brandLanguage");
    if (index_brandLanguage != -1 && !cursor.isNull(index_brandLanguage)) {
      model.brandLanguage = cursor.getString(index_brandLanguage);
    } else {
      model.brandLanguage = null;
    }
    int index_brandBannerPortrait = cursor.getColumnIndex("brandBannerPortrait");
    if (index_brandBannerPortrait != -1 && !cursor.isNull(index_brandBannerPortrait)) {
      model.brandBannerPortrait = cursor.getString(index_brandBannerPortrait);
    } else {
      model.brandBannerPortrait = null;
    }
    int index_brandBannerLandscape = cursor.getColumnIndex("brandBannerLandscape");
    if (index_brandBannerLandscape != -1 && !cursor.isNull(index_brandBannerLandscape)) {
      model.brandBannerLandscape = cursor.getString(index_brandBannerLandscape);
    } else {
      model.brandBannerLandscape = null;
    }
    int index_isDownloadCompleted = cursor.getColumnIndex("isDownloadCompleted");
    if (index_isDownloadCompleted != -1 && !cursor.isNull(index_isDownloadCompleted)) {
      // Only a stored 1 counts as true; 0 or any other integer gives false.
      model.isDownloadCompleted = cursor.getInt(index_isDownloadCompleted) == 1;
    } else {
      model.isDownloadCompleted = false;
    }
  }

  @Override
  public final boolean exists(Product model, DatabaseWrapper wrapper) {
    // A key of 0 or less marks a model never inserted, since AUTOINCREMENT keys start at 1, so no
    // query runs; otherwise a count query on _id decides.
    return model._id > 0 && SQLite.selectCountOf()
    .from(Product.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Product model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The primary key is _id alone, so id and name play no part in matching rows for updates,
    // deletes or exists.
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final Product newInstance() {
    // Empty instance for loadFromCursor to fill when rows are turned into models.
    return new Product();
  }
}
