package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.repository.data.RequestMessagesHistoryPojo;
import com.galrotix.epicentrk.repository.data.RequestPaymentPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.RequestTransactionsPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.TransactionsFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The transactions page of the main screen (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    private LoggedIn app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
        SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", 0);
    }

    @After
    public void tearDown() {
        app.close();
    }

    private void pay(int partnerId, int amount) {
        RequestPaymentPojo payment = new RequestPaymentPojo("reg_payment", LoggedIn.PHONE, partnerId, amount, LoggedIn.PHONE, null);
        RequestSignatureManager.sign(payment);
        app.model.sendPaymentRequestInst(payment).toBlocking().single();
    }

    private RecyclerView openTransactions(int count) throws Exception {
        activity = app.startMain().get();
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        LoggedIn.await(() -> list.getAdapter().getItemCount() == count);
        LoggedIn.idle();
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentsShowExpandAndReloadOnPull() throws Exception {
        pay(9, 50);
        RecyclerView list = openTransactions(1);
        assertEquals("Fishka", text(list, 0, R.id.head_retail));
        assertEquals("-50.00", text(list, 0, R.id.text_pay_amount_data));

        View card = list.findViewHolderForAdapterPosition(0).itemView;
        View details = card.findViewById(R.id.expandableView);
        card.performClick();
        LoggedIn.idle();
        assertEquals(View.VISIBLE, details.getVisibility());
        card.performClick();
        LoggedIn.await(() -> details.getVisibility() == View.GONE);

        pay(1, 20);
        SwipeRefreshLayout pull = activity.findViewById(R.id.srl_transactions);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        LoggedIn.await(() -> list.getAdapter().getItemCount() == 2);
        LoggedIn.idle();
        assertEquals("Kyivstar", text(list, 0, R.id.head_retail));
    }

    @Test
    public void amountsShowSignedHundredthsOrTheStatus() throws Exception {
        RecyclerView list = openTransactions(0);
        List<HistoryDetail> rows = new Gson().fromJson("[{amount:12345},{amount:-5},{amount:123456},{amount:-12345},"
                + "{amount:0,taskStatus:'PAID'}]", new TypeToken<List<HistoryDetail>>() {}.getType());
        TransactionsFragment page = (TransactionsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TransactionsFragment).findFirst().get();
        page.setTransactionsList(rows);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            shown[i] = text(list, i, R.id.text_pay_amount_data);
        }
        assertEquals("+123.45|-0.05|+1234|-123|Оплачено", String.join("|", shown));
    }

    @Test
    public void photoIsAddedToAnAnswerWithSeveralPhotos() throws Exception {
        // Answer the seeded photo task 102 with two photos, as the messenger sends them.
        String end = ChatEntry.SDF.format(new Date());
        RequestMessagesHistoryPojo history = new RequestMessagesHistoryPojo(LoggedIn.PHONE, "2020-01-01 00:00:00", end, 100, null);
        RequestSignatureManager.sign(history);
        String codec = null;
        for (JsonElement m : app.model.sendMessagesHistoryRequest(history).toBlocking().single().body()
                .getAsJsonObject().getAsJsonArray("MESSAGES")) {
            if (m.getAsJsonObject().has("TASK") && "102".equals(m.getAsJsonObject().getAsJsonObject("TASK").get("TASK_ID").getAsString())) {
                String url = m.getAsJsonObject().get("BUTTON_URL").getAsString();
                codec = url.substring(url.indexOf("id=") + 3);
            }
        }
        File shot = new File(app.context.getCacheDir(), "shot.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        Map<String, RequestBody> fields = new HashMap<>();
        fields.put("user_id", RequestBody.create(MediaType.parse("multipart/form-data"), LoggedIn.PHONE));
        fields.put("id", RequestBody.create(MediaType.parse("multipart/form-data"), codec));
        MultipartBody.Part[] files = new MultipartBody.Part[2];
        for (int i = 0; i < 2; i++) {
            files[i] = MultipartBody.Part.createFormData("file", "shot.jpg", RequestBody.create(MediaType.parse("image/*"), shot));
        }
        app.model.sendPhotoTask(fields, files).toBlocking().single();

        RecyclerView list = openTransactions(1);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        GridLayout photos = card.findViewById(R.id.gl_image_con);
        assertEquals(3, photos.getChildCount());

        shadowOf((android.app.Application) app.context).grantPermissions(Manifest.permission.CAMERA);
        card.findViewById(R.id.iv_add_photo).performClick();
        // Permission requests made earlier by other pages come first.
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(activity).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The camera app writes its picture to the file behind EXTRA_OUTPUT.
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.context.getExternalCacheDir(), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        LoggedIn.await(() -> ((GridLayout) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gl_image_con)).getChildCount() == 4);
        // The upload went out as EDIT of that answer: the server lists three photos with it now.
        RequestTransactionsPojo load = new RequestTransactionsPojo("reg_partner", LoggedIn.PHONE, null, "01/03/2020",
                new java.text.SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        RequestSignatureManager.sign(load);
        String answer2 = app.model.sendTransactionListRequest(load).toBlocking().single().body().getAsJsonObject()
                .getAsJsonArray("userPayments").get(0).getAsJsonObject().get("answer2").getAsString();
        assertEquals(3, answer2.split("###").length);
    }
}
