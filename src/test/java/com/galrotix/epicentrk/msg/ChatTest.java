/*
 * Drives the messenger screen under Robolectric against a MsgServer that setUp creates and
 * tearDown stops. One test writes a noisy PNG, points the camera.frames property at it, takes a
 * photo through PepsellCameraActivity and passes its result back. It then sends a message and
 * steps the main looper until that entry is PAID, recording whether the progress bar ever showed a
 * percentage. A second test filters the chat by text, then by an advert's task, then opens the
 * departments dialog. A third shows that ProgressRequestBody.writeTo passes on an IOException
 * thrown by its sink.
 */
package com.galrotix.epicentrk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;


import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.data.ResponseAdvertPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.PepsellCameraActivity;
import com.galrotix.epicentrk.view.fragment.filterDepartments.DialogFilterDeps;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.viewmodel.ProgressRequestBody;
import com.galrotix.epicentrk.widget.DialogAdvertising;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** Issue 9: a free message with a photo (J2) and filtering the chat (J4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * Each test gets a fresh directory, deleted afterwards, for the generated frame and upload
     * files.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Created anew for each test, so server state set up by one test is not seen by the next.
     */
    private MsgServer server;

    @Before
    public void setUp() throws Exception {
        server = new MsgServer(true);
        // Granted before any screen opens, because the first test starts the camera activity from
        // the attach sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a frame path set by one test cannot reach a later one.
        System.clearProperty("camera.frames");
    }

    @Test
    public void aMessageWithACameraPhotoIsUploadedWithProgress() throws Exception {
        // 400×300 random colours from seed 1: the same image on every run, and noise that PNG
        // cannot compress much, so the file stays large.
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random noise = new Random(1);
        // OR-ing in 0xff000000 makes every pixel fully opaque, whatever the 24 random bits are.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) shot.setPixel(x, y, 0xff000000 | noise.nextInt(0xffffff));
        File frame = new File(dir.getRoot(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the messenger and camera are opened, so the path is in place when the camera
        // activity is built.
        System.setProperty("camera.frames", frame.getPath());
        MessengerFragment page = server.openMessenger();
        View screen = page.getView();

        screen.findViewById(R.id.ib_attach).performClick();
        // tap returns the intent the fragment started for a result, so it can be checked and
        // replayed.
        ShadowActivity.IntentForResult started = MsgServer.tap(page, R.id.bt_camera);
        assertEquals(PepsellCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the camera is built by hand from the
        // captured intent.
        Activity camera = Robolectric.buildActivity(PepsellCameraActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.customCameraActivity_takePhoto).performClick();
        // The confirm button becomes visible only after the capture completes, so the test polls
        // for it rather than clicking straight away.
        MsgServer.waitFor(() -> camera.findViewById(R.id.confirm_photo).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.confirm_photo).performClick();
        // Hands the camera's result code and intent back to the messenger's activity. Without this
        // step the fragment never receives the photo and the attach button is never selected.
        shadowOf(page.getActivity()).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The attach button turning selected is the signal that the fragment now holds the photo.
        MsgServer.waitFor(() -> screen.findViewById(R.id.ib_attach).isSelected());
        assertTrue(screen.findViewById(R.id.ib_attach).isSelected());

        screen.findViewById(R.id.ib_message).performClick();
        ((EditText) screen.findViewById(R.id.et_message)).setText("Фото вітрини");
        screen.findViewById(R.id.ib_send).performClick();
        ProgressBar progress = screen.findViewById(R.id.uploadProgressBar);
        boolean shown = false; // the bar seen with a percentage: main-looper tasks are run one at a time
        // Polls for up to 10 s. When tasks are pending, it runs one and samples the bar. When the
        // looper is idle and the entry is PAID, it stops. Otherwise it sleeps 5 ms so that
        // background upload work can post more tasks.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else if (MsgServer.entry(page, "Фото вітрини") != null && MsgServer.entry(page, "Фото вітрини").getStatus() == ChatEntry.Status.PAID) break;
            else Thread.sleep(5);
            // Sticky OR: a single sample with the bar visible and above 0 is enough, even if the
            // bar is hidden again before the loop ends.
            shown |= progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0;
        }
        assertEquals(ChatEntry.Status.PAID, MsgServer.entry(page, "Фото вітрини").getStatus());
        assertTrue(shown);

        // The list is requested again, then the test waits until the sent entry carries an image
        // URL.
        page.getListEntries();
        MsgServer.waitFor(() -> MsgServer.entry(page, "Фото вітрини") != null && MsgServer.entry(page, "Фото вітрини").getImageUrl() != null);
        // The URL must begin with the MsgServer base URL, which ties the stored photo to this
        // server.
        assertTrue(MsgServer.entry(page, "Фото вітрини").getImageUrl().startsWith(server.server.baseUrl()));
    }

    @Test
    public void theChatIsFilteredByTextAndByAnAdvertsTaskAndTheDepartmentsDialogOpens() throws Exception {
        MessengerFragment page = server.openMessenger();
        View screen = page.getView();
        screen.findViewById(R.id.ib_filter).performClick();
        ((EditText) screen.findViewById(R.id.et_filter)).setText("вітрин ");
        screen.findViewById(R.id.ib_search).performClick();
        // row returns null for a message that is not shown, so this waits until the filter has
        // removed the other task's message.
        MsgServer.waitFor(() -> MsgServer.row(page, "Скільки упаковок") == null);
        assertTrue(MsgServer.row(page, "Сфотографуйте вітрину") != null);
        assertTrue(MsgServer.row(page, "Скільки упаковок") == null);

        PartnersListFragment partners = MsgServer.added(page.getActivity().getSupportFragmentManager(), PartnersListFragment.class);
        SharedPreferencesHelper.getInstance().putStringValue("IS_AVDERT_WAS_SEEN", "no");
        // The advert names task 101. The assertions below show that clicking its image switches
        // the chat to the other message and hides the one the text filter kept.
        partners.showAdvert(new Gson().fromJson("{\"ADVERT_ID\":8,\"TASK_ID\":101,\"ADV_TYPE\":2,\"URL\":\"\"}", ResponseAdvertPojo.class));
        DialogAdvertising advert = MsgServer.added(partners.getChildFragmentManager(), DialogAdvertising.class);
        advert.getView().findViewById(R.id.advertImage).performClick();
        MsgServer.waitFor(() -> MsgServer.row(page, "Скільки упаковок") != null);
        assertTrue(MsgServer.row(page, "Скільки упаковок") != null);
        assertTrue(MsgServer.row(page, "Сфотографуйте вітрину") == null);

        screen.findViewById(R.id.ib_filter_deps).performClick();
        // A non-null dialog shows the fragment was shown as a dialog, not only added.
        assertNotNull(MsgServer.added(page.getChildFragmentManager(), DialogFilterDeps.class).getDialog());
    }

    @Test
    public void anUploadCutOffMidwayFailsTheRequest() throws Exception {
        File photo = dir.newFile("shop.jpg");
        // 100000 bytes is more than one Okio segment, so the buffered sink must push data into the
        // throwing sink while writeTo is still running.
        Files.write(photo.toPath(), new byte[100000]);
        // The callbacks are left empty because only the exception thrown by writeTo is checked.
        ProgressRequestBody body = new ProgressRequestBody(photo, new ProgressRequestBody.UploadCallbacks() {
            public void onProgressUpdate(int percentage) { }
            public void onError(String message) { }
            public void onFinish() { }
        });
        // Every write into this sink throws, which imitates a connection dropping during an
        // upload.
        BufferedSink cutOff = Okio.buffer(new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        });
        assertThrows(IOException.class, () -> body.writeTo(cutOff));
    }
}
