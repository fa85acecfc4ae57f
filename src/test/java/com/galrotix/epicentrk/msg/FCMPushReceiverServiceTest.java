/*
 * Builds push payloads with the StubServer held by MsgServer and passes them to
 * FCMPushReceiverService.onMessageReceived. The test registers itself on the default EventBus and
 * records what the service posts, in arrival order. The tests check that a task push yields a chat
 * entry, an unread count, a notification and a delivery report. They also check that a push from
 * another sender is dropped, that a pay push wrapped as one JSON string yields amount and balance,
 * and that a push with no title is still shown.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galrotix.epicentrk.event.MessageFromPushReceived;
import com.galrotix.epicentrk.event.PayMesaageFromPushReceived;
import com.galrotix.epicentrk.fcm.FCMPushReceiverService;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.PayMessage;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import stub.server.StubServer;

/** J18 (issue 10 items 2-3): pushes the stand-in server makes, handed to the app's own service. */
@RunWith(RobolectricTestRunner.class)
public class FCMPushReceiverServiceTest {
    private MsgServer server;
    /**
     * Filled by the two subscribers and read by index. JUnit makes a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageFromPushReceived event) {
        // Stores the chat entry itself rather than the event, which is why the tests cast list
        // items to ChatEntry.
        events.add(event.getChatEntry());
    }

    @Subscribe
    public void onEvent(PayMesaageFromPushReceived event) {
        // Stores the whole pay event, and the tests take the PayMessage from it.
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
        // The default bus is shared, so this instance is unregistered in tearDown. Otherwise a
        // finished test would keep receiving events posted by later ones.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private void deliver(StubServer.Push push) {
        // Builds a fresh service instance for every delivery.
        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage(push.from, push.data, push.title));
    }

    @Test
    public void taskPushIsShownAddedCountedAndConfirmed() throws Exception {
        StubServer.Push push = server.server.pushTask(MsgServer.PHONE, "107");
        deliver(push);

        ChatEntry entry = (ChatEntry) events.get(0);
        assertEquals("107", entry.getTaskId());
        assertEquals(push.data.get("ID"), entry.getEntryId());
        // One push gives a count of 1, because Robolectric starts each test with empty shared
        // preferences.
        assertEquals(1, SharedPreferencesHelper.getInstance().getIntValue("UNREAD_MESSAGES_COUNT"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the hash code of the push ID, so two pushes with the
        // same ID map to the same notification.
        Notification shown = shadowOf(nm).getNotification(push.data.get("ID").hashCode());
        assertEquals("ic_channel_sound", shown.getChannelId());
        // The delivery report reaches the server asynchronously. The test waits for it, and the
        // first one recorded for the phone must carry this push's ID.
        MsgServer.waitFor(() -> !server.server.deliveries(MsgServer.PHONE).isEmpty());
        assertEquals(push.data.get("ID"), server.server.deliveries(MsgServer.PHONE).get(0));
    }

    @Test
    public void pushFromAnotherSenderIsDropped() {
        StubServer.Push push = server.server.pushTask(MsgServer.PHONE, "107");
        // Same data and title as a real push, but a different sender, so no event may be posted.
        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage("someone-else", push.data, push.title));
        assertTrue(events.isEmpty());
    }

    @Test
    public void payPushSentAsOneKeysAndValuesJsonCarriesAmountAndBalance() throws Exception {
        String link = server.server.pushTask(MsgServer.PHONE, "107").data.get("BUTTON_URL");
        // Takes what follows the first "id" plus one separator character. For "...?id=X7" this
        // gives "X7".
        String codec = link.substring(link.indexOf("id") + 3);
        Map<String, RequestBody> form = new HashMap<>();
        form.put("user_id", RequestBody.create(MediaType.parse("multipart/form-data"), MsgServer.PHONE));
        form.put("id", RequestBody.create(MediaType.parse("multipart/form-data"), codec));
        // Blocks on first() so the photo for task 107 is uploaded before the server is asked for
        // the pay push.
        new Model().sendPhotoTask(form, MultipartBody.Part.createFormData("upload", "a.jpg",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}))).toBlocking().first();
        StubServer.Push pay = server.server.payTask(MsgServer.PHONE, "107");
        Map<String, String> wrapped = new HashMap<>();
        // The pay data goes in as one JSON string under keysandvalues rather than as separate
        // keys.
        wrapped.put("keysandvalues", new Gson().toJson(pay.data));

        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage(pay.from, wrapped, pay.title));

        PayMessage payMessage = ((PayMesaageFromPushReceived) events.get(0)).getPayMessage();
        assertEquals(Integer.parseInt(pay.data.get("amount")), payMessage.getAmount());
        // The balance in the message must match what the server now holds for the phone.
        assertEquals(server.server.balance(MsgServer.PHONE), payMessage.getBalance());
    }

    @Test
    public void aDataOnlyPushIsShownAndAdded() {
        StubServer.Push push = server.server.pushTask(MsgServer.PHONE, "107");
        // The title is null, so only data reaches the service, and it must still post the entry
        // and a notification.
        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage(push.from, push.data, null));

        assertEquals("107", ((ChatEntry) events.get(0)).getTaskId());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(push.data.get("ID").hashCode()) != null);
    }
}
