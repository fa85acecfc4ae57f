/*
 * Starts the app-wide services in onCreate and hands them out through static getters: the ViewPump
 * inflater setup, the settings helper, one writable greenDAO session, and a connectivity check
 * bound to the application context.
 */
package com.galrotix.epicentrk;

import android.app.Application;

import com.galrotix.epicentrk.repository.data.DaoMaster;
import com.galrotix.epicentrk.repository.data.DaoSession;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.InternetConnection;

import io.github.inflationx.viewpump.ViewPump;

/**
 * The application: sets up ViewPump (the activities wrap their context with it), the settings
 * helper and the greenDAO session.
 */
public class App extends Application {

    private static final String GREEN_DAO_NAME = "epicentrk-db";

    private static App instance;
    /**
     * Set only in onCreate, so getDaoSession returns null if it is called before the application
     * has been created.
     */
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ViewPump.init(ViewPump.builder().build());
        SharedPreferencesHelper.init(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, GREEN_DAO_NAME).getWritableDb()).newSession();
    }

    public static App get() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public boolean isOnline() {
        return InternetConnection.internetConnectionChecking(this);
    }
}
