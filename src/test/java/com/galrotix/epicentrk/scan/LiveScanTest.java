/*
 * Runs the camera scanning activities under Robolectric with native graphics, feeding them images
 * drawn by ScanImages. ScanImages.camera is called with the images the preview will see, in order,
 * before the activity is built. The test then waits with awaitFinish or await and reads the result
 * intent. CameraXLivePreviewActivity is started in TASK_SCAN mode with JSON lists of required
 * formats or codes, or in RECOG_TEXT mode for consignment notes; QrCodeScanner is started in
 * check-in mode. Values come back in the QR_VALUE or SN_VALUE extra, and manual input is signalled
 * by result code 2.
 */
package com.galrotix.epicentrk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.NodeData;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.view.activity.QrCodeScanner;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Barcodes, QR codes and consignment notes read with the live camera (jobs J6, J7, J12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScanTest {
    /**
     * Each test's generated images go into a fresh folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** As AttachActionSheetPopup.takeQR: a task's required formats. */
    private Intent taskScan(String formats, String codes) {
        // Each test fills either the formats list or the codes list with a JSON array, and passes
        // "" or "[]" for the other one.
        return new Intent(RuntimeEnvironment.getApplication(), CameraXLivePreviewActivity.class)
                .putExtra("EXPECTED_LENGTH", 0)
                .putExtra("ML_KIT_SCAN_MODE", Config.ScanMode.TASK_SCAN)
                .putExtra("FORMATS_REQUIRED", formats)
                .putExtra("CODES_REQUIRED", codes);
    }

    @Test
    public void taskScanReturnsOnlyABarcodeOfARequiredFormat() throws Exception {
        // The camera first sees a CODE_128 code, then an EAN-13 one; only EAN_13 is asked for.
        ScanImages.camera(ScanImages.barcode(dir.getRoot(), "OTHER-42", BarcodeFormat.CODE_128, 400, 120),
                ScanImages.barcode(dir.getRoot(), "4006381333931", BarcodeFormat.EAN_13, 400, 120));
        // setup takes the activity through create, start and resume until it is visible, with the
        // queued images already in place.
        Activity activity = Robolectric.buildActivity(CameraXLivePreviewActivity.class, taskScan("[\"EAN_13\"]", "")).setup().get();

        // The EAN-13 value must be the one returned, even though the CODE_128 image is seen first,
        // because only EAN_13 is required.
        assertTrue(ScanImages.awaitFinish(20, activity));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("4006381333931", shadow.getResultIntent().getStringExtra("QR_VALUE"));
    }

    @Test
    public void taskScanReturnsOnlyARequiredCode() throws Exception {
        // Here the first image has no required code and the second does, so the codes list
        // decides: the EAN-13 value is passed over for CODE-7.
        ScanImages.camera(ScanImages.barcode(dir.getRoot(), "4006381333931", BarcodeFormat.EAN_13, 400, 120),
                ScanImages.barcode(dir.getRoot(), "CODE-7", BarcodeFormat.CODE_128, 400, 120));
        Activity activity = Robolectric.buildActivity(CameraXLivePreviewActivity.class, taskScan("", "[\"CODE-7\"]")).setup().get();

        assertTrue(ScanImages.awaitFinish(20, activity));
        assertEquals("CODE-7", shadowOf(activity).getResultIntent().getStringExtra("QR_VALUE"));
    }

    @Test
    public void manualInputIsAskedForWithResultCode2() {
        // A path with no file behind it, so nothing can be read before the manual button is
        // tapped.
        ScanImages.camera(new java.io.File(dir.getRoot(), "none.png"));
        Activity activity = Robolectric.buildActivity(CameraXLivePreviewActivity.class, taskScan("", "[]")).setup().get();

        activity.findViewById(R.id.bt_manual_input).performClick();

        assertTrue(activity.isFinishing());
        // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a caller can tell
        // manual entry apart from both.
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void checkInQrCodeReturnsItsText() throws Exception {
        // As MessengerFragment.showCheckInDialog.
        ScanImages.camera(ScanImages.barcode(dir.getRoot(), "4006381333931", BarcodeFormat.EAN_13, 400, 120),
                ScanImages.barcode(dir.getRoot(), "SHOP-0042", BarcodeFormat.QR_CODE, 300, 300));
        // QR_CODE_MODE with IS_CHECK_IN set to 1 asks for a QR code, so the EAN-13 image seen
        // first is not returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeScanner.class)
                .putExtra("SCAN_MODE", "QR_CODE_MODE")
                .putExtra("IS_CHECK_IN", 1);
        Activity activity = Robolectric.buildActivity(QrCodeScanner.class, intent).setup().get();

        assertTrue(ScanImages.awaitFinish(20, activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SHOP-0042", shadowOf(activity).getResultIntent().getStringExtra("QR_VALUE"));
    }

    @Test
    public void consignmentNoteReturnsItsNumberAndRows() throws Exception {
        // As ConsNoteInputActivity.openScanForResult.
        ScanImages.camera(ScanImages.text(dir.getRoot(), "note", Typeface.DEFAULT,
                "Invoice No 4567 dated 12.05.2024", "1 12345DFG Cable 2"));
        // RECOG_TEXT mode shows the recognised text in tv_scan_result and returns a parsed note
        // only once bt_scan_done is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraXLivePreviewActivity.class)
                .putExtra("ML_KIT_SCAN_MODE", Config.ScanMode.RECOG_TEXT);
        Activity activity = Robolectric.buildActivity(CameraXLivePreviewActivity.class, intent).setup().get();
        android.widget.TextView read = activity.findViewById(R.id.tv_scan_result);

        // Text recognition gets a longer wait of 60, and both the note number and the row's
        // article must be on screen before done is tapped.
        assertTrue(ScanImages.await(60, () -> read.getText().toString().contains("4567")
                && read.getText().toString().contains("12345DFG")));
        activity.findViewById(R.id.bt_scan_done).performClick();

        // SN_VALUE carries the note as JSON. The single row line yields one item with its article
        // and its count, and the count is kept as a string.
        NodeData note = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("SN_VALUE"), NodeData.class);
        assertEquals("4567", note.getNumber());
        assertEquals(1, note.getNoteItems().size());
        assertEquals("12345DFG", note.getNoteItems().get(0).getArticle());
        assertEquals("2", note.getNoteItems().get(0).getCount());
    }
}
