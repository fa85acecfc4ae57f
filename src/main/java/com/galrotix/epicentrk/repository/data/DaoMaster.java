/*
 * Ties the three DAOs into one greenDAO schema. The static helpers create or drop all tables, the
 * constructor registers each DAO class so its config enters daoConfigMap, and newSession hands
 * that map to a DaoSession. OpenHelper builds the tables when the database is new, and
 * DevOpenHelper handles a version change by dropping and recreating them.
 */
package com.galrotix.epicentrk.repository.data;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry to the greenDAO schema of the app (written by hand in the shape the generator gives):
 * creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file. Raising it makes the next open call onUpgrade, which under
     * DevOpenHelper deletes all saved cards, dictionary entries and map points.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AppDictionaryDao.createTable(db, ifNotExists);
        BankCardDao.createTable(db, ifNotExists);
        DaoPartnerPojoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AppDictionaryDao.dropTable(db, ifExists);
        BankCardDao.dropTable(db, ifExists);
        DaoPartnerPojoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppDictionaryDao.class);
        registerDaoClass(BankCardDao.class);
        registerDaoClass(DaoPartnerPojoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per row within this session, so loading the same row
        // twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means a plain CREATE TABLE, which works here because onCreate runs only for a
            // database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * For development: an upgrade drops all tables and creates them anew.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
