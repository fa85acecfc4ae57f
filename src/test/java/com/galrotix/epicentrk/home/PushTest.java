/*
 * Runs pushes through the app's FCMPushReceiverService while a LoggedIn session is up: the
 * StubServer builds each push with pushTask or payTask, deliver passes it to a freshly created
 * service as onMessageReceived, and the tests then read the notification, SharedPreferencesHelper
 * values, the messenger's view model and the toolbar. The token test checks that the server learns
 * the Firebase token, first through the FCMRegistrationIntentService that MainActivity starts and
 * then through onNewToken. The tap test follows the notification's content intent through
 * AuthActivity to MainActivity and onto the messenger page. The start helper adds each controller
 * to app.started and idles before returning its activity.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.ViewPagerAdapterMain;
import com.galrotix.epicentrk.fcm.FCMPushReceiverService;
import com.galrotix.epicentrk.fcm.FCMRegistrationIntentService;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.viewmodel.MessengerViewModel;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

/**
 * Push messages end to end: the stand-in server makes the push from what it holds, and the run
 * hands it to the app's FCMPushReceiverService as Firebase would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private LoggedIn app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void mainActivityAndANewTokenRegisterThePushToken() throws Exception {
        // MainActivity is built here directly, not through startMain, and is still added to
        // app.started.
        app.started.add(Robolectric.buildActivity(MainActivity.class, new Intent(app.context, MainActivity.class)).setup());
        Intent started;
        // Robolectric only records started services. Every recorded service before
        // FCMRegistrationIntentService's is skipped.
        do {
            started = shadowOf((android.app.Application) app.context).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FCMRegistrationIntentService.class.getName()));
        // The recorded intent is run by hand: the service is created and given the intent through
        // startCommand, with flags 0 and start id 1.
        Robolectric.buildService(FCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        // The token the app got from FirebaseMessaging is read back to compare it with what the
        // server keeps for PHONE.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        LoggedIn.await(() -> token.equals(app.server.token(LoggedIn.PHONE)));

        // A new token handed to a fresh service instance must replace the one the server holds.
        Robolectric.buildService(FCMPushReceiverService.class).create().get().onNewToken("refreshed-token");
        LoggedIn.await(() -> "refreshed-token".equals(app.server.token(LoggedIn.PHONE)));
    }

    @Test
    public void aTaskPushWhileTheAppRunsShowsANotificationAndAddsTheTaskToTheChat() throws Exception {
        MainActivity activity = start(app.startMain());
        // The view model is taken from the messenger fragment itself, so it is the same instance
        // the page uses and its chat entries are the ones on screen.
        MessengerViewModel chat = ViewModelProviders.of(messenger(activity)).get(MessengerViewModel.class);
        LoggedIn.await(() -> chat.getChatEntries().getValue() != null);
        // The -1 proves that task 107 is not in the chat before the push, so finding it later
        // comes from the push.
        assertEquals(-1, indexOfTask(chat, "107"));

        StubServer.Push push = app.server.pushTask(LoggedIn.PHONE, "107");
        deliver(push.from, push.data, push.title);

        LoggedIn.await(() -> indexOfTask(chat, "107") >= 0);
        // One push of a new task counts exactly one unread message.
        assertEquals(1, SharedPreferencesHelper.getInstance().getIntValue("UNREAD_MESSAGES_COUNT"));
        // The channel the service posts on is the one MainActivity made.
        Notification shown = notification();
        // getNotificationChannel returns null for an unknown id, so a non-null result shows that
        // the channel existed before the service posted.
        assertTrue(app.context.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()) != null);
        assertEquals(push.title, shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPayPushStoresTheNewBalanceAndShowsItInTheToolbar() throws Exception {
        MainActivity activity = start(app.startMain());
        // Task 101 is pushed and then answered with "12" through the model, blocking until the
        // reply. The codec is the BUTTON_URL text after "id=", so a link ending "id=abc" gives
        // "abc".
        String link = app.server.pushTask(LoggedIn.PHONE, "101").data.get("BUTTON_URL");
        app.model.sendTaskRequest(link.substring(link.indexOf("id=") + 3), "12", null, null, null, LoggedIn.PHONE)
                .toBlocking().single();

        // The pay push is built only after the answer above is in.
        StubServer.Push pay = app.server.payTask(LoggedIn.PHONE, "101");
        deliver(pay.from, pay.data, pay.title);

        // 100000 from the login plus the task's reward of 500 hundredths.
        assertEquals(100500, SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE"));
        // The toolbar shows whole units: 100500 / 100 gives "1005".
        assertEquals("1005", ((TextView) activity.findViewById(R.id.tv_total_balance_toolbar)).getText().toString());
    }

    @Test
    public void aPushInOneKeysAndValuesFieldIsConfirmedToTheServer() throws Exception {
        StubServer.Push push = app.server.pushTask(LoggedIn.PHONE, "107");
        // The whole data map is turned into JSON by Gson and sent as one "keysandvalues" entry.
        // The service has to unpack it and confirm the push's ID to the server.
        deliver(push.from, Collections.singletonMap("keysandvalues", new Gson().toJson(push.data)), push.title);

        // The confirmation reaches the server asynchronously, so the test waits for the ID in its
        // delivery list.
        LoggedIn.await(() -> app.server.deliveries(LoggedIn.PHONE).contains(push.data.get("ID")));
    }

    /**
     * Runs on a screen 320dp high, so whether the task row is in view depends on where the list
     * scrolls.
     */
    @Test
    @Config(qualifiers = "h320dp")
    public void tappingATaskPushOpensTheMessengerOnThatTask() throws Exception {
        StubServer.Push push = app.server.pushTask(LoggedIn.PHONE, "101");
        deliver(push.from, push.data, push.title);
        // getSavedIntent gives the intent inside the notification's PendingIntent; the test opens
        // AuthActivity with it.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();

        AuthActivity auth = start(Robolectric.buildActivity(AuthActivity.class, tap).setup());
        // A one-slot array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        LoggedIn.await(() -> (next[0] = startedMain(auth)) != null);

        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class, next[0]).setup());
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        MessengerViewModel chat = ViewModelProviders.of(messenger(activity)).get(MessengerViewModel.class);
        LoggedIn.await(() -> indexOfTask(chat, "101") >= 0);
        // Page 3 of the main ViewPager is the messenger, the same index messenger() reads.
        assertEquals(3, pager.getCurrentItem());
        // The list shows its newest rows; the fragment scrolls back to the task 500 ms after the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling for 2 seconds moves the main looper's clock past the 500 ms delay before the rows
        // are checked.
        RecyclerView list = messenger(activity).getView().findViewById(R.id.rv_messages);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        int task = indexOfTask(chat, "101");
        // The task's index has to lie between the first and last visible positions.
        assertTrue(rows.findFirstVisibleItemPosition() <= task && task <= rows.findLastVisibleItemPosition());
    }

    private <T extends android.app.Activity> T start(ActivityController<T> controller) {
        app.started.add(controller);
        LoggedIn.idle();
        return controller.get();
    }

    /** The next MainActivity start, past others (the notification permission request). */
    private static Intent startedMain(AuthActivity auth) {
        // Each call takes one started intent off the queue. Intents without a component, or for
        // other classes, are skipped, and null comes back once none is left.
        for (Intent i = shadowOf(auth).getNextStartedActivity(); i != null; i = shadowOf(auth).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** What Firebase does with a push while the app runs: hands it to the app's service. */
    private void deliver(String from, java.util.Map<String, String> data, String title) {
        // Idling after onMessageReceived lets the work the service posts to the main thread run
        // before the test checks anything.
        Robolectric.buildService(FCMPushReceiverService.class).create().get()
                .onMessageReceived(new RemoteMessage(from, data, title));
        LoggedIn.idle();
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must exist; none, or more than one, fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static MessengerFragment messenger(MainActivity activity) {
        // Depends on ViewPagerAdapterMain keeping the messenger at page 3.
        return (MessengerFragment) ((ViewPagerAdapterMain) ((ViewPager) activity.findViewById(R.id.main_view_pager))
                .getAdapter()).getItem(3);
    }

    private static int indexOfTask(MessengerViewModel chat, String taskId) {
        List<ChatEntry> entries = chat.getChatEntries().getValue();
        for (int i = 0; entries != null && i < entries.size(); i++) {
            // Entries whose isONE() is true are passed over even when their task id matches.
            if (taskId.equals(entries.get(i).getTaskId()) && !entries.get(i).isONE()) {
                return i;
            }
        }
        // Returns -1 both when the entries are still null and when no entry matches.
        return -1;
    }
}
