/*
 * Opens CreateOrderActivity for task 105, with the items served by a MsgServer. It changes counts
 * with the plus and minus buttons and checks the JSON array the activity returns under ORDER_RES.
 * Confirming before the items have loaded must still return RESULT_OK, with an empty array.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.activity.CreateOrderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: the order screen as MessengerFragment.showOrderActivity starts it for the ORDER task 105. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {
    private MsgServer server;

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheTaskItemsAndReturnsTheChangedCounts() throws Exception {
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class,
                new Intent().putExtra("TASK_ID", 105)).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_order_items_list);
        // Items arrive asynchronously from the server, so the test waits until the adapter holds
        // both.
        MsgServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(2, rv.getAdapter().getItemCount());

        View row = row(rv, "A-200");
        row.findViewById(R.id.cv_item_plus).performClick();
        // The row is looked up again because row() lays the list out afresh, and the earlier view
        // may no longer be the one showing A-200.
        row(rv, "A-200").findViewById(R.id.cv_item_plus).performClick();
        // After two pluses on A-200 and one minus on A-100, only A-200 comes back, with count 2.0.
        // So the minus leaves nothing of A-100 in the result.
        row(rv, "A-100").findViewById(R.id.cv_item_minus).performClick();
        activity.findViewById(R.id.btn_confirm_create_order).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonArray order = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("ORDER_RES")).getAsJsonArray();
        assertEquals(1, order.size());
        JsonObject item = order.get(0).getAsJsonObject();
        assertEquals("A-200", item.get("article").getAsString());
        // A delta of 0 requires the count to be exactly 2.
        assertEquals(2.0, item.get("count").getAsDouble(), 0);
    }

    @Test
    public void confirmBeforeTheListHasLoadedReturnsNoItems() {
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class,
                new Intent().putExtra("TASK_ID", 105)).setup().get();
        // Clicked right after setup with no wait, so the list is still empty when the order is
        // confirmed.
        activity.findViewById(R.id.btn_confirm_create_order).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[]", shadowOf(activity).getResultIntent().getStringExtra("ORDER_RES"));
    }

    /**
     * Finds a row by the article text shown in it. The list is laid out 3000 px tall so every
     * loaded row is an attached child, and the helper throws an AssertionError if no row matches.
     */
    private static View row(RecyclerView rv, String article) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (article.equals(((TextView) child.findViewById(R.id.tv_order_item_article)).getText().toString())) return child;
        }
        throw new AssertionError("no row " + article);
    }
}
