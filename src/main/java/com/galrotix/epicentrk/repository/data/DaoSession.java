/*
 * Builds a DAO for each of the three entities from the shared per-DAO configs and registers each
 * under its entity class, so the session's generic entity calls and the typed getters reach the
 * same instances.
 */
package com.galrotix.epicentrk.repository.data;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity for a session (written by hand in the shape the generator gives).
 */
public class DaoSession extends AbstractDaoSession {

    private final AppDictionaryDao appDictionaryDao;
    private final BankCardDao bankCardDao;
    private final DaoPartnerPojoDao daoPartnerPojoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        appDictionaryDao = new AppDictionaryDao(config(daoConfigMap, AppDictionaryDao.class, type), this);
        bankCardDao = new BankCardDao(config(daoConfigMap, BankCardDao.class, type), this);
        daoPartnerPojoDao = new DaoPartnerPojoDao(config(daoConfigMap, DaoPartnerPojoDao.class, type), this);
        // Registration ties each entity class to its DAO, which AbstractDaoSession's generic
        // insert and load calls look up by class.
        registerDao(AppDictionary.class, appDictionaryDao);
        registerDao(BankCard.class, bankCardDao);
        registerDao(DaoPartnerPojo.class, daoPartnerPojoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The map's config is cloned before the identity scope is set, so this session's cache of
        // loaded entities stays its own and the shared config is left as it was; a DAO class
        // absent from the map makes get return null and the clone call throw.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public AppDictionaryDao getAppDictionaryDao() {
        return appDictionaryDao;
    }

    public BankCardDao getBankCardDao() {
        return bankCardDao;
    }

    public DaoPartnerPojoDao getDaoPartnerPojoDao() {
        return daoPartnerPojoDao;
    }
}
