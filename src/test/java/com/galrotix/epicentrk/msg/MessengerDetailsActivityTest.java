/*
 * Reads seven days of message history from the MsgServer through Model and checks that a request
 * with no limit returns the same count. It picks the message for task 101 and answers it with
 * "12". It then builds a ChatEntry from that message and opens MessengerDetailsActivity with it as
 * ROOT_ENTRY. The list must show the task row at position 0 and one answer row with the answer
 * text and its status.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.MessageFromApi;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestMessagesHistoryPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseMessagesHistoryPojo;
import com.galrotix.epicentrk.view.activity.MessengerDetailsActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** J15: a task's answers screen, started with the task row's entry as ROOT_ENTRY. */
@RunWith(RobolectricTestRunner.class)
public class MessengerDetailsActivityTest {
    private MsgServer server;

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheAnswersGivenToTheTask() throws Exception {
        Model model = new Model();
        // 7 × 86400000 ms is seven days. The window runs from then until now, formatted with
        // ChatEntry.SDF, with a limit of 1000.
        RequestMessagesHistoryPojo history = new RequestMessagesHistoryPojo(MsgServer.PHONE,
                ChatEntry.SDF.format(new Date(System.currentTimeMillis() - 7 * 86400000L)), ChatEntry.SDF.format(new Date()), 1000, null);
        // Signed after every field is set and before the request is sent.
        RequestSignatureManager.sign(history);
        ResponseMessagesHistoryPojo messages = new Gson().fromJson(
                model.sendMessagesHistoryRequest(history).toBlocking().first().body(), ResponseMessagesHistoryPojo.class);
        // Without a limit the request takes 1000 and is signed the same way.
        RequestMessagesHistoryPojo noLimit = new RequestMessagesHistoryPojo(MsgServer.PHONE, history.getStart(), history.getFinish(), null);
        RequestSignatureManager.sign(noLimit);
        // Equal sizes show that the unlimited request returns the same messages as the one with
        // limit 1000.
        assertEquals(messages.getMessages().size(), new Gson().fromJson(model.sendMessagesHistoryRequest(noLimit).toBlocking().first().body(),
                ResponseMessagesHistoryPojo.class).getMessages().size());
        MessageFromApi task = null;
        // Keeps the last message for task 101. If there is none, task stays null and getLink fails
        // with a NullPointerException.
        for (MessageFromApi m : messages.getMessages())
            if (m.getTask() != null && "101".equals(m.getTask().getTaskId())) task = m;
        String link = task.getLink();
        // Sends "12" as the answer, with the id cut from the link in the same way as the other
        // push tests.
        model.sendTaskRequest(link.substring(link.indexOf("id") + 3), "12", null, null, null, MsgServer.PHONE).toBlocking().first();

        ChatEntry root = new ChatEntry();
        root.setFromUserId(task.getFromUserId());
        root.setTaskId("101");
        root.setType(task.getTask().getType());
        root.setCoast(task.getTask().getCoast());
        root.setText(task.getText());
        root.setQuestions("Кількість упаковок###");
        MessengerDetailsActivity activity = Robolectric.buildActivity(MessengerDetailsActivity.class,
                new Intent().putExtra("ROOT_ENTRY", root)).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_inner_answers);
        // Two items are expected: the task row and the single answer given above.
        MsgServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // A layout pass at exactly 480×4000 so both positions have bound view holders.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        View answer = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_detail_view).getVisibility());
        assertTrue(((TextView) answer.findViewById(R.id.tv_inner_answer1)).getText().toString().contains("12"));
        // The status label shown for the answer must match this text exactly.
        assertEquals("Принято", ((TextView) answer.findViewById(R.id.btn_inner_task_status)).getText().toString());
        assertEquals("101", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_task_id)).getText().toString());
    }
}
