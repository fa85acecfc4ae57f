/*
 * Drives the messenger page of MainActivity under Robolectric against an in-process server, with a
 * fresh server and a registered user for each test. Each test opens the page through
 * MsgServer.openMessenger and finds rows by their text with taskRow, row or entry. It then acts on
 * those views and lets MsgServer.waitFor run the main looper until the asynchronous reply has
 * changed the list. The test switches network state through the shadow ConnectivityManager,
 * returns scanner results through the activity's shadow, and feeds location fixes through
 * MsgServer.locate. tearDown destroys the activity before stopping the server, so a page never
 * answers a later test's events.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;


import com.galrotix.epicentrk.adapter.SentAnswesAdapter;
import com.galrotix.epicentrk.data.SentAnswer;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.viewmodel.MessengerViewModel;
import com.galrotix.epicentrk.widget.DialogWaitLocation;
import com.galrotix.epicentrk.view.activity.QrCodeScanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 9: the messenger page of the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessengerFragmentTest {
    /**
     * Made anew before every test with registration on, so each test starts from its own server
     * state and a user known under MsgServer.PHONE.
     */
    private MsgServer server;

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
    }

    @After
    public void tearDown() {
        // Destroys the MainActivity that openMessenger built, if it exists and is not already
        // destroyed, then stops the server.
        server.stop();
    }

    /** Loads the list again and waits for the new adapter MessengerFragment makes for it. */
    private static void reload(MessengerFragment page) throws InterruptedException {
        // The old adapter is kept to compare by reference. The wait therefore ends even when the
        // reloaded list has the same rows as before. If no new adapter comes, waitFor gives up
        // after 10 s and later lookups see the old list.
        RecyclerView.Adapter<?> before = MsgServer.rows(page).getAdapter();
        page.getListEntries();
        MsgServer.waitFor(() -> MsgServer.rows(page).getAdapter() != before);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, and online installs a connected
        // Wi-Fi network. The change is made on the application's service, so it holds for the open
        // page and for view models built directly.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Answers the numeric task with "12" and expects the row to end up done: button disabled,
     * check mark shown, sent answers listed.
     */
    @Test
    public void answersATextTaskFromItsRow() throws Exception {
        MessengerFragment page = server.openMessenger();
        View row = MsgServer.taskRow(page, "Скільки упаковок");
        ((EditText) row.findViewById(R.id.et_task_value)).setText("12");
        row.findViewById(R.id.btn_task).performClick();

        // The row is looked up again inside the condition, and again below, because the list may
        // rebind or replace its views after the answer, so the first reference can show stale
        // state.
        MsgServer.waitFor(() -> !MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.btn_task).isEnabled());
        row = MsgServer.taskRow(page, "Скільки упаковок");
        assertFalse(row.findViewById(R.id.btn_task).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rv_sent_answers).getVisibility());
    }

    /**
     * With the short-tasks flag on, a task row's text is cut to two lines with an ellipsis, while
     * a plain message row is not.
     */
    @Test
    public void shortTasksCutATaskRowsTextToTwoLines() throws Exception {
        // As Settings stores "Short tasks".
        SharedPreferencesHelper.getInstance().setBool(Config.MINI_VIEW, true);
        // The flag must be stored before openMessenger so the rows are bound with it from the
        // first list.
        MessengerFragment page = server.openMessenger();
        TextView task = MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.tv_chat_text);
        assertEquals(2, task.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, task.getEllipsize());
        // Integer.MAX_VALUE is what TextView reports when no line limit is set, so the greeting
        // row "Вітаємо" keeps its full text.
        assertEquals(Integer.MAX_VALUE, ((TextView) MsgServer.taskRow(page, "Вітаємо").findViewById(R.id.tv_chat_text)).getMaxLines());
    }

    @Test
    public void anOfflineMessageIsKeptRejectedAndSentWhenRetried() throws Exception {
        MessengerFragment page = server.openMessenger();
        // Connectivity is dropped only after the page has loaded its first list, so only the send
        // below fails.
        setOnline(false);
        page.getView().findViewById(R.id.ib_message).performClick();
        ((EditText) page.getView().findViewById(R.id.et_message)).setText("Де нові завдання?");
        page.getView().findViewById(R.id.ib_send).performClick();
        // The unsent message still gets a row, and its status icon is shown.
        MsgServer.waitFor(() -> MsgServer.row(page, "Де нові завдання?") != null);
        ImageView status = MsgServer.taskRow(page, "Де нові завдання?").findViewById(R.id.iv_chat_status);
        assertEquals(View.VISIBLE, status.getVisibility());

        setOnline(true);
        // Tapping the status icon resends. The test then waits for the entry's status to become
        // PAID.
        status.performClick();
        MsgServer.waitFor(() -> ChatEntry.Status.PAID == MsgServer.entry(page, "Де нові завдання?").getStatus());
        assertEquals(ChatEntry.Status.PAID, MsgServer.entry(page, "Де нові завдання?").getStatus());

        setOnline(false);
        // Reloaded offline, the list still holds the sent message but no longer the task "Скільки
        // упаковок". taskRow fails the test if the message row is missing.
        reload(page);
        MsgServer.taskRow(page, "Де нові завдання?");
        assertEquals(null, MsgServer.row(page, "Скільки упаковок"));
    }

    /**
     * Checks that two entries of one task collapse into one row with a "show earlier" link, and
     * that Show_my_tasks set to "yes" hides the user's own message.
     */
    @Test
    public void showMyTasksFiltersOwnMessagesAndATaskIsGroupedUnderOneRow() throws Exception {
        MessengerFragment page = server.openMessenger();
        page.getView().findViewById(R.id.ib_message).performClick();
        ((EditText) page.getView().findViewById(R.id.et_message)).setText("Моє питання");
        page.getView().findViewById(R.id.ib_send).performClick();
        // Waiting for PAID makes sure the message is on the server before task "101" is pushed and
        // the list reloaded.
        MsgServer.waitFor(() -> MsgServer.entry(page, "Моє питання").getStatus() == ChatEntry.Status.PAID);
        server.server.pushTask(MsgServer.PHONE, "101");

        reload(page);
        MsgServer.taskRow(page, "Моє питання");
        int rows = 0;
        RecyclerView rv = MsgServer.rows(page);
        // Counts laid-out children only. This works because rows() lays the list out 20000 px
        // tall, so every row of this short list is a child.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_chat_text)).getText().toString().contains("Скільки упаковок")) rows++;
        assertEquals(1, rows);
        View earlier = MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.tv_show_earlier);
        assertEquals(View.VISIBLE, earlier.getVisibility());
        earlier.performClick();
        // After the tap, the data of this server gives 8 items in all.
        MsgServer.waitFor(() -> MsgServer.rows(page).getAdapter().getItemCount() == 8);
        assertEquals(8, MsgServer.rows(page).getAdapter().getItemCount());

        // With "yes" stored, the reload drops the user's own message but keeps the task row.
        SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks", "yes");
        reload(page);
        assertEquals(null, MsgServer.row(page, "Моє питання"));
        MsgServer.taskRow(page, "Скільки упаковок");
    }

    /**
     * Covers a refused numeric answer and a two-value task that the server repeats with new text.
     */
    @Test
    public void aRefusedAnswerShowsTheCommentAndAFailedSentAnswerAndARepeatedTaskStaysOpenWithItsNewText() throws Exception {
        MessengerFragment page = server.openMessenger();
        // "багато" is not a number, so the toast asks for one. The answer still appears among the
        // sent answers, with its error icon.
        View row = MsgServer.taskRow(page, "Скільки упаковок");
        ((EditText) row.findViewById(R.id.et_task_value)).setText("багато");
        row.findViewById(R.id.btn_task).performClick();
        MsgServer.waitFor(() -> "Введіть число".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Введіть число", ShadowToast.getTextOfLatestToast());
        MsgServer.waitFor(() -> MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.rv_sent_answers).getVisibility() == View.VISIBLE);
        RecyclerView sent = MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.rv_sent_answers);
        // The nested list is measured and laid out by hand so its first child exists. measure(0,
        // 0) passes UNSPECIFIED specs of size 0.
        sent.measure(0, 0);
        sent.layout(0, 0, 400, 100);
        assertEquals(View.VISIBLE, sent.getChildAt(0).findViewById(R.id.iv_sent_error).getVisibility());

        // Answering both values makes the server send the task again as "Назвіть ціну ще одного
        // товару". That row stays open with its button enabled and shows the answers already sent.
        row = MsgServer.taskRow(page, "Назвіть ціну двох товарів");
        ((EditText) row.findViewById(R.id.et_task_value)).setText("Кава");
        ((EditText) row.findViewById(R.id.et_task_value2)).setText("120");
        row.findViewById(R.id.btn_task).performClick();
        MsgServer.waitFor(() -> MsgServer.row(page, "Назвіть ціну ще одного товару") != null);
        row = MsgServer.taskRow(page, "Назвіть ціну ще одного товару");
        assertTrue(row.findViewById(R.id.btn_task).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rv_sent_answers).getVisibility());
    }

    /** The scanner MessengerFragment started answers with a shop's QR code. */
    private static void scanShop(MessengerFragment page, String code) {
        ShadowActivity main = shadowOf(page.getActivity());
        // getNextStartedActivityForResult takes the pending request off the queue, so each started
        // scanner must be answered once, in the order the scans were started.
        Intent scan = main.getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanner.class.getName(), scan.getComponent().getClassName());
        // The code goes back as RESULT_OK with the "QR_VALUE" extra.
        main.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QR_VALUE", code));
    }

    /**
     * The trade-point task appears only after a check-in, and it is completed by scanning the
     * checked-in shop's code with a location known.
     */
    @Test
    public void checkInAtAShopThenATradePointTaskIsAnsweredWithTheShopCodeAndLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MessengerFragment page = server.openMessenger();
        assertEquals(null, MsgServer.row(page, "Перевірте наявність цінників"));

        page.getView().findViewById(R.id.ib_check_in).performClick();
        scanShop(page, "1001");
        MsgServer.waitFor(() -> MsgServer.row(page, "Перевірте наявність цінників") != null);
        // A successful check-in stores the scanned code under TP_ID.
        assertEquals("1001", SharedPreferencesHelper.getInstance().getStringValue("TP_ID"));
        reload(page);

        // The fix is given before the task is answered, so its answer has a location to carry.
        MsgServer.locate(page.getActivity(), 50.45, 30.52);
        // A task's shop scan given up, then a check-in scan: it checks in, and the task stays open.
        MsgServer.taskRow(page, "Перевірте наявність цінників").findViewById(R.id.btn_task).performClick();
        // The task's own scan is cancelled with RESULT_CANCELED and no data.
        shadowOf(page.getActivity()).receiveResult(shadowOf(page.getActivity()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // TP_ID is cleared so the next wait can see the check-in store it again.
        SharedPreferencesHelper.getInstance().putStringValue("TP_ID", "");
        page.getView().findViewById(R.id.ib_check_in).performClick();
        scanShop(page, "1001");
        MsgServer.waitFor(() -> "1001".equals(SharedPreferencesHelper.getInstance().getStringValue("TP_ID")));
        assertEquals("1001", SharedPreferencesHelper.getInstance().getStringValue("TP_ID"));

        // With the shop checked in and a location known, scanning the same code from the task
        // completes it.
        MsgServer.taskRow(page, "Перевірте наявність цінників").findViewById(R.id.btn_task).performClick();
        scanShop(page, "1001");
        MsgServer.waitFor(() -> !MsgServer.taskRow(page, "Перевірте наявність цінників").findViewById(R.id.btn_task).isEnabled());
        assertEquals(View.VISIBLE, MsgServer.taskRow(page, "Перевірте наявність цінників").findViewById(R.id.iv_check).getVisibility());
    }

    /**
     * A check-in signed with keys the server has not registered must leave TP_ID empty.
     */
    @Test
    public void aFailedCheckInKeepsNoShop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MessengerFragment page = server.openMessenger();
        // New keys the server has not seen: it refuses the signed check-in with 401.
        KeyStoreHelper.getInstance().generateKeys();
        page.getView().findViewById(R.id.ib_check_in).performClick();
        scanShop(page, "1001");
        // Waits the full 10 s unless TP_ID gets a value, giving a late reply time to store one.
        // The assertion then checks that it stayed empty.
        MsgServer.waitFor(() -> !SharedPreferencesHelper.getInstance().getStringValue("TP_ID").isEmpty());
        assertEquals("", SharedPreferencesHelper.getInstance().getStringValue("TP_ID"));
    }

    @Test
    public void aLocationBoundTaskWithTwoValuesWaitsForAFixThenSendsBoth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MessengerFragment page = server.openMessenger();
        // Marks the entry held by the page's view model as needing a location, so sending its
        // answer waits for a fix.
        MsgServer.entry(page, "Назвіть ціну двох товарів з полиці (по одному)").setRequireLocation(true);
        View row = MsgServer.taskRow(page, "Назвіть ціну двох товарів");
        ((EditText) row.findViewById(R.id.et_task_value)).setText("Кава");
        ((EditText) row.findViewById(R.id.et_task_value2)).setText("120");
        row.findViewById(R.id.btn_task).performClick();
        // Waits until a DialogWaitLocation is added under the page, that is, until the answer is
        // held for a location.
        MsgServer.added(page.getChildFragmentManager(), DialogWaitLocation.class);

        // The fix releases the held answer, after which the server repeats the task with its new
        // text.
        MsgServer.locate(page.getActivity(), 50.45, 30.52);
        MsgServer.waitFor(() -> MsgServer.row(page, "Назвіть ціну ще одного товару") != null);
        reload(page);
        // The reloaded entry carries the second value, "120", as answer2, so both values were
        // sent.
        assertEquals("120", MsgServer.entry(page, "Дякуємо! Назвіть ціну ще одного товару").getAnswer2());
    }

    @Test
    public void theLocationWaitOutlivesARecreatedScreenAndOnlyTheNewPageListens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MessengerFragment page = server.openMessenger();
        MsgServer.entry(page, "Скільки упаковок кави на полиці?").setRequireLocation(true);
        MsgServer.taskRow(page, "Скільки упаковок").findViewById(R.id.btn_task).performClick();
        MsgServer.added(page.getChildFragmentManager(), DialogWaitLocation.class);

        // The system makes the screen again with its dialog; the destroyed page stops listening.
        page.getActivity().recreate();
        // A condition that is already true makes waitFor just run the main looper once, which lets
        // the recreation finish.
        MsgServer.waitFor(() -> true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener remains registered, from the page of the new activity.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void theChatIsFilteredOfflineAndBeforeAnyList() throws Exception {
        // Offline before any view model exists, so no load can reach the server.
        setOnline(false);
        MessengerViewModel chat = new MessengerViewModel(RuntimeEnvironment.getApplication());
        chat.getChatEntries();
        // Filtering by text and by id before any list has arrived must leave an empty list and
        // throw nothing.
        chat.filterTasks("нові");
        chat.filterTasksByID(101);
        assertEquals(0, chat.getChatEntries().getValue().size());

        ChatEntry mine = new ChatEntry();
        mine.setEntryId("1");
        mine.setText("Де нові завдання?");
        // The entry added through one view model is later read back through a second one, so it
        // must be stored beyond the first.
        chat.addItem(mine, true);
        MessengerViewModel later = new MessengerViewModel(RuntimeEnvironment.getApplication());
        later.getChatEntries();
        // The load is retried on each poll of the condition until the second view model's list is
        // non-empty.
        MsgServer.waitFor(() -> {
            later.loadChatEntries(1000);
            return later.getChatEntries().getValue() != null && !later.getChatEntries().getValue().isEmpty();
        });
        later.filterTasks("нові");
        // The text filter keeps the stored message as the first entry.
        assertEquals("Де нові завдання?", later.getChatEntries().getValue().get(0).getText());
    }

    /**
     * A sent-answer holder reused for a text answer must not keep the bitmap of the photo bound to
     * it before.
     */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aSentAnswerRowReusedForATextAnswerKeepsItsTextIcon() throws Exception {
        // A raw type lets createViewHolder and bindViewHolder be called without naming the
        // adapter's holder class.
        RecyclerView.Adapter answers = new SentAnswesAdapter();
        ((SentAnswesAdapter) answers).setData(Arrays.asList(new SentAnswer("фото", null, 1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)),
                new SentAnswer("12", null, 1, null)));
        RecyclerView.ViewHolder row = answers.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 200, 200);
        // The same holder is bound first to the photo answer, then to the text answer "12", as
        // when a row is recycled.
        answers.bindViewHolder(row, 0);
        answers.bindViewHolder(row, 1);

        ImageView image = row.itemView.findViewById(R.id.iv_sent_image);
        // Waits up to 10 s in case the photo loads late. The assertion then checks that no bitmap
        // is left on the text answer's row.
        MsgServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
    }
}
