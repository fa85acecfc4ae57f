/*
 * Maps DaoPartnerPojo objects to DAO_PARTNER_POJO rows. The columns _id, PARTNER_ID, X and Y keep
 * one order across Properties, the CREATE statement, bind indexes 1 to 4 and cursor offsets 0 to
 * 3. Unlike the other tables, the key has no AUTOINCREMENT, so an id supplied by the caller is
 * stored as given.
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
 * DAO of table DAO_PARTNER_POJO (written by hand in the shape the greenDAO generator gives).
 */
public class DaoPartnerPojoDao extends AbstractDao<DaoPartnerPojo, Long> {

    public static final String TABLENAME = "DAO_PARTNER_POJO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PartnerId = new Property(1, String.class, "partnerId", false, "PARTNER_ID");
        public final static Property X = new Property(2, double.class, "x", false, "X");
        public final static Property Y = new Property(3, double.class, "y", false, "Y");
    }

    public DaoPartnerPojoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Without AUTOINCREMENT, _id is the rowid. Inserting an id that already exists fails on
        // the key, and a null id normally gets the largest existing rowid plus one.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DAO_PARTNER_POJO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"PARTNER_ID\" TEXT," +
                "\"X\" REAL NOT NULL ," +
                "\"Y\" REAL NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_PARTNER_POJO\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DaoPartnerPojo entity) {
        // Clears the reused bindings so a null partnerId goes in as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getPartnerId() != null) {
            stmt.bindString(2, entity.getPartnerId());
        }
        // The coordinates are primitives in NOT NULL columns, so they are always bound, including
        // 0.0.
        stmt.bindDouble(3, entity.getX());
        stmt.bindDouble(4, entity.getY());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DaoPartnerPojo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DaoPartnerPojo readEntity(Cursor cursor, int offset) {
        // Placeholders 0 and 0, which readEntity below overwrites.
        DaoPartnerPojo entity = new DaoPartnerPojo(null, null, 0, 0);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DaoPartnerPojo entity, int offset) {
        // Fields are written directly because only id has a setter. With offset 0, X is read from
        // column 2 and Y from column 3.
        entity.id = readKey(cursor, offset);
        entity.partnerId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.x = cursor.getDouble(offset + 2);
        entity.y = cursor.getDouble(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(DaoPartnerPojo entity, long rowId) {
        // Stores the rowid SQLite reports, which equals the given id when one was bound.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DaoPartnerPojo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DaoPartnerPojo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
