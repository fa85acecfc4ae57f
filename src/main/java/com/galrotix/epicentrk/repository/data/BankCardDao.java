/*
 * Maps BankCard objects to BANK_CARD rows for greenDAO. The nine columns keep one order across
 * Properties, the CREATE statement, bindValues (bind indexes 1 to 9) and readEntity (offset plus 0
 * to 8). Statement parameter k+1 therefore matches cursor position offset+k. The two int fields
 * sit in NOT NULL columns and are always bound, while the id and the string fields may be NULL.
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
 * DAO of table BANK_CARD (written by hand in the shape the greenDAO generator gives).
 */
public class BankCardDao extends AbstractDao<BankCard, Long> {

    public static final String TABLENAME = "BANK_CARD";

    /**
     * Each ordinal gives the field's column position, and query conditions such as filtering by
     * PartnerID use these constants.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CardNumber = new Property(1, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property CardType = new Property(2, int.class, "cardType", false, "CARD_TYPE");
        public final static Property HolderPassport = new Property(3, String.class, "holderPassport", false, "HOLDER_PASSPORT");
        public final static Property SenderFirstName = new Property(4, String.class, "senderFirstName", false, "SENDER_FIRST_NAME");
        public final static Property SenderLastName = new Property(5, String.class, "senderLastName", false, "SENDER_LAST_NAME");
        public final static Property ReceiverFirstName = new Property(6, String.class, "receiverFirstName", false, "RECEIVER_FIRST_NAME");
        public final static Property ReceiverLastName = new Property(7, String.class, "receiverLastName", false, "RECEIVER_LAST_NAME");
        public final static Property PartnerID = new Property(8, int.class, "partnerID", false, "PARTNER_ID");
    }

    public BankCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists;
        // DaoMaster.OpenHelper calls it that way only on first open.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BANK_CARD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CARD_NUMBER\" TEXT," +
                "\"CARD_TYPE\" INTEGER NOT NULL ," +
                "\"HOLDER_PASSPORT\" TEXT," +
                "\"SENDER_FIRST_NAME\" TEXT," +
                "\"SENDER_LAST_NAME\" TEXT," +
                "\"RECEIVER_FIRST_NAME\" TEXT," +
                "\"RECEIVER_LAST_NAME\" TEXT," +
                "\"PARTNER_ID\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANK_CARD\"");
    }

    /**
     * Skips null values so the column stays NULL, because clearBindings in bindValues has already
     * reset every parameter.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BankCard entity) {
        // Clears the reused statement first; without this, a null field would keep the value bound
        // for the previous card.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        bindString(stmt, 2, entity.getCardNumber());
        // Int fields cannot be null and their columns are NOT NULL, so they are bound
        // unconditionally, including 0.
        stmt.bindLong(3, entity.getCardType());
        bindString(stmt, 4, entity.getHolderPassport());
        bindString(stmt, 5, entity.getSenderFirstName());
        bindString(stmt, 6, entity.getSenderLastName());
        bindString(stmt, 7, entity.getReceiverFirstName());
        bindString(stmt, 8, entity.getReceiverLastName());
        stmt.bindLong(9, entity.getPartnerID());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BankCard entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * Checks for NULL first so that a NULL column becomes Java null.
     */
    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public BankCard readEntity(Cursor cursor, int offset) {
        // Placeholder arguments; readEntity overwrites every field, including the receiver names
        // and partnerID that the constructor cannot set.
        BankCard entity = new BankCard(null, 0, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BankCard entity, int offset) {
        // Fields are assigned directly because most have no setter. With offset 0, _id is cursor
        // column 0 and PARTNER_ID is column 8.
        entity.id = readKey(cursor, offset);
        entity.cardNumber = readString(cursor, offset + 1);
        // getInt has no null check here because CARD_TYPE is NOT NULL.
        entity.cardType = cursor.getInt(offset + 2);
        entity.holderPassport = readString(cursor, offset + 3);
        entity.senderFirstName = readString(cursor, offset + 4);
        entity.senderLastName = readString(cursor, offset + 5);
        entity.receiverFirstName = readString(cursor, offset + 6);
        entity.receiverLastName = readString(cursor, offset + 7);
        entity.partnerID = cursor.getInt(offset + 8);
    }

    @Override
    protected final Long updateKeyAfterInsert(BankCard entity, long rowId) {
        // Stores the assigned row id in the card, so a later update or delete reaches the same
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BankCard entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(BankCard entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
