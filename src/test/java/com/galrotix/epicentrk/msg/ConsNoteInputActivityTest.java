/*
 * Exercises ConsNoteInputActivity. The note number and item rows are either typed in or filled
 * from a scan result, and confirming must return RESULT_OK with the note as JSON under QR_VALUE,
 * which the tests read back as NodeData. The list always ends with an add row, and that row is not
 * counted as an item.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.NodeData;
import com.galrotix.epicentrk.view.activity.ConsNoteInputActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: the consignment note screen as the attach sheet starts it. */
@RunWith(RobolectricTestRunner.class)
public class ConsNoteInputActivityTest {

    /**
     * Drains the main looper, then measures and lays out the list at exactly 480×2000. Without a
     * layout pass, findViewHolderForAdapterPosition returns null. The helper is called again after
     * each edit, so rows added in the meantime get bound.
     */
    private static View row(ConsNoteInputActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_order_items_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void typedNoteComesBackAsQrValueJson() {
        // The task id is passed as the string "105" under EXTRA_TASK_ID.
        ConsNoteInputActivity activity = Robolectric.buildActivity(ConsNoteInputActivity.class,
                new Intent().putExtra("EXTRA_TASK_ID", "105")).setup().get();
        ((EditText) activity.findViewById(R.id.et_item_number)).setText("N-17");
        ((EditText) row(activity, 0).findViewById(R.id.et_article)).setText("A-1");
        ((EditText) row(activity, 0).findViewById(R.id.et_count)).setText("3");
        // Row 1 starts as the add row. After the click the test types into row 1, so that row now
        // holds an item and a new add row follows it.
        row(activity, 1).findViewById(R.id.btn_add_item).performClick();
        ((EditText) row(activity, 1).findViewById(R.id.et_article)).setText("B-2");
        ((EditText) row(activity, 1).findViewById(R.id.et_count)).setText("5");

        activity.findViewById(R.id.btn_confirm_order).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        NodeData node = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("QR_VALUE"), NodeData.class);
        assertEquals("N-17", node.getNumber());
        // The expected text follows the typed order: A-1 with 3, then B-2 with 5.
        assertEquals("[Артикул: A-1, кількість: 3, Артикул: B-2, кількість: 5]", node.getNoteItems().toString());
    }

    @Test
    public void scannedNoteReplacesTheRowsAndKeepsTheAddRow() {
        ConsNoteInputActivity activity = Robolectric.buildActivity(ConsNoteInputActivity.class).setup().get();
        String scanned = "{\"number\":\"77\",\"noteItems\":[{\"article\":\"C-9\",\"count\":\"2\"}]}";
        activity.findViewById(R.id.btn_scan_order).performClick();
        // The scanner is never run. Its started intent is taken, and a result carrying the scanned
        // JSON under SN_VALUE is fed back for it.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SN_VALUE", scanned));

        assertEquals("77", ((EditText) activity.findViewById(R.id.et_item_number)).getText().toString());
        assertEquals("C-9", ((EditText) row(activity, 0).findViewById(R.id.et_article)).getText().toString());
        // After the scan fills row 0, position 1 is still the add row with its button visible.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.btn_add_item).getVisibility());
        activity.findViewById(R.id.btn_confirm_order).performClick();
        NodeData node = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("QR_VALUE"), NodeData.class);
        // One item from the scan and no more, so the add row is not sent as an item.
        assertEquals(1, node.getNoteItems().size());
    }
}
