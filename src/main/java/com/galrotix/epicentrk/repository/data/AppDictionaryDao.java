/*
 * Maps AppDictionary objects to APP_DICTIONARY rows for greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity into an insert or update statement, and readEntity fills
 * an entity from a cursor row. The column order _id, KEY, VALUE is shared by Properties, the
 * CREATE statement, bind indexes 1 to 3 and cursor offsets 0 to 2, so a change to one must be made
 * in all of them.
 */
package com.galrotix.epicentrk.repository.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table APP_DICTIONARY (written by hand in the shape the greenDAO generator gives).
 */
public class AppDictionaryDao extends AbstractDao<AppDictionary, Long> {

    public static final String TABLENAME = "APP_DICTIONARY";

    /**
     * Each ordinal equals its column's position, and query conditions name columns through these
     * constants.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }

    public AppDictionaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APP_DICTIONARY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KEY\" TEXT," +
                "\"VALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DICTIONARY\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AppDictionary entity) {
        // Statements are reused, so clearing first makes a null field go in as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        // A null id stays unbound, and SQLite then assigns the next AUTOINCREMENT id on insert.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getKey() != null) {
            stmt.bindString(2, entity.getKey());
        }
        if (entity.getValue() != null) {
            stmt.bindString(3, entity.getValue());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppDictionary entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; it is 0 for a plain
        // select of this table.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AppDictionary readEntity(Cursor cursor, int offset) {
        // Placeholder nulls, which the next call replaces from the cursor.
        AppDictionary entity = new AppDictionary(null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppDictionary entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.value = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(AppDictionary entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppDictionary entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppDictionary entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
