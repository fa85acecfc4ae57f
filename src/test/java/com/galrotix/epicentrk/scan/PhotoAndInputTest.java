/*
 * Three Robolectric tests that each start one activity from an Intent carrying its extras, drive
 * it by clicking its views, and check how it ends: its result code and extras, the file it saved
 * or the image it shows. The camera test renders a text frame into a PNG under the temporary
 * folder and names it in the camera.frames property before the activity starts. It then polls the
 * main looper until the taken picture is offered for confirmation. Native graphics mode makes
 * bitmaps, PNGs and JPEG bytes real pixel data.
 */
package com.galrotix.epicentrk.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.activity.CodeInputActivity;
import com.galrotix.epicentrk.view.activity.OpenImageActivity;
import com.galrotix.epicentrk.view.activity.PepsellCameraActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubs.camera.CameraFrames;

/** A task photo from the in-app camera (J13), a photo shown full screen (J15) and a code typed in by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndInputTest {
    /**
     * A fresh folder for each test, deleted after it; it holds the rendered frame files.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void photoTakenLandsAtItsFile() throws Exception {
        // Sets up Picasso's content provider, so Picasso has the application context before the
        // activity starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One line of text gives a 1200 x 220 PNG (120 plus 100 per line).
        File frame = ScanImages.text(dir.getRoot(), "shelf", "SHELF 7");
        // The camera stub cycles through this single file, so the frame in view at the click is
        // always this one.
        ScanImages.camera(frame);
        // As DialogMakePhotos: one file per photo, named by the time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PepsellCameraActivity.class)
                .putExtra("LONG_IMAGE_FILE_END", 1700L);
        // setup() runs create, start and resume, so anything bound to the activity's lifecycle has
        // already seen ON_START before the click.
        Activity activity = Robolectric.buildActivity(PepsellCameraActivity.class, intent).setup().get();

        activity.findViewById(R.id.customCameraActivity_takePhoto).performClick();
        // The picture arrives from another thread, so the main looper is run for up to 20 seconds
        // until the confirm button shows, instead of asserting at once.
        assertTrue(ScanImages.await(20, () -> activity.findViewById(R.id.confirm_photo).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.confirm_photo).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The name comes from the LONG_IMAGE_FILE_END extra: 1700 gives attachment_file_1700.jpg
        // in the external cache folder.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "attachment_file_1700.jpg");
        // The saved file must equal, byte for byte, what CameraFrames.jpeg makes of the frame, so
        // any re-encoding or scaling on the way to the file fails the test.
        assertArrayEquals(CameraFrames.jpeg(frame), Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void manualCodeMustHaveTheExpectedLength() {
        // As AttachActionSheetPopup.manualInputCode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeInputActivity.class)
                .putExtra("SCAN_MODE", "QR_CODE_MODE")
                .putExtra("EXPECTED_LENGTH", 5);
        Activity activity = Robolectric.buildActivity(CodeInputActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.et_manual_code);

        // Three characters against an expected length of 5: OK must leave the activity open.
        code.setText("123");
        activity.findViewById(R.id.bt_manual_ok).performClick();
        assertFalse(activity.isFinishing());

        // Exactly five characters: OK finishes with RESULT_OK and hands the code back under
        // QR_VALUE.
        code.setText("12345");
        activity.findViewById(R.id.bt_manual_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12345", shadowOf(activity).getResultIntent().getStringExtra("QR_VALUE"));
    }

    @Test
    public void photoOpensFullScreenAndBackCloses() {
        // As DialogMakePhotos opens a thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A Bitmap is Parcelable, so it travels in the Intent as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenImageActivity.class).putExtra("DRAW_IMAGE", photo);
        Activity activity = Robolectric.buildActivity(OpenImageActivity.class, intent).setup().get();

        ImageView image = activity.findViewById(R.id.iv_full_image);
        // A width of 40 shows that the bitmap from the extra is the one displayed.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // MATRIX is the scale type the PhotoViewAttacher constructor sets, so this checks that the
        // pinch-zoom attacher is on the view.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
