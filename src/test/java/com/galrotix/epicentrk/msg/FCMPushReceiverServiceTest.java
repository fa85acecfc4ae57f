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
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.google.firebase.messaging.RemoteMessage;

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
import java.util.List;

import stub.server.StubServer;

/** J18 (issue 10 items 2-3): pushes the stand-in server makes, handed to the app's own service. */
@RunWith(RobolectricTestRunner.class)
public class FCMPushReceiverServiceTest {
    private MsgServer server;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageFromPushReceived event) {
        events.add(event.getChatEntry());
    }

    @Subscribe
    public void onEvent(PayMesaageFromPushReceived event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private void deliver(StubServer.Push push) {
        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage(push.from, push.data, push.title));
    }

    @Test
    public void taskPushIsShownAddedCountedAndConfirmed() throws Exception {
        StubServer.Push push = server.server.pushTask(MsgServer.PHONE, "107");
        deliver(push);

        ChatEntry entry = (ChatEntry) events.get(0);
        assertEquals("107", entry.getTaskId());
        assertEquals(push.data.get("ID"), entry.getEntryId());
        assertEquals(1, SharedPreferencesHelper.getInstance().getIntValue("UNREAD_MESSAGES_COUNT"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(push.data.get("ID").hashCode());
        assertEquals("ic_channel_sound", shown.getChannelId());
        MsgServer.waitFor(() -> !server.server.deliveries(MsgServer.PHONE).isEmpty());
        assertEquals(push.data.get("ID"), server.server.deliveries(MsgServer.PHONE).get(0));
    }

    @Test
    public void pushFromAnotherSenderIsDropped() {
        StubServer.Push push = server.server.pushTask(MsgServer.PHONE, "107");
        Robolectric.setupService(FCMPushReceiverService.class).onMessageReceived(new RemoteMessage("someone-else", push.data, push.title));
        assertTrue(events.isEmpty());
    }
}
