package com.galrotix.epicentrk.msg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.StandInServer;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.viewmodel.MessengerViewModel;
import com.galrotix.epicentrk.widget.AttachActionSheetPopup;

import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.AESSimmetric;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The stand-in server in-process, the app pointed at it, and a user registered with the app's own key. */
final class MsgServer {
    static final String PHONE = "380671234567";
    final StubServer server;
    private ActivityController<MainActivity> controller;

    MsgServer(boolean register) throws Exception {
        server = StandInServer.start();
        ApiModule.setUrl(server.baseUrl());
        KeyStoreHelper.getInstance().initialize(RuntimeEnvironment.getApplication(), "1234");
        KeyStoreHelper.getInstance().generateKeys();
        SharedPreferencesHelper.getInstance().putStringValue("Phone_Number", PHONE);
        if (!register) return;
        post("SecretKeyRequest", "{\"TYPE\":\"reg_req_1\",\"USER_ID\":\"" + PHONE + "\"}");
        String key = KeyStoreHelper.getInstance().getStringPublicKey();
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "reg_req_2");
        o.addProperty("USER_ID", PHONE);
        o.addProperty("NAME", "Ivan");
        o.addProperty("PUBLIC_KEY", key);
        o.addProperty("SIGNATURE", AESSimmetric.encrypt("reg_req_2" + PHONE + key, server.lastSmsCode(PHONE)));
        post("UserRegistration", o.toString());
    }

    /** MainActivity as LoginPresenter starts it after a login, turned to the messenger page, with that page's fragment. */
    MessengerFragment openMessenger() throws InterruptedException {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.putStringValue("IS_CHECK_IN", "no");
        prefs.putStringValue("IS_AVDERT_WAS_SEEN", "no");
        prefs.putStringValue("Show_my_tasks", "no");
        prefs.putStringValue("SET_ONLY_MY_NEW2", "false"); // not a first run: MainActivity would set Show_my_tasks to "yes"
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(3);
        MessengerFragment[] page = new MessengerFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof MessengerFragment && f.getView() != null) page[0] = (MessengerFragment) f;
            RecyclerView rv = page[0] == null ? null : page[0].getView().findViewById(R.id.rv_messages);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        return page[0];
    }

    /** Waits (as waitFor) for an added fragment of the type, among the manager's fragments and theirs; the last one found, or null. */
    static <T extends Fragment> T added(FragmentManager fm, Class<T> type) throws InterruptedException {
        waitFor(() -> find(fm, type) != null);
        return find(fm, type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            if (type.isInstance(f)) found = type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) found = inner;
        }
        return found;
    }

    /** The chat list's rows, laid out. */
    static RecyclerView rows(MessengerFragment fragment) {
        RecyclerView rv = fragment.getView().findViewById(R.id.rv_messages);
        rv.setItemAnimator(null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /** The laid-out chat row whose text contains the given words, or null. */
    static View row(MessengerFragment page, String text) {
        RecyclerView rv = rows(page);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_chat_text)).getText().toString().contains(text)) return row;
        }
        return null;
    }

    /** As row, for a row that must be there. */
    static View taskRow(MessengerFragment page, String text) {
        View row = row(page, text);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** The page's chat entry with exactly this text, or null. */
    static ChatEntry entry(MessengerFragment page, String text) {
        MessengerViewModel vm = ViewModelProviders.of(page).get(MessengerViewModel.class);
        for (ChatEntry e : vm.getChatEntries().getValue()) if (text.equals(e.getText())) return e;
        return null;
    }

    /** Taps a button of the action sheet the page opened; returns what it started for a result. */
    static ShadowActivity.IntentForResult tap(MessengerFragment page, int button) throws InterruptedException {
        DialogFragment sheet = added(page.getChildFragmentManager(), AttachActionSheetPopup.class);
        sheet.getDialog().findViewById(button).performClick();
        return shadowOf(page.getActivity()).getNextStartedActivityForResult();
    }

    /** A location fix from every provider, as the device's location services give it to the activity. */
    static void locate(Activity activity, double latitude, double longitude) throws InterruptedException {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            shadowOf(locations).simulateLocation(fix);
        }
        waitFor(() -> true);
    }

    String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (Rx answers come back on it), for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        // The page stays an EventBus subscriber until destroyed, and would answer the next test's events.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        StandInServer.stop(server);
    }
}
