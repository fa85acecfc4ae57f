/*
 * Startup screen that runs a fixed chain of calls before showing anything in its container.
 * onCreate fetches the API base URL, and both the success and the failure of that call start the
 * language dictionary request. Both outcomes of that request then call openFragment. openFragment
 * forwards to MainActivity when the key store reports registration. Otherwise it shows the start
 * fragment when no phone number is stored, or the login fragment when one is. Push extras on the
 * launching intent become a NotificationClickEvent posted on the EventBus, and on the MainActivity
 * route they are also copied onto its intent.
 */
package com.galrotix.epicentrk.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.PushMessageType;
import com.galrotix.epicentrk.event.NotificationClickEvent;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.data.AppDictionary;
import com.galrotix.epicentrk.repository.data.RequestLangPojo;
import com.galrotix.epicentrk.repository.data.ResponseAppDictionary;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.tools.PushParser;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;
import com.galrotix.epicentrk.view.fragment.loginFragment.LoginFragment;
import com.galrotix.epicentrk.view.splashFragment.StartFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthActivity extends AppCompatActivity {

    private FragmentManager mFragmentManager;
    private Subscription mLangSubscription;
    private Subscription mUrlSubscription;
    private Map<String, String> pushExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mFragmentManager = getSupportFragmentManager();

        // Resets the stored DB_VERSION to 0 each time this activity is created.
        SharedPreferencesHelper.getInstance().putIntValue("DB_VERSION", 0);

        // Starts the URL, language and navigation chain; the container stays empty until the chain
        // reaches openFragment.
        loadUrlConfig();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            // On API 33 and later, notifications need a runtime grant, so the prompt is shown with
            // request code 1.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    private void openFragment() {

        if (KeyStoreHelper.getInstance().isRegistered()) {

            // Must run before the loop below, because this call is what creates pushExtras;
            // looping first would hit a null map.
            NotificationClickEvent event = getNotificationEvent();
            Intent intent = new Intent(AuthActivity.this, MainActivity.class);
            // Forwards every collected push extra, including PUSH_TYPE, so MainActivity receives
            // the same data.
            for (String key : pushExtras.keySet()) {
                intent.putExtra(key, pushExtras.get(key));
            }

            finish();
            startActivity(intent);

            if (event != null) {
                EventBus.getDefault().post(event);
            }
        } else {
            // With no stored phone number the start fragment opens; with one, any push event is
            // posted first and then the login fragment opens.
            if (SharedPreferencesHelper.getInstance().getStringValue("Phone_Number").equals("")) {
                // newInstance is called twice here; the second instance only supplies the tag.
                navigator(StartFragment.newInstance(), StartFragment.newInstance().getCurrentTag());
            } else {

                NotificationClickEvent event = getNotificationEvent();
                if (event != null) {
                    EventBus.getDefault().post(event);
                }

                navigator(LoginFragment.newInstance(), LoginFragment.newInstance().getCurrentTag());
            }
        }
    }

    /**
     * Rebuilds pushExtras from the launching intent. It returns an event for task, status or pay
     * pushes, and also when extras exist without PUSH_TYPE, because the default empty type matches
     * too. Example: extras PUSH_TYPE=PUSH_TYPE_PAY plus one other key give an event and a
     * pushExtras holding both keys. A PUSH_TYPE with any other name gives null and a pushExtras
     * holding only PUSH_TYPE.
     */
    private NotificationClickEvent getNotificationEvent() {
        pushExtras = new HashMap<>();
        NotificationClickEvent event = null;
        if (getIntent().getExtras() != null) {
            String type = getIntent().getExtras().getString("PUSH_TYPE", "");
            pushExtras.put("PUSH_TYPE", type);
            if (type.isEmpty() || type.equals(PushMessageType.PUSH_TYPE_TASK.name())
                || type.equals(PushMessageType.PUSH_TYPE_STATUS.name())
                || type.equals(PushMessageType.PUSH_TYPE_PAY.name())) {
                Set<String> keys = getIntent().getExtras().keySet();
                Map<String, String> map = new HashMap<>();
                ChatEntry entry = null;

                for (String key : keys) {
                    // Values are read with getString, so extras stored under a non-String type
                    // arrive as null.
                    map.put(key, getIntent().getExtras().getString(key));
                    // The entry is re-parsed after each key; only the last parse, made from the
                    // complete map, is kept.
                    entry = PushParser.getPushEntry(map);
                    pushExtras.put(key, getIntent().getExtras().getString(key));
                }
                event = new NotificationClickEvent("MAIN_ACTION_FOCUS_TASK");
                event.setEntry(entry);
            }
        }
        return event;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that layout inflation passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the first fragment in the manager's list that implements
        // IBaseFragment; the default behaviour runs only when no fragment does.
        IBaseFragment base = null;

        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof IBaseFragment) {
                base = (IBaseFragment) fragment;
                break;
            }
        }

        if (base != null) {
            base.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Does nothing when a fragment with tag is already visible, so repeated calls don't stack the
     * same screen. commitAllowingStateLoss lets this run from async callbacks after state has been
     * saved.
     */
    public void navigator(Fragment fragment, String tag) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag == null || !frag.isVisible()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter_animation, R.anim.pop_exit_animation);
            // The lookup above uses the tag argument, but the fragment is registered under its own
            // getCurrentTag, so the two must match for the duplicate check to work. The fragment
            // must also implement IBaseFragment, or the cast throws.
            transaction.add(fragment, ((IBaseFragment) fragment).getCurrentTag()).replace(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Uses the pop animations for entering, so the swap looks like a backward move. Unlike
     * navigator, a plain commit throws IllegalStateException if called after state has been saved.
     */
    public void navigatorBackPressed(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.pop_enter_animation, R.anim.pop_exit_animation, R.anim.enter_animation, R.anim.exit_animation);
        transaction.add(fragment, ((IBaseFragment) fragment).getCurrentTag()).replace(R.id.container, fragment).commit();
    }

    public void navigatorActivity(String pin) {
        // pin must be decimal integer text, or Integer.valueOf throws NumberFormatException. For
        // example, "250" is stored as 250 under TOTAL_BALANCE and also passed on as the Extra pin
        // string.
        SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", Integer.valueOf(pin));
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Extra pin", pin);
        startActivity(intent);
    }


    public void loadLanguage() {
        // Uses the stored phone number, or "0" when none is stored, and always continues to
        // openFragment afterwards.
        loadLanguage(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number", "0"), true);
    }

    public void loadLanguage(String phoneNumber, boolean toLogin) {
        String language = Locale.getDefault().getLanguage();
        // Example: stored "en" and device "uk" make updateLang true, so LANG_VERSION becomes "0"
        // and the request carries version 0. The stored language is updated before the request in
        // either case.
        boolean updateLang = !language.equals(SharedPreferencesHelper.getInstance().getStringValue("CURRENT_LANG", "0"));
        SharedPreferencesHelper.getInstance().putStringValue("CURRENT_LANG", language);
        if (updateLang)
            SharedPreferencesHelper.getInstance().putStringValue("LANG_VERSION", "0");

        // The request runs on a new thread and results are delivered on the main thread after this
        // assignment, so the callbacks find mLangSubscription already set.
        mLangSubscription = new Model()
                .sendLangRequest(new RequestLangPojo(
                        getResources().getInteger(R.integer.company_id),
                        SharedPreferencesHelper.getInstance().getStringValue("LANG_VERSION", "0"),
                        language,
                        "req_lang",
                        phoneNumber
                ))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> responseLang(response, toLogin),
                        ex -> showResponseLangException(ex, toLogin)
                );
    }


    /**
     * A failed dictionary request does not block startup; navigation still goes ahead when toLogin
     * is true.
     */
    private void showResponseLangException(Throwable ex, boolean toLogin) {
        if (!mLangSubscription.isUnsubscribed())
            mLangSubscription.unsubscribe();

        if (toLogin)
            openFragment();
    }

    private void responseLang(Response<JsonElement> response, boolean toLogin) {
        if (!mLangSubscription.isUnsubscribed())
            mLangSubscription.unsubscribe();

        // Expects a non-null body; a response without a body throws here.
        JsonObject body = response.body().getAsJsonObject();

        ResponseAppDictionary responseAppDictionary = new Gson().fromJson(body.toString(),
                ResponseAppDictionary.class);
        // An empty dictionary leaves the stored version and the database unchanged.
        if (!responseAppDictionary.getDictionary().keySet().isEmpty()) {

            SharedPreferencesHelper.getInstance().putStringValue(
                    "LANG_VERSION",
                    responseAppDictionary.getVersion());

            List<AppDictionary> appDictionaryArrayList = new ArrayList<>();
            String curLang = Locale.getDefault().getLanguage();
            // The dictionary is keyed first by language code, then by entry key. Only entries for
            // the current device language are saved, so a non-empty dictionary has to contain that
            // language for get(curLang) to return a map.
            for (String isoKey : responseAppDictionary.getDictionary().get(curLang).keySet()) {
                appDictionaryArrayList.add(new AppDictionary(isoKey, responseAppDictionary.getDictionary().get(curLang).get(isoKey)));
            }

            GreenDaoHelper.updateAppLanguage(appDictionaryArrayList);
        }

        if (toLogin)
            openFragment();
    }

    private void loadUrlConfig() {
        mUrlSubscription = new Model()
                .sendGetURL()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::responseURL, this::showResponseURLException);

    }

    private void showResponseURLException(Throwable ex) {
        if (!mUrlSubscription.isUnsubscribed())
            mUrlSubscription.unsubscribe();

        ex.printStackTrace();
        Log.d("URLException", "body = " + ex.getMessage());

        // Language loading still follows a failed URL call, with whatever URL ApiModule already
        // holds.
        loadLanguage();
    }

    private void responseURL(Response<String> response) {
        if (!mUrlSubscription.isUnsubscribed())
            mUrlSubscription.unsubscribe();

        Log.d("responseURL", "body = " + response.body());

        // A null body leaves the current API URL in place.
        if (response.body() != null)
            ApiModule.setUrl(response.body());

        loadLanguage();
    }

    /**
     * Returns null until getNotificationEvent has run; openFragment does not call it when
     * registration is absent and no phone number is stored.
     */
    public Map<String, String> getPushExtras() {
        return pushExtras;
    }
}
