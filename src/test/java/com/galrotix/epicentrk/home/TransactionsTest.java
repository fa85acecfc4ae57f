/*
 * Checks the transactions page, page 1 of MainActivity's ViewPager, against the StubServer of a
 * LoggedIn session: answers and payments are made through app.model before or while the page is
 * open, and the cards are read from the RecyclerView or bound by hand. picture writes a 40x20 JPEG
 * into the TemporaryFolder, with an optional EXIF orientation. answer uploads such files as a
 * task's multipart answer and returns the task's codec, and storedAnswer2 reads back what the
 * server stored for that codec. Native graphics mode gives real bitmaps, so decoded sizes can be
 * compared. The local await moves the main looper forward in 20 ms steps while waiting, so that
 * rows get laid out.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.repository.data.RequestPaymentPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.RequestTransactionsPojo;
import com.galrotix.epicentrk.tools.DownloadImageTask;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.activity.OpenImageActivity;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.TransactionsFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubs.camera.CameraFrames;

/** The transactions page (main screen page 1): cards, pull to refresh, a photo added to an answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionsTest {
    /**
     * A fresh folder per test for the generated JPEGs, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private LoggedIn app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
    }

    @After
    public void tearDown() {
        app.close();
        // camera.frames is a JVM-wide system property, so it is cleared so the picture set by one
        // test is not picked up by the next.
        System.clearProperty("camera.frames");
    }

    @Test
    public void cardsShowPaymentsAndAnswersAndPullReloads() throws Exception {
        // Task 102 is answered with two photos and then paid; task 107 is answered with one photo
        // and left unpaid, which gives the two cards awaited below.
        String shelf = answer("102", picture("a", 0), picture("b", 0));
        app.server.payTask(LoggedIn.PHONE, "102");
        answer("107", picture("c", 0));
        MainActivity activity = app.startMain().get();
        RecyclerView list = transactions(activity);
        // card() is null until its row is laid out, so the wait needs both the count and a bound
        // second row.
        await(() -> list.getAdapter().getItemCount() == 2 && card(list, 1) != null);

        // Newest first: the receipt photo under review, then the paid shelf photos.
        View receipt = card(list, 0);
        // The unpaid answer shows its status text where a paid one shows an amount.
        assertEquals("На перевірці", text(receipt, R.id.text_pay_amount_data));
        ImageView large = receipt.findViewById(R.id.iv_user_photo);
        // A single photo is shown in the large image view.
        assertEquals(View.VISIBLE, large.getVisibility());
        await(() -> large.getDrawable() != null);

        View paid = card(list, 1);
        assertEquals("OKKO", text(paid, R.id.head_retail));
        assertEquals(shelf, text(paid, R.id.head_textview));
        // The reward shows signed, with two decimals: 1000 hundredths gives "+10.00".
        assertEquals("+10.00", text(paid, R.id.text_pay_amount_data));
        assertEquals("Сфотографуйте вітрину з товаром", text(paid, R.id.expanded_textview));
        assertEquals("Відповідь: shelf", text(paid, R.id.tv_user_answer));
        View more = paid.findViewById(R.id.expandableView);
        // Each click toggles the expandable part. Idling for 1 second lets its animation finish
        // before the visibility is read.
        paid.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, more.getVisibility());
        paid.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, more.getVisibility());

        // A payment made meanwhile shows after a pull.
        RequestPaymentPojo pay = new RequestPaymentPojo("reg_payment", LoggedIn.PHONE, 1, 5, LoggedIn.PHONE, null);
        RequestSignatureManager.sign(pay);
        assertTrue(app.model.sendPaymentRequestInst(pay).toBlocking().single().isSuccessful());
        // The pull calls the page's refresh listener directly, because no spinner animation runs
        // here.
        pull(activity.findViewById(R.id.srl_transactions));
        await(() -> list.getAdapter().getItemCount() == 3 && card(list, 2) != null);
        assertEquals("Kyivstar", text(card(list, 0), R.id.head_retail));
        assertEquals("-5.00", text(card(list, 0), R.id.text_pay_amount_data));
        // Two photos: two thumbnails before the add button; a tap opens the picture full screen.
        ViewGroup grid = card(list, 2).findViewById(R.id.gl_image_con);
        // The two thumbnails and the add button make three children.
        assertEquals(3, grid.getChildCount());
        ImageView thumb = (ImageView) grid.getChildAt(0);
        // The tap waits until the thumbnail holds a decoded bitmap, since the image has to be
        // loaded before it can open.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        // Last: the scene transition to the picture holds the page's layout until the page returns.
        thumb.performClick();
        // The started intent is replayed into a real OpenImageActivity, whose full-size view must
        // end up with a drawable.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenImageActivity.class.getName(), open.getComponent().getClassName());
        Activity image = Robolectric.buildActivity(OpenImageActivity.class, open).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.iv_full_image)).getDrawable());
    }

    @Test
    public void photoAddedToAnAnswerIsUploadedUprightAndShown() throws Exception {
        // The card starts with two photos, so the new photo becomes the third entry.
        String codec = answer("102", picture("a", 0), picture("b", 0));
        // The camera holds a 40x20 picture taken sideways (EXIF: rotate 90).
        System.setProperty("camera.frames", picture("sideways", ExifInterface.ORIENTATION_ROTATE_90).getPath());
        // With CAMERA granted beforehand, the add-photo tap goes straight to the camera intent.
        shadowOf((Application) app.context).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = app.startMain().get();
        RecyclerView list = transactions(activity);
        await(() -> list.getAdapter().getItemCount() == 1 && card(list, 0) != null);

        card(list, 0).findViewById(R.id.iv_add_photo).performClick();
        // The system camera app: it writes its picture to EXTRA_OUTPUT (a file of the app's
        // FileProvider, in the external cache) and answers OK.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galrotix.epicentrk.my.package.name.provider", output.getAuthority());
        // The file is named by the URI's last segment and put in the activity's external cache
        // dir. CameraFrames.jpeg supplies the bytes of the picture set above.
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), output.getLastPathSegment()))) {
            out.write(CameraFrames.jpeg(CameraFrames.files().get(0)));
        }
        // RESULT_OK comes with no data intent, because the picture was already written to
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Four children, one more than before: the new thumbnail has been added to the card.
        await(() -> ((ViewGroup) card(list, 0).findViewById(R.id.gl_image_con)).getChildCount() == 4);
        // The server keeps answer2 as URLs joined by "###": three parts, with the new photo last.
        String[] stored = storedAnswer2(codec).split("###");
        assertEquals(3, stored.length);
        Bitmap upright;
        try (InputStream in = new URL(stored[2]).openStream()) {
            upright = BitmapFactory.decodeStream(in);
        }
        // A 40x20 picture tagged rotate-90 has to arrive 20 wide and 40 high, so the uploaded
        // pixels were turned rather than left with the tag.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void amountsShowSignedHundredthsOrWholeUnitsOrTheStatus() throws Exception {
        RecyclerView list = transactions(app.startMain().get());
        // Pairs read index by index: 12345 gives "+123.45", 5 gives "+0.05", -1234 gives "-12.34",
        // while -12345 shows "-123" and 123456 shows "+1234" without hundredths, and 0 shows the
        // status text.
        int[] amounts = {12345, 5, -1234, -12345, 123456, 0};
        String[] shown = {"+123.45", "+0.05", "-12.34", "-123", "+1234", "Оплачено"};
        StringBuilder json = new StringBuilder("[");
        // Every item carries taskStatus PAID, which is the status shown for the zero amount.
        for (int amount : amounts) json.append("{\"amount\":").append(amount).append(",\"taskStatus\":\"PAID\"},");
        List<HistoryDetail> items = new Gson().fromJson(json.append("]").toString(),
                new TypeToken<List<HistoryDetail>>() { }.getType());
        ((TransactionsFragment) FragmentManager.findFragment(list)).setTransactionsList(items);
        // The fragment's list is replaced with these items, with no server involved; each position
        // then gets a fresh holder of view type 0, bound without any layout pass.
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < amounts.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(shown[i], text(holder.itemView, R.id.text_pay_amount_data));
        }
    }

    @Test
    public void photosNotYetLoadedOpenNothingAndStayWithTheirOwnCard() throws Exception {
        MainActivity activity = app.startMain().get();
        RecyclerView list = transactions(activity);
        String url = ApiModule.getUrl();
        // Three cards: one answer2 with two photos joined by "###", one img/ photo, and a file/
        // path that cannot be had.
        List<HistoryDetail> items = new Gson().fromJson("[{\"answer2\":\"" + url + "/img/a1.jpg###" + url + "/img/a2.jpg\"},"
                + "{\"answer2\":\"" + url + "/img/b.jpg\"},{\"answer2\":\"" + url + "/file/gone.jpg\"}]",
                new TypeToken<List<HistoryDetail>>() { }.getType());
        ((TransactionsFragment) FragmentManager.findFragment(list)).setTransactionsList(items);
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // The first thumbnail is tapped before any picture has come. Earlier starts are cleared
        // first, so a null next start can only come from that tap.
        adapter.bindViewHolder(holder, 0);
        // A thumbnail tapped before its picture came opens nothing.
        shadowOf(activity).clearNextStartedActivities();
        ((ViewGroup) holder.itemView.findViewById(R.id.gl_image_con)).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reused for a card whose photo cannot be had while the last card's photo still loads: it
        // shows no photo, not the last card's.
        adapter.bindViewHolder(holder, 1);
        // The holder is reused at once for card 2, whose photo fails, while card 1's download is
        // still running. The sleep and idle give that download time to end, and its picture must
        // not land on the reused view.
        adapter.bindViewHolder(holder, 2);
        Thread.sleep(2000);
        LoggedIn.idle();
        assertNull(((ImageView) holder.itemView.findViewById(R.id.iv_user_photo)).getDrawable());
    }

    @Test
    public void aPictureThatFailedToLoadIsFetchedAgainLater() throws Exception {
        // Nothing was uploaded as file/shelf.png (404); img/ serves a picture under the same name.
        ImageView failed = new ImageView(app.context), shown = new ImageView(app.context);
        // The first task asks for a file/ path the server answers with 404, and the test waits for
        // it to finish so the two downloads don't overlap. A later task for the same file name
        // under img/ must still load its picture.
        DownloadImageTask first = new DownloadImageTask(failed);
        first.execute(app.server.baseUrl() + "file/shelf.png");
        await(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        new DownloadImageTask(shown).execute(app.server.baseUrl() + "img/shelf.png");
        await(() -> shown.getDrawable() != null);
    }

    /** Answers a photo task as the messenger does (the multipart form of sendPhotoTask); returns its codec. */
    private String answer(String taskId, File... photos) throws Exception {
        // The codec is the text after "id=" in the task's BUTTON_URL; the server files the answer
        // under it.
        String url = app.server.pushTask(LoggedIn.PHONE, taskId).data.get("BUTTON_URL");
        String codec = url.substring(url.indexOf("id=") + 3);
        Map<String, RequestBody> form = new HashMap<>();
        // Each text field is sent as its own multipart part: user_id is the phone, id is the codec
        // and value is the typed answer "shelf".
        form.put("user_id", RequestBody.create(MediaType.parse("multipart/form-data"), LoggedIn.PHONE));
        form.put("id", RequestBody.create(MediaType.parse("multipart/form-data"), codec));
        form.put("value", RequestBody.create(MediaType.parse("multipart/form-data"), "shelf"));
        MultipartBody.Part[] files = new MultipartBody.Part[photos.length];
        for (int i = 0; i < photos.length; i++) {
            // Every photo goes under the same part name "file", each with its own file name.
            files[i] = MultipartBody.Part.createFormData("file", photos[i].getName(),
                    RequestBody.create(MediaType.parse("image/*"), photos[i]));
        }
        // Blocks until the server replies and fails the test on an unsuccessful response.
        assertTrue(app.model.sendPhotoTask(form, files).toBlocking().single().isSuccessful());
        return codec;
    }

    private String storedAnswer2(String codec) {
        // Without dates: the whole history.
        RequestTransactionsPojo request = new RequestTransactionsPojo("reg_partner", LoggedIn.PHONE, null);
        // The history request must be signed before it is sent, like the payment above.
        RequestSignatureManager.sign(request);
        JsonObject reply = app.model.sendTransactionListRequest(request).toBlocking().single().body().getAsJsonObject();
        // The userPayments array of the reply is searched for the codec; when none matches, the
        // AssertionError below fails the test.
        for (HistoryDetail h : new Gson().fromJson(reply.get("userPayments"), HistoryDetail[].class)) {
            if (codec.equals(h.getCodecID())) return h.getAnswer2();
        }
        throw new AssertionError("no transaction " + codec);
    }

    /** A 40x20 JPEG with the EXIF orientation given (0: none). */
    private File picture(String name, int orientation) throws Exception {
        // A solid blue 40x20 ARGB bitmap, compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(dir.getRoot(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Orientation 0 writes no EXIF data; any other value is stored as the orientation tag and
        // saved into the file in place.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Opens the transactions tab and returns its list. */
    private static RecyclerView transactions(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // Idling after selecting page 1 lets the pager create the fragment before the fragments
        // are searched.
        LoggedIn.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransactionsFragment) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no transactions page");
    }

    /** Waits as LoggedIn.await does, letting the screen draw its frames (layout) meanwhile. */
    private static void await(Callable<Boolean> condition) throws Exception {
        LoggedIn.await(() -> {
            // Every check first moves the main looper forward 20 ms, so that layout passes and
            // posted work run between the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    private static View card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // card passes that null on.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The end of a pull: the spinner animation then calls the listener the page set. Robolectric
     * runs no view animations, so the listener is called as that animation's end would.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reflection reaches the private listener that the page registered; if the field were
        // renamed, getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
