/*
 * Maps Brand objects to and from the SQLite table `Brand` for DBFlow. Static column properties
 * name each column, bind methods push field values into ContentValues or prepared statements, and
 * loadFromCursor pulls a row back into a Brand. The id column is an autoincrementing primary key,
 * so insert binding leaves it out while full binding puts it first. The generated key is written
 * back through updateAutoIncrement. Existence checks and the primary-key condition both use id
 * alone.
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

public final class Brand_Table extends ModelAdapter<Brand> {

    /**
     * Typed column handles for building queries against this table; each pairs the Brand class
     * with one column name.
     */
    public static final LongProperty id = new LongProperty(Brand.class, "id");
    public static final Property<String> name = new Property(Brand.class, "name");
    public static final Property<String> bannerPortrait = new Property(Brand.class, "bannerPortrait");
    public static final Property<String> bannerLandscape = new Property(Brand.class, "bannerLandscape");
    public static final Property<String> brandImage = new Property(Brand.class, "brandImage");
    public static final Property<String> language = new Property(Brand.class, "language");
    /**
     * Order matches the column order of the creation and compiled insert queries, with id first.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, bannerPortrait, bannerLandscape, brandImage, language};

    public Brand_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<Brand> getModelClass() {
        return Brand.class;
    }

    public final String getTableName() {
        return "`Brand`";
    }

    public final BaseProperty getProperty(String str) {
        // The input is quoted before matching, so a caller may pass name or `name`; any other
        // column name throws IllegalArgumentException instead of returning null.
        switch (QueryBuilder.quoteIfNeeded(str)) {
            case "`id`":
                return id;
            case "`name`":
                return name;
            case "`bannerPortrait`":
                return bannerPortrait;
            case "`bannerLandscape`":
                return bannerLandscape;
            case "`brandImage`":
                return brandImage;
            case "`language`":
                return language;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Stores the key generated for a new row into brand.id, the same column that
     * getAutoIncrementingColumnName names.
     */
    public final void updateAutoIncrement(Brand brand, Number number) {
        brand.id = number.longValue();
    }

    public final Number getAutoIncrementingId(Brand brand) {
        return Long.valueOf(brand.id);
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Leaves id out so the database assigns it on insert; a null field is stored as an explicit
     * null entry.
     */
    public final void bindToInsertValues(ContentValues contentValues, Brand brand) {
        contentValues.put("name", brand.name != null ? brand.name : null);
        contentValues.put("bannerPortrait", brand.bannerPortrait != null ? brand.bannerPortrait : null);
        contentValues.put("bannerLandscape", brand.bannerLandscape != null ? brand.bannerLandscape : null);
        contentValues.put("brandImage", brand.brandImage != null ? brand.brandImage : null);
        contentValues.put("language", brand.language != null ? brand.language : null);
    }

    /**
     * Puts id first, then reuses the insert values, giving all six columns.
     */
    public final void bindToContentValues(ContentValues contentValues, Brand brand) {
        contentValues.put("id", Long.valueOf(brand.id));
        bindToInsertValues(contentValues, brand);
    }

    /**
     * Binds the five non-id columns at positions i+1 to i+5, using bindNull for null strings. With
     * i = 0 they fill the five placeholders of getInsertStatementQuery; bindToStatement passes i =
     * 1, so name lands at 2 and language at 6.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, Brand brand, int i) {
        if (brand.name != null) {
            databaseStatement.bindString(i + 1, brand.name);
        } else {
            databaseStatement.bindNull(i + 1);
        }
        if (brand.bannerPortrait != null) {
            databaseStatement.bindString(i + 2, brand.bannerPortrait);
        } else {
            databaseStatement.bindNull(i + 2);
        }
        if (brand.bannerLandscape != null) {
            databaseStatement.bindString(i + 3, brand.bannerLandscape);
        } else {
            databaseStatement.bindNull(i + 3);
        }
        if (brand.brandImage != null) {
            databaseStatement.bindString(i + 4, brand.brandImage);
        } else {
            databaseStatement.bindNull(i + 4);
        }
        if (brand.language != null) {
            databaseStatement.bindString(i + 5, brand.language);
        } else {
            databaseStatement.bindNull(i + 5);
        }
    }

    public final void bindToStatement(DatabaseStatement databaseStatement, Brand brand) {
        // Position 1 holds id, matching the first column of getCompiledStatementQuery; the offset
        // of 1 then shifts the other columns to positions 2 through 6.
        databaseStatement.bindLong(1, brand.id);
        bindToInsertStatement(databaseStatement, brand, 1);
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `Brand`(`name`,`bannerPortrait`,`bannerLandscape`,`brandImage`,`language`) VALUES (?,?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Brand`(`id`,`name`,`bannerPortrait`,`bannerLandscape`,`brandImage`,`language`) VALUES (?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run again on an existing database without error, and
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        return "CREATE TABLE IF NOT EXISTS `Brand`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`bannerPortrait` TEXT,`bannerLandscape` TEXT,`brandImage` TEXT,`language` TEXT);";
    }

    /**
     * Each column is looked up by name. A column absent from the cursor (index -1) or holding SQL
     * NULL resets the field to 0 for id or to null for strings, so a reused Brand keeps no stale
     * values.
     */
    public final void loadFromCursor(Cursor cursor, Brand brand) {
        int indexOrThrow = cursor.getColumnIndex("id");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.id = 0;
        } else {
            brand.id = cursor.getLong(indexOrThrow);
        }
        indexOrThrow = cursor.getColumnIndex("name");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.name = null;
        } else {
            brand.name = cursor.getString(indexOrThrow);
        }
        indexOrThrow = cursor.getColumnIndex("bannerPortrait");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.bannerPortrait = null;
        } else {
            brand.bannerPortrait = cursor.getString(indexOrThrow);
        }
        indexOrThrow = cursor.getColumnIndex("bannerLandscape");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.bannerLandscape = null;
        } else {
            brand.bannerLandscape = cursor.getString(indexOrThrow);
        }
        indexOrThrow = cursor.getColumnIndex("brandImage");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.brandImage = null;
        } else {
            brand.brandImage = cursor.getString(indexOrThrow);
        }
        indexOrThrow = cursor.getColumnIndex("language");
        if (indexOrThrow == -1 || cursor.isNull(indexOrThrow)) {
            brand.language = null;
        } else {
            brand.language = cursor.getString(indexOrThrow);
        }
    }

    public final boolean exists(Brand brand, DatabaseWrapper databaseWrapper) {
        // An id of 0 or less counts as unsaved and returns false without touching the database;
        // otherwise the query counts rows whose id matches.
        return brand.id > 0 && SQLite.selectCountOf().from(Brand.class).where(getPrimaryConditionClause(brand)).hasData(databaseWrapper);
    }

    public final ConditionGroup getPrimaryConditionClause(Brand brand) {
        // The condition is only id equal to brand.id, which exists relies on.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(id.eq(brand.id));
        return clause;
    }

    public final Brand newInstance() {
        return new Brand();
    }
}
