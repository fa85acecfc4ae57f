/*
 * Answers messenger tasks with scanned product codes, camera and gallery photos and a receipt
 * scan, then checks what the server recorded. Each test opens the page through MsgServer with a
 * registered user and drives the attach sheet with MsgServer.tap. It hands the started activity's
 * result back through the activity's shadow, and for photo tasks it reads the stored answers with
 * a signed detail request in answered. picture() writes a PNG and sets the "camera.frames" system
 * property to its path for the camera screen run by shoot. tearDown clears that property and
 * resets the Rx main-thread hook that one test installs.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.MessageDetailFromApi;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestMessengerDetailsPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseMessagesDetailsPojo;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.view.activity.OcrCaptureActivity;
import com.galrotix.epicentrk.view.activity.PepsellCameraActivity;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.widget.DialogCheckTaskResult;
import com.galrotix.epicentrk.widget.DialogMakePhotos;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Issue 9: checking a product against the tasks (J14) and photo tasks answered from the camera (J8) or a receipt scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskAnswersTest {
    /**
     * Holds the picture file for one test and is deleted after it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MsgServer server;

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
        // Granted for all tests, as most of them start a camera or scanner activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("camera.frames");
        // Without these resets, the delayed main-thread scheduler of the product-scan test would
        // carry into later tests. AndroidSchedulers.reset drops its cached scheduler so that the
        // reset plugins are read again.
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    /**
     * Scans a code through the scan-text button and the sheet's QR button, returns the text the
     * result dialog shows, and closes the dialog.
     */
    private String check(MessengerFragment page, String code) throws Exception {
        page.getView().findViewById(R.id.ib_scan_text).performClick();
        ShadowActivity.IntentForResult scan = MsgServer.tap(page, R.id.bt_scan_qr);
        assertEquals(CameraXLivePreviewActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(page.getActivity()).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QR_VALUE", code));
        DialogCheckTaskResult dialog = MsgServer.added(page.getChildFragmentManager(), DialogCheckTaskResult.class);
        TextView text = dialog.getDialog().findViewById(R.id.et_check_task_text);
        // Uses idleFor instead of waitFor: each round moves the looper clock 50 ms ahead, so tasks
        // posted with a delay, like the 100 ms hook below, get run, while idle() runs only what is
        // already due.
        for (long end = System.currentTimeMillis() + 10000; text.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        String shown = text.getText().toString();
        dialog.getDialog().findViewById(R.id.btn_check_ok).performClick();
        // Waiting for the dismissal lets the next check open a new dialog, which added() can then
        // find.
        MsgServer.waitFor(() -> !dialog.isAdded());
        return shown;
    }

    @Test
    public void aScannedProductShowsItsTaskModelOrThatItTakesNoPart() throws Exception {
        MessengerFragment page = server.openMessenger();
        // As on a device, the answer takes longer than the dialog takes to show (its text is set only while it shows).
        RxAndroidPlugins.getInstance().reset();
        // Every main-thread task is posted 100 ms late. Reset is called before registering because
        // a hook can be registered only once, and AndroidSchedulers.reset afterwards makes the new
        // hook take effect.
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.from(r -> new Handler(Looper.getMainLooper()).postDelayed(r, 100));
            }
        });
        AndroidSchedulers.reset();
        // A product taking part shows its model, description and reward, while a code outside the
        // task shows the no-participation text.
        assertEquals("Модель: TV-55Q80.\n Опис: Телевізор 55\".\n Винагорода: 150", check(page, "4820000000111"));
        assertEquals("Продукт не приймає участі в завданні.", check(page, "4820000000999"));
    }

    /** A picture file; the camera stand-in shows it as its frame. */
    private File picture() throws Exception {
        // A 60 by 40 solid blue bitmap. The quality of 100 has no effect for PNG, which is
        // lossless.
        Bitmap shelf = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        shelf.eraseColor(Color.BLUE);
        File frame = new File(dir.getRoot(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            shelf.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.frames", frame.getPath());
        return frame;
    }

    /** The in-app camera started for a result: takes and confirms its picture, and hands the result back. */
    private static void shoot(MessengerFragment page, ShadowActivity.IntentForResult shot) throws InterruptedException {
        assertEquals(PepsellCameraActivity.class.getName(), shot.intent.getComponent().getClassName());
        // The camera activity is built from the very intent the page started and brought to
        // resumed.
        Activity camera = Robolectric.buildActivity(PepsellCameraActivity.class, shot.intent).setup().get();
        camera.findViewById(R.id.customCameraActivity_takePhoto).performClick();
        // The confirm button shows only once the picture is taken, which happens asynchronously.
        MsgServer.waitFor(() -> camera.findViewById(R.id.confirm_photo).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.confirm_photo).performClick();
        // The camera's result code and intent go back to the page as if the camera activity had
        // finished.
        shadowOf(page.getActivity()).receiveResult(shot.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Waits for the task row to be done, then reads the task's answers the way the answers screen asks for them. */
    private static List<MessageDetailFromApi> answered(MessengerFragment page, String text, String taskId) throws InterruptedException {
        MsgServer.waitFor(() -> !MsgServer.taskRow(page, text).findViewById(R.id.btn_task).isEnabled());
        assertFalse(MsgServer.taskRow(page, text).findViewById(R.id.btn_task).isEnabled());
        assertEquals(View.VISIBLE, MsgServer.taskRow(page, text).findViewById(R.id.iv_check).getVisibility());
        // Asks for the task's detail history from the epoch up to now, formatted with
        // ChatEntry.SDF, so all answers of the task so far fall in range.
        RequestMessengerDetailsPojo request = new RequestMessengerDetailsPojo("request_message_history_detail", MsgServer.PHONE,
                null, taskId, ChatEntry.SDF.format(new Date(0)), ChatEntry.SDF.format(new Date()));
        RequestSignatureManager.sign(request);
        // toBlocking().first() waits on the test thread for the reply, whose body is parsed as
        // ResponseMessagesDetailsPojo.
        return new Gson().fromJson(new Model().sendMessagesDetailRequest(request).toBlocking().first().body(),
                ResponseMessagesDetailsPojo.class).getMessages();
    }

    /** The messenger where the location is Greenwich, latitude 51.48 and longitude 0, which the photo answers carry. */
    private MessengerFragment atGreenwich() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MessengerFragment page = server.openMessenger();
        // The fix is given right after opening, before any photo task is answered.
        MsgServer.locate(page.getActivity(), 51.48, 0);
        return page;
    }

    /**
     * Takes one picture with the in-app camera and expects the task's first answer to name an
     * uploaded .jpg.
     */
    @Test
    public void aPhotoTaskIsAnsweredWithTheCamerasPicture() throws Exception {
        picture();
        MessengerFragment page = atGreenwich();
        MsgServer.taskRow(page, "Сфотографуйте вітрину").findViewById(R.id.btn_task).performClick();
        shoot(page, MsgServer.tap(page, R.id.bt_camera));

        assertTrue(answered(page, "Сфотографуйте вітрину", "102").get(0).getAnswer2().endsWith(".jpg"));
    }

    @Test
    public void aPhotoTaskIsAnsweredFromTheGallery() throws Exception {
        MessengerFragment page = server.openMessenger();
        // A picture from a provider that gives no file path (no DATA column), as the app's own FileProvider.
        File picked = new File(page.getActivity().getExternalCacheDir(), "picked.jpg");
        // The PNG written by picture() is copied into the activity's external cache, where
        // ProjectFileUtils.getFileUri can give a content URI for it.
        java.nio.file.Files.copy(picture().toPath(), picked.toPath());
        MsgServer.taskRow(page, "Сфотографуйте вітрину").findViewById(R.id.btn_task).performClick();
        ShadowActivity.IntentForResult pick = MsgServer.tap(page, R.id.bt_gallery);
        // The gallery result carries only that URI, with no file path.
        shadowOf(page.getActivity()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ProjectFileUtils.getFileUri(picked)));

        assertTrue(answered(page, "Сфотографуйте вітрину", "102").get(0).getAnswer2().endsWith(".jpg"));
    }

    /**
     * Two pictures taken through DialogMakePhotos must arrive as one answer holding both.
     */
    @Test
    public void twoPhotosForOneTaskBothReachTheServer() throws Exception {
        picture();
        MessengerFragment page = atGreenwich();
        MsgServer.taskRow(page, "Сфотографуйте вітрину").findViewById(R.id.btn_task).performClick();
        // The multi-photo button opens DialogMakePhotos rather than starting an activity, so tap's
        // return value is not used.
        MsgServer.tap(page, R.id.bt_multi_camera);
        DialogMakePhotos photos = MsgServer.added(page.getChildFragmentManager(), DialogMakePhotos.class);
        // Each round taps add-photo, which starts the camera, then answers it with shoot, and
        // idles so the dialog takes the photo in before the next.
        for (int i = 0; i < 2; i++) {
            photos.getDialog().findViewById(R.id.iv_add_photo).performClick();
            shoot(page, shadowOf(page.getActivity()).getNextStartedActivityForResult());
            shadowOf(Looper.getMainLooper()).idle();
        }
        photos.getDialog().findViewById(R.id.btn_ok).performClick();

        // The two file names are joined by "###" in answer2, so splitting gives 2.
        assertEquals(2, answered(page, "Сфотографуйте вітрину", "102").get(0).getAnswer2().split("###").length);
    }

    @Test
    public void aReceiptAnswerKeepsItsTextWithItsPhoto() throws Exception {
        // Task "107" is pushed before the page opens, so it is in the first list.
        server.server.pushTask(MsgServer.PHONE, "107");
        MessengerFragment page = server.openMessenger();
        MsgServer.taskRow(page, "сфотографуйте чек").findViewById(R.id.btn_task).performClick();
        ShadowActivity.IntentForResult scan = MsgServer.tap(page, R.id.bt_scan_cheque);
        assertEquals(OcrCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // What the receipt scan returns (OcrCaptureTest reads one): the recognised text and the photo.
        shadowOf(page.getActivity()).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SN_VALUE", "Зіскановано чек: KIVI 12X345YZ").putExtra("SCANNED_VALUE", picture()));

        // The recognised text ends up in answer and the photo's file name in answer2.
        MessageDetailFromApi answer = answered(page, "сфотографуйте чек", "107").get(0);
        assertTrue(answer.getAnswer2().endsWith(".jpg"));
        assertEquals("Зіскановано чек: KIVI 12X345YZ", answer.getAnswer());
    }
}
