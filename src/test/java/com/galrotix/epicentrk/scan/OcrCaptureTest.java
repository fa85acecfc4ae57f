/*
 * Runs OcrCaptureActivity under Robolectric for receipts, excise stamps and serial numbers,
 * feeding it images of typed text drawn by ScanImages. The camera permission is granted before
 * every test, the images are queued with ScanImages.camera, and then the activity is started with
 * a SCAN_MODE and mode-specific extras. A result is chosen either with the OK button once the
 * result buttons appear, or by tapping the first row of snList. It is then read from the SN_VALUE
 * extra of the result intent. One test calls DetectionsSortingUtil directly on TextRecognizer
 * output, to check that block order follows position and not the SparseArray keys.
 */
package com.galrotix.epicentrk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.DetectionsSortingUtil;
import com.galrotix.epicentrk.view.activity.OcrCaptureActivity;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Receipts, excise stamps and serial numbers read by OCR (jobs J9, J10, J11), as AttachActionSheetPopup starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCaptureTest {
    /**
     * Holds the generated images for one test; JUnit removes the folder afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void grantCamera() {
        // Granted on the application shadow, so the activity finds CAMERA already allowed when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private Activity start(Intent intent) {
        return Robolectric.buildActivity(OcrCaptureActivity.class, intent).setup().get();
    }

    private Intent scan(String mode) {
        return new Intent(RuntimeEnvironment.getApplication(), OcrCaptureActivity.class).putExtra("SCAN_MODE", mode);
    }

    /** Waits for the first row of the list of readings and taps it. */
    private void tapFirstReading(Activity activity) throws Exception {
        final ListView list = activity.findViewById(R.id.snList);
        // The list fills as frames are read, so this polls for up to 60 before tapping row 0, with
        // a null row view and id 0.
        assertTrue(ScanImages.await(60, () -> list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void receiptReturnsItsTextAndPhoto() throws Exception {
        // Three lines: a shop line with a code, the cheque number and a time stamp.
        ScanImages.camera(ScanImages.text(dir.getRoot(), "receipt", "KIVI 12X345YZ CABLE", "CHEQUE 123456", "12-05-2024 14:33"));
        Activity activity = start(scan("CHEQUE_MODE").putExtra("EXPECTED_CODES", "[]"));

        View ok = activity.findViewById(R.id.btn_ok_serial);
        // CHEQUE_MODE does not go through the list: the result buttons become visible once a
        // reading is ready, and only then is OK tapped.
        assertTrue(ScanImages.await(60, () -> activity.findViewById(R.id.ll_result_buttons).getVisibility() == View.VISIBLE));
        ok.performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        String text = result.getStringExtra("SN_VALUE");
        // The text must start with the Ukrainian label for a scanned cheque, followed by the first
        // line, and must still contain the cheque number. The message shows the actual text on
        // failure.
        assertTrue(text, text.startsWith("Зіскановано чек: KIVI 12X345YZ") && text.contains("123456"));
        // SCANNED_VALUE is a File, which is Serializable, so it is read through getExtras. A
        // non-empty file shows the photo was written.
        File photo = (File) result.getExtras().get("SCANNED_VALUE");
        assertTrue(photo.length() > 0);
    }

    private void assertExciseStampRead(File image) throws Exception {
        ScanImages.camera(image);
        Activity activity = start(scan("AKSIZ_MODE").putExtra("EXPECTED_CODES", "[]").putExtra("SCAN_CHEQUE_IMAGE", false));

        tapFirstReading(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Tesseract may read the series letters as Latin or as Cyrillic.
        String value = shadowOf(activity).getResultIntent().getStringExtra("SN_VALUE");
        // The regex accepts either alphabet for each of the two letters, but requires exactly one
        // space and then the seven digits.
        assertTrue(value, value.matches("[AА][BВ] 1234567"));
    }

    @Test
    public void exciseStampIsPickedFromTheList() throws Exception {
        assertExciseStampRead(ScanImages.text(dir.getRoot(), "stamp", "АВ 1234567"));
    }

    @Test
    public void exciseStampSplitIntoTwoBlocksIsJoined() throws Exception {
        // Blank lines and leading spaces set the letters and the digits far apart, so they are
        // read as two blocks, which must come back joined into one stamp reading.
        assertExciseStampRead(ScanImages.text(dir.getRoot(), "split", "АВ", "", "", "", "           1234567"));
    }

    @Test
    public void blocksKeyedByIdsAreSortedAsBlocksKeyedByPosition() throws Exception {
        // Two lines separated by blank lines are drawn, decoded back into a bitmap and read once
        // with TextRecognizer.
        Bitmap page = BitmapFactory.decodeFile(ScanImages.text(dir.getRoot(), "page", "KIVI 12X345YZ", "", "", "CHEQUE 123456").getPath());
        SparseArray<TextBlock> read = new TextRecognizer.Builder(RuntimeEnvironment.getApplication()).build()
                .detect(new Frame.Builder().setBitmap(page).build());
        SparseArray<TextBlock> byId = new SparseArray<>();
        // Re-keys the same blocks under ids 10, 17, 24 and so on, in place of their original keys.
        // The sorted strings must still match, so sorting follows block positions and not keys.
        for (int i = 0; i < read.size(); i++) byId.put(10 + 7 * i, read.valueAt(i));
        assertEquals(DetectionsSortingUtil.getSortedStringFromWords(read), DetectionsSortingUtil.getSortedStringFromWords(byId));
        // A frame with no text gives none.
        assertEquals("", DetectionsSortingUtil.getSortedStringFromWords(new SparseArray<>()));
    }

    @Test
    public void serialNumberIsPickedFromTheList() throws Exception {
        ScanImages.camera(ScanImages.text(dir.getRoot(), "label", "MODEL X-200", "S/N: 123456789012"));
        // EXPECTED_LENGTH 12 matches the twelve digits on the label, and the returned value has no
        // space after "S/N:".
        Activity activity = start(scan("SN_MODE").putExtra("EXPECTED_LENGTH", 12));

        tapFirstReading(activity);

        assertEquals("S/N:123456789012", shadowOf(activity).getResultIntent().getStringExtra("SN_VALUE"));
    }

    @Test
    public void theSettingsSerialLengthServesATaskThatGivesNone() throws Exception {
        // Stores 8 under Config.SN_LENGTH_PATH; with no EXPECTED_LENGTH extra, this setting
        // supplies the serial length.
        SharedPreferencesHelper.getInstance().putIntValue(Config.SN_LENGTH_PATH, 8);
        // Eight digits with no label: a serial only where the length is 8, not under the default 12.
        ScanImages.camera(ScanImages.text(dir.getRoot(), "label", "12345678"));
        Activity activity = start(scan("SN_MODE"));

        tapFirstReading(activity);

        assertEquals("S/N:12345678", shadowOf(activity).getResultIntent().getStringExtra("SN_VALUE"));
        // A reading is chosen by a tap: no confirm button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_finish_confirm).getVisibility());
    }

    @Test
    public void checkingAProductBySerialKeepsEachReadingBesideAShortFirstBlock() throws Exception {
        // The first block seen is kept as read: here a two-letter one, then the serial.
        ScanImages.camera(ScanImages.text(dir.getRoot(), "label", "AB", "", "", "", "           1234567"));
        // The CheckTask extra selects product checking, where the short first block is not joined
        // with the serial.
        Activity activity = start(scan("SN_MODE").putExtra("CheckTask", "CheckTask"));

        ListView list = activity.findViewById(R.id.snList);
        assertTrue(ScanImages.await(60, () -> list.getAdapter().getCount() > 1));
        // Row 1 holds the serial alone, showing that the two blocks stayed separate readings.
        assertEquals("1234567", list.getAdapter().getItem(1));
    }
}
