/*
 * Builds the stored state of a signed-in user through real requests to the StubServer that
 * StandInServer.start() launches. It also gives helpers that start MainActivity and drive
 * Robolectric's main looper while replies arrive on other threads. The constructor keeps a fixed
 * order: server URL, dictionary, two-step registration, then a signed balance login whose reply
 * fills SharedPreferencesHelper. Activities from startMain() are kept in started, so close() can
 * destroy them before the server is stopped. idle(), await() and idleCatching() are static, so
 * tests call them without an instance.
 */
package com.galrotix.epicentrk.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrotix.epicentrk.StandInServer;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.data.AppDictionary;
import com.galrotix.epicentrk.repository.data.RequestAuthorizationLoginPojo;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestLangPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseAppDictionary;
import com.galrotix.epicentrk.repository.data.ResponseAuthorizationPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * The state the start, registration and login screens leave behind: a user registered with the
 * stand-in server (key pair, name), the dictionary stored, and the login's balance reply stored as
 * LoginPresenter stores it. MainActivity is then started as LoginPresenter starts it.
 */
final class LoggedIn {
    static final String PHONE = "380671112233";
    static final String PIN = "1234";

    final Context context = RuntimeEnvironment.getApplication();
    final StubServer server;
    final Model model = new Model();
    /** The activities a test started; close() destroys those still alive. */
    final Set<ActivityController<?>> started = new LinkedHashSet<>();

    LoggedIn() throws Exception {
        server = StandInServer.start();
        // The URL the server returns is handed to ApiModule before any other request is sent.
        ApiModule.setUrl(model.sendGetURL().toBlocking().single().body());

        // The language reply's dictionary maps a language code to key/value words; only the "uk"
        // map is read, and each entry becomes one AppDictionary row saved by updateAppLanguage.
        ResponseAppDictionary dictionary = new Gson().fromJson(model.sendLangRequest(
                new RequestLangPojo(1, "0", "uk", "req_lang", "0")).toBlocking().single().body(), ResponseAppDictionary.class);
        List<AppDictionary> words = new ArrayList<>();
        for (Map.Entry<String, String> word : dictionary.getDictionary().get("uk").entrySet()) {
            words.add(new AppDictionary(word.getKey(), word.getValue()));
        }
        GreenDaoHelper.updateAppLanguage(words);

        // The first registration step makes the server issue an SMS code for the phone, which
        // lastSmsCode reads back below.
        model.sendFirstRequest(new RequestFirstRegistrationPojo("reg_req_1", PHONE)).toBlocking().single();
        // The keystore must be initialized with the PIN and given a key pair before the public key
        // and the check string can be read from it.
        KeyStoreHelper keys = KeyStoreHelper.getInstance();
        keys.initialize(context, PIN);
        keys.generateKeys();
        // The check string is "reg_req_2" followed by the phone, passed together with the server's
        // SMS code to getEncryptedMd5string.
        String check = keys.getEncryptedMd5string("reg_req_2" + PHONE, server.lastSmsCode(PHONE));
        model.sendUserRegistrationRequest(new RequestSecondRegistrationPojo("reg_req_2", PHONE, "Ivan Petrenko", "",
                keys.getStringPublicKey(), check)).toBlocking().single();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.putStringValue("Phone_Number", PHONE);
        prefs.putStringValue("User_mame", "Ivan Petrenko");

        prefs.putStringValue("IS_CHECK_IN", "no");
        prefs.putStringValue("IS_AVDERT_WAS_SEEN", "no");
        RequestAuthorizationLoginPojo login = new RequestAuthorizationLoginPojo("reg_balance", PHONE, null, "1.0",
                "0", "0", "0", "0");
        // sign() works on the request object itself before it is sent; that same object is what
        // sendUserRegistrationLoginRequest receives.
        RequestSignatureManager.sign(login);
        ResponseAuthorizationPojo reply = new Gson().fromJson(
                model.sendUserRegistrationLoginRequest(login).toBlocking().single().body(), ResponseAuthorizationPojo.class);
        prefs.putIntValue("TOTAL_BALANCE", reply.getBalance());
        prefs.putIntValue("ADVERTIZEMENT_ID", reply.getAdvertID());
        prefs.putStringValue("BCRYPT_KEY", reply.getbCrypt());
        prefs.putStringValue("Show_my_tasks", "no");
    }

    /** MainActivity started with the intent LoginPresenter builds (no push extras), shown. */
    ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume and makes it visible; it is
        // added to started before idling, so close() destroys it even if a later step throws.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        started.add(controller);
        // Runs the work the activity posted to the main looper while it was starting.
        idle();
        return controller;
    }

    void close() {
        // The activities and their pages stay EventBus subscribers until destroyed, and would answer the next test's events.
        for (ActivityController<?> controller : started)
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        // The server is stopped only after the loop above has destroyed the still-alive
        // activities.
        StandInServer.stop(server);
    }

    static void idle() {
        // Runs every task already queued on Robolectric's main looper, on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, idles the main looper and gives what it handed to the thread's crash handler meanwhile. */
    static List<Throwable> idleCatching(long millis) throws Exception {
        // The handler is swapped on the calling thread; any throwable passed to it during the
        // sleep and the idle lands in crashes, so an empty list means none was reported.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Thread.sleep(millis);
            idle();
        } finally {
            // The previous handler comes back in finally, even when the sleep is interrupted.
            main.setUncaughtExceptionHandler(was);
        }
        return crashes;
    }

    /** Idles the main looper until the condition holds (requests run on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // 15000 ms deadline; with 20 ms pauses this allows roughly 750 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks that request threads posted to the main
            // looper run first, so the condition sees their effect.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only after the deadline; an exception thrown by the condition itself ends the
        // wait at once.
        throw new AssertionError("condition not met in time");
    }
}
