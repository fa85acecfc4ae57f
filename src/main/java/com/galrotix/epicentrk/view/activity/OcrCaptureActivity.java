package com.galrotix.epicentrk.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.camera.CameraSource;
import com.galrotix.epicentrk.camera.CameraSourcePreview;
import com.galrotix.epicentrk.camera.GraphicOverlay;
import com.galrotix.epicentrk.data.NoteInputItem;
import com.galrotix.epicentrk.data.OCRScan;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.OcrGraphic;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans serial numbers, excise stamps and receipts with the camera and returns the
 * recognized value as the activity result.
 */
public final class OcrCaptureActivity extends AppCompatActivity {
    private static final String TAG = "OcrCaptureActivity";

    // Intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // Permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // Constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String TextBlockObject = "String";

    private CameraSource cameraSource;
    private CameraSourcePreview preview;
    private GraphicOverlay<OcrGraphic> graphicOverlay;

    // Helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * This list backs the ListView adapter. It is changed on the UI thread, and the UI reads it
     * after notifyChanges().
     */
    private ArrayList<String> serialNumbers = new ArrayList<String>();
    private ListView lvMain;
    private ArrayAdapter<String> adapter;
    private TextView tvTest;
    private Button mCancelBtn;
    private Button mOkBtn;
    private View mSNListLayout;
    private boolean scanCheque;
    private boolean scanAksiz;
    /**
     * Groups of alternative codes. A cheque is accepted only if every group has at least one
     * member in the text.
     */
    private List<List<String>> requiredCodes;
    /**
     * A flat list of articles. Only element 0 is used.
     */
    private List<String> requiredCodesCheque;
    private int expectedLength;
    private byte[] drawingCache;
    private File file;
    private Bitmap mBitmap;
    private RelativeLayout mTakePictureRL;
    private ImageView mTakePictureIV;
    private LinearLayout llConfirmButtons;
    private Button btMakePhoto;
    /**
     * The cheque patterns are applied with Pattern.matches to the whole upper-cased text of a
     * frame. In productID, two digits, one non-digit, three digits and two non-digits are followed
     * by anything up to the next space, as in "12X345YZ". The date is day-month-year with dashes,
     * and the optional leading zero means the day and month may have one or two digits.
     */
    String regexpCheque = ".*(?<productName>KIVI) (?<productID>(\\d{2}\\D{1}\\d{3}\\D{2}.*?(?= ))).* (?<chequeNo>[0-9]{4,}).* (?<footerDate>(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-(\\d{4})).* (?<footerTime>\\d{1,2}:\\d{1,2}(:\\d{1,2})?).*";
    /**
     * Here the cheque number comes before KIVI and has the form "123456/654321", optionally
     * followed by "-1".
     */
    String regexpLarky = ".*(?<chequeNo>(\\d{6}\\/\\d{6}\\-?\\d?)).* (?<productName>KIVI) (?<productID>(\\d{2}\\D{1}\\d{3}\\D{2}.*?(?= ))).* (?<footerDate>(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|1[012])-(\\d{4})).* (?<footerTime>\\d{1,2}:\\d{1,2}(:\\d{1,2})?).*";
    /**
     * The cheque number is ten or more digits after "I ", and the date parts may be separated by
     * any single character.
     */
    String regexpLarkyID = ".*I (?<chequeNo>(\\d{10,})).* (?<productName>KIVI) (?<productID>(\\d{2}\\D{1}\\d{3}\\D{2}.*?(?= ))).* (?<footerDate>(0?[1-9]|[12][0-9]|3[01]).(0?[1-9]|1[012]).(\\d{4})).* (?<footerTime>\\d{1,2}:\\d{1,2}(:\\d{1,2})?).*";
    /**
     * keyCode is a placeholder that onCreate replaces with the requested article.
     */
    String regexpBasch = "[A-Z0-9 ]{1,2}(?<productID>keyCode).*?(?<count>[0-9]{1,},[0-9]{3,})[A-Z]* \\D{2} (?<price>[0-9]{1,},[0-9]{2})?";
    String regexpBaschCheque = "HA (NO|NE) [A-Z]*(?<chequeNo>[0-9]{5,})";
    String regexpNote = "(?m)^.{1,5} \\b(?<article>[1-9][0-9]{6}[0-9A-Za-z]{1})\\b.*.\\b(?<count>[0-9]{1})\\b";
    private Button btnConfirmScan;
    private List<NoteInputItem> noteItems = new ArrayList<>();
    private Gson gson;
    private ConstraintLayout clScanData;
    private TextView tvScannerInfo;
    private EditText etCode;
    private EditText etCount;
    private EditText etPrice;
    private EditText etNumber;
    private OCRScan ocrScan;
    /**
     * True from the moment a capture starts until Cancel is pressed. While it is set, detections
     * are ignored and the delayed photo button stays hidden.
     */
    private boolean confirming;
    private String scannedCheque;
    /**
     * This becomes false once a cheque number has been read, and it is never reset.
     */
    private boolean numberNeedFind = true;
    private TextToSpeech tts;

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ocr_capture);

        tvTest = findViewById(R.id.tv_test);

        Intent mainIntent = this.getIntent();
        String scanMode = mainIntent.getStringExtra("SCAN_MODE");
        String expectedCodes = mainIntent.getStringExtra("EXPECTED_CODES");
        // NEED_IMAGE defaults to true, which enables the delayed manual photo button in cheque
        // mode.
        boolean isCheckTask = mainIntent.getBooleanExtra("NEED_IMAGE", true);

        gson = new Gson();

        if (expectedCodes != null && !expectedCodes.isEmpty()) {
            try {
                // EXPECTED_CODES is either a JSON array of arrays, giving groups of alternative
                // codes for cheque checking, or a flat array of strings, used for article
                // scanning. Only when the nested form fails to parse is the flat form tried. After
                // a successful nested parse, requiredCodesCheque stays null.
                requiredCodes = gson.fromJson(expectedCodes, new TypeToken<ArrayList<List<String>>>() {
                }.getType());
            } catch (Exception e) {
                requiredCodes = new ArrayList<>();
                Log.e("requiredCodes", e.getMessage());

                try {
                    requiredCodesCheque = gson.fromJson(expectedCodes, new TypeToken<ArrayList<String>>() {
                    }.getType());
                } catch (Exception eCheque) {
                    requiredCodesCheque = new ArrayList<String>();
                }
            }
        } else {
            requiredCodes = new ArrayList<>();
            requiredCodesCheque = new ArrayList<>();
        }
        // 0 stands for "use the default length" in serial number scanning.
        expectedLength = mainIntent.getIntExtra("EXPECTED_LENGTH", 0);

        if (scanMode != null) {
            if (scanMode.equals("CHEQUE_MODE")) {
                scanCheque = true;
            } else if (scanMode.equals("AKSIZ_MODE")) {
                scanAksiz = true;
            }
        }

        scanCheque = scanCheque && getIntent().getBooleanExtra("SCAN_CHEQUE_IMAGE", true);

        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        lvMain = findViewById(R.id.snList);
        mSNListLayout = findViewById(R.id.snListLayout);
        mTakePictureIV = findViewById(R.id.iv_scan_serial);
        mOkBtn = findViewById(R.id.btn_ok_serial);
        mCancelBtn = findViewById(R.id.btn_cancel_serial);
        mTakePictureRL = findViewById(R.id.rl_take_image);
        llConfirmButtons = findViewById(R.id.ll_result_buttons);
        btMakePhoto = findViewById(R.id.bt_make_photo);
        etCode = findViewById(R.id.et_scan_article);
        etCount = findViewById(R.id.et_scan_count);
        etPrice = findViewById(R.id.et_scan_price);
        etNumber = findViewById(R.id.et_scan_number);
        clScanData = findViewById(R.id.cl_scan_data);
        tvScannerInfo = findViewById(R.id.tv_scanner_info);
        btnConfirmScan = findViewById(R.id.btn_finish_confirm);

        // The flat-list form switches on article scanning. Only the first code is used, both as
        // the on-screen prompt and as the key inside regexpBasch.
        if (requiredCodesCheque != null && requiredCodesCheque.size() > 0) {
            ocrScan = new OCRScan();
            tvScannerInfo.setText("Скануй товар під артикулом " + requiredCodesCheque.get(0));
            // The article replaces the keyCode placeholder without escaping, so it is read as
            // regex syntax and as replacement syntax. Letters and digits match themselves, while
            // '$' or '\' in the article change the meaning.
            regexpBasch = regexpBasch.replaceAll("keyCode", requiredCodesCheque.get(0));
            clScanData.setVisibility(View.VISIBLE);
        }

        Handler handler = new Handler(Looper.getMainLooper());

        // When no cheque is recognised within ten seconds, a manual photo button is offered. It
        // does not appear if a capture is already awaiting confirmation.
        if (isCheckTask && scanCheque) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!confirming)
                        btMakePhoto.setVisibility(View.VISIBLE);
                }
            }, 10000);
        }

        btMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(false);
            }
        });


        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets receiveDetections process frames again.
                confirming = false;
                llConfirmButtons.setVisibility(View.GONE);
                mTakePictureRL.setVisibility(View.GONE);
                btMakePhoto.setVisibility(View.VISIBLE);
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For article scanning, the result is the OCRScan as JSON, built from the fields
                // the user may have edited. An empty price becomes null, and Gson leaves null
                // fields out by default.
                if (requiredCodesCheque != null && requiredCodesCheque.size() > 0) {
                    ocrScan.setChequeNo(etNumber.getText().toString());
                    ocrScan.setCount(etCount.getText().toString());
                    ocrScan.setPrice(etPrice.getText().length() > 0 ? etPrice.getText().toString() : null);
                    ocrScan.setProductID(etCode.getText().toString());
                    scannedCheque = gson.toJson(ocrScan);
                }
                // The file comes from the most recent takePicture callback. scannedCheque holds
                // whatever the detector or the branch above stored.
                sendActivityResult(file, scannedCheque);
            }
        });

        preview.setDrawingCacheEnabled(true);

        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // On this path autofocus is always on and flash is off. The AutoFocus and UseFlash
            // extras are read only after a runtime grant.
            createCameraSource(true, false);
        } else {
            requestCameraPermission();
        }

        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        adapter = new ArrayAdapter<String>(this, R.layout.serial_number_list_item, serialNumbers);

        lvMain.setAdapter(adapter);

        if (scanCheque || scanAksiz || "SN_MODE".equals(scanMode)) {
            lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Log.d("itemClick", "itemClick: position = " + position + ", id = "
                            + id + "text = " + serialNumbers.get((int) id));

                    // For ArrayAdapter the item id equals the position, so using id as the index
                    // selects the tapped row.
                    sendActivityResult(serialNumbers.get((int) id));
                }
            });
        } else {
            // Outside cheque, excise and serial number modes, the result is the JSON of noteItems
            // rather than a tapped row.
            btnConfirmScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    data.putExtra("SN_VALUE", new Gson().toJson(noteItems));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

        }

        TextToSpeech.OnInitListener listener =
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(final int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            Log.d("OnInitListener", "Text to speech engine started successfully.");
                            tts.setLanguage(Locale.US);
                        } else {
                            Log.d("OnInitListener", "Error starting the text to speech engine.");
                        }
                    }
                };
        // The application context is used here, so the speech engine does not hold a reference to
        // this activity.
        tts = new TextToSpeech(this.getApplicationContext(), listener);
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // If no rationale is needed, which includes the first request, ask at once. Otherwise the
        // request is sent only after the user taps the Snackbar action.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok_new, listener)
                .show();
    }

    public void stopCameraSource() {
        // The release is posted to the main looper, so callers on other threads can trigger it
        // safely.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preview.release();
            }
        });

    }


    public File takePicture(boolean passedNote) {
        // The flag is set before the asynchronous capture starts, so frames arriving before the
        // callback cannot start a second capture.
        confirming = true;
        cameraSource.takePicture(null, new CameraSource.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] bytes) {
                try {
                    // Create a media file name
                    file = File.createTempFile(
                            "name",  /* prefix */
                            ".jpg"         /* suffix */
                    );

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    Matrix matrix = new Matrix();


                    // Rotating by 90 degrees swaps the dimensions, so a 4032x3024 frame becomes
                    // 3024x4032 for the on-screen preview.
                    matrix.preRotate(90);


                    Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    FileOutputStream imageStream;

                    imageStream = new FileOutputStream(file);

                    imageStream.write(byteArray);

                    imageStream.flush();
                    imageStream.close();

                    mBitmap = bitmapRotated;
                    btMakePhoto.setVisibility(View.GONE);

                    Glide.with(mTakePictureIV)
                            .load(bitmapRotated)
                            .into(mTakePictureIV);

                    mTakePictureRL.setVisibility(View.VISIBLE);
                    llConfirmButtons.setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    Log.e("takePicture", e.getMessage());
                }
            }

            private String scanBarcodeImage(Bitmap bitmap) {
                BarcodeDetector barcodeDetector =
                        new BarcodeDetector.Builder(getApplicationContext()).build();
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<Barcode> barcodeArr = barcodeDetector.detect(frame);

                if (barcodeArr.size() > 0)
                    return barcodeArr.get(0).rawValue;

                return "NOT FOUND";
            }
        });

        return file;
    }

    /**
     * For 90 and 270 degrees, the result has width and height swapped. The filter flag smooths the
     * resampling.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            // The preview is stopped but kept, so onResume can restart the same camera source.
            preview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            preview.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes this activity did not send are passed on to the superclass unchanged.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults means the request was interrupted. It is treated as a denial,
        // which leads to the dialog and finish().
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, true);
            boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
            createCameraSource(autoFocus, useFlash);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are called before the results are combined. Writing "scale || gesture"
        // would short-circuit and hide events from the gesture detector whenever a pinch is in
        // progress.
        boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);

        boolean gestureHandled = gestureDetector.onTouchEvent(e);

        return scaleHandled || gestureHandled || super.onTouchEvent(e);
    }

    /**
     * Creates the cameraSource.
     *
     * @param autoFocus If true, camera is put into autofocus mode.
     * @param useFlash  If true, flash is enabled on the camera.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // A text recognizer is created to find text; its processor receives the recognition
        // results and handles them according to the scan mode.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();

        // The processor runs on the detector's worker thread. Every view update below is posted
        // with runOnUiThread or notifyChanges, and the serial and excise scans, which change the
        // list behind the ListView, run on the UI thread.
        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
                graphicOverlay.clear();
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                graphicOverlay.clear();
                // Once takePicture() has set this flag, every new frame is discarded until Cancel
                // clears it. Otherwise each further frame would trigger another capture.
                if (confirming)
                    return;
                SparseArray<TextBlock> items = detections.getDetectedItems();
                if (scanAksiz) {
                    runOnUiThread(() -> scanAksiz(items));
                } else if (!scanCheque) {
                    runOnUiThread(() -> scanSerialNumber(items));
                } else {
                    // The blocks of a frame are joined with single spaces, so the cheque patterns
                    // can match fields spread over several blocks.
                    StringBuilder result = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        result.append(items.get(i).getValue()).append(" ");
                    }
                    if (!serialNumbers.contains(result.toString())) {
                        // Pattern.matches must match the whole string, and '.' does not cross line
                        // breaks without DOTALL. Newlines are therefore flattened to spaces, and
                        // the text is upper-cased so the literal KIVI and HA tokens match.
                        String text = result.toString().replace("\n", " ").toUpperCase();

                        if (Pattern.matches(regexpCheque, text)) {
                            scannedCheque = "Зіскановано чек: " + text;
                            takePicture(false);
                        } else if (Pattern.matches(regexpLarky, text)) {
                            scannedCheque = "Зіскановано чек: " + text;
                            takePicture(true);
                        } else if (Pattern.matches(regexpLarkyID, text)) {
                            scannedCheque = "Зіскановано чек: " + text;
                            takePicture(true);
                        } else if (Pattern.matches(regexpLarkyID, text)) {
                            scannedCheque = "Зіскановано чек: " + text;
                            takePicture(true);
                        } else {
                            // Each inner list is a set of alternatives, and every set must have at
                            // least one member in the text. For [["A","B"],["C"]], the text must
                            // contain A or B, and also C. A miss returns early, so the article
                            // branch below is skipped as well.
                            if (requiredCodes != null && !requiredCodes.isEmpty()) {
                                boolean allCodes = true;

                                // Every group of required codes must have at least one code in the text
                                for (List<String> codeOptions : requiredCodes) {
                                    boolean optionFound = false;
                                    for (String code : codeOptions) {
                                        if (text.contains(code)) {
                                            optionFound = true;
                                            break;
                                        }
                                    }

                                    if (!optionFound) {
                                        allCodes = false;
                                        break;
                                    }
                                }

                                if (allCodes) {
                                    scannedCheque = text;
                                    takePicture(true);

                                } else {
                                    return;
                                }
                            }
                            if (requiredCodesCheque != null && !requiredCodesCheque.isEmpty()) {
                                // After the keyCode substitution with "1234567", the text "1
                                // 1234567 CABLE 2,000 ШТ 99,90" yields productID 1234567, count
                                // 2,000 and price 99,90. When no price follows, group("price") is
                                // null.
                                Pattern pattern = Pattern.compile(regexpBasch, Pattern.MULTILINE);
                                Matcher matcher = pattern.matcher(text);

                                // The cheque number must be found first. After one hit,
                                // numberNeedFind stays false for the rest of the activity, and
                                // later frames only search for the article line.
                                if (numberNeedFind) {
                                    // The text "HA NO 123456" yields chequeNo 123456. The pattern
                                    // needs at least five digits, which may be preceded by capital
                                    // letters.
                                    Pattern patternNumber = Pattern.compile(regexpBaschCheque, Pattern.MULTILINE);
                                    Matcher matcherNumber = patternNumber.matcher(text);
                                    if (matcherNumber.find()) {
                                        numberNeedFind = false;
                                        ocrScan.setChequeNo(matcherNumber.group("chequeNo"));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                etNumber.setText(ocrScan.getChequeNo());
                                            }
                                        });
                                    }
                                }

                                if (!numberNeedFind) {
                                    if (matcher.find()) {
                                        ocrScan.setCount(matcher.group("count"));
                                        ocrScan.setPrice(matcher.group("price"));
                                        ocrScan.setProductID(matcher.group("productID"));
                                        takePicture(true);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                etCode.setText(ocrScan.getProductID());
                                                etPrice.setText(ocrScan.getPrice());
                                                etCount.setText(ocrScan.getCount());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }

            private void scanAksiz(SparseArray<TextBlock> values) {
                String text = null;
                boolean changed = false;
                for (int i = 0; i < values.size(); i++) {
                    // A single block counts when it is exactly ten characters: two non-digits, a
                    // space and seven digits, for example "AB 1234567". A later match in the same
                    // frame overwrites an earlier one.
                    if (values.get(i).getValue().length() == 10 && values.get(i).getValue().matches("\\D{2} \\d{7}")) {
                        text = values.get(i).getValue().toUpperCase();
                    }
                    if (i >= 1) {
                        Log.d("scanAksiz", values.get(i - 1).getValue() + "," + values.get(i).getValue());
                        // This also accepts the two halves when OCR splits them into neighbouring
                        // blocks, "AB" followed by "1234567", and joins them with one space.
                        if (values.get(i - 1).getValue().length() == 2 && values.get(i).getValue().length() == 7
                                && values.get(i - 1).getValue().matches("\\D{2}") && values.get(i).getValue().matches("\\d{7}")) {
                            text = values.get(i - 1).getValue().toUpperCase() + " " + values.get(i).getValue();
                        }
                    }
                }

                if (text != null) {
                    boolean needAdd = false;
                    // Replace a shorter partial reading with the longer one, or append a new value
                    if (!serialNumbers.contains(text)) {
                        if (serialNumbers.size() != 0) {
                            // The append waits until after the loop through needAdd. Calling set()
                            // inside the for-each is not a structural change, but calling add()
                            // there would throw ConcurrentModificationException.
                            needAdd = true;
                            for (String sn : serialNumbers) {
                                if (sn.contains(text)) {
                                    needAdd = false;
                                    break;
                                } else if (text.contains(sn)) {
                                    serialNumbers.set(serialNumbers.indexOf(sn), text);
                                    needAdd = false;
                                    changed = true;
                                    break;
                                }
                            }
                        } else {
                            serialNumbers.add(text);
                            changed = true;
                        }
                    }

                    if (needAdd) {
                        serialNumbers.add(text);
                        changed = true;
                    }

                    if (changed) {
                        notifyChanges();
                    }
                }
            }

            private void scanSerialNumber(SparseArray<TextBlock> values) {
                boolean changed = false;
                String serialNumberResult = null;
                int serialNumberLength;

                // getExtras() is dereferenced directly, so the launching intent must carry at
                // least one extra in this mode.
                if (getIntent().getExtras().get("CheckTask") != null
                        && getIntent().getExtras().get("CheckTask").equals("CheckTask")) {

                    for (int i = 0; i < values.size(); i++) {
                        if (serialNumbers.contains(values.get(i).getValue())) {

                        } else {
                            // Only the first block ever seen is stored raw. After that, the list
                            // grows only through the digit-based merge below.
                            if (serialNumbers.size() == 0) {
                                serialNumbers.add(values.get(i).getValue());
                            }
                        }
                    }


                    for (int i = 0; i < values.size(); i++) {
                        TextBlock item = values.valueAt(i);

                        // Letters and spaces are stripped, and the remainder must be 7 to 13
                        // characters and parse as a non-zero long. "SN 0012345678" gives
                        // "0012345678", while "0000000" is rejected. Thirteen digits stay well
                        // within the long range, so no overflow is possible. The last qualifying
                        // block wins.
                        String tempVal = item.getValue().replaceAll("[a-zA-z ]", "");

                        long longVal = 0;

                        if (item != null && item.getValue() != null) {
                            if (tempVal.length() >= 7 && tempVal.length() <= 13) {
                                try {
                                    longVal = Long.parseLong(tempVal);
                                } catch (NumberFormatException e) {
                                }
                                if (longVal != 0) {

                                    serialNumberResult = tempVal;
                                }
                            }
                        }
                    }

                    if (serialNumberResult != null) {
                        boolean needAdd = false;
                        // Replace a shorter partial reading with the longer one, or append a new value
                        if (!serialNumbers.contains(serialNumberResult)) {
                            if (serialNumbers.size() != 0) {
                                needAdd = true;
                                for (String sn : serialNumbers) {
                                    if (sn.contains(serialNumberResult)) {
                                        needAdd = false;
                                        break;
                                    } else if (serialNumberResult.contains(sn)) {
                                        serialNumbers.set(serialNumbers.indexOf(sn), serialNumberResult);
                                        needAdd = false;
                                        changed = true;
                                        break;
                                    }
                                }
                            } else {
                                serialNumbers.add(serialNumberResult);
                                changed = true;
                            }
                        }

                        if (needAdd) {
                            serialNumbers.add(serialNumberResult);
                            changed = true;
                        }

                        if (changed) {
                            notifyChanges();
                        }

                    }

                } else {
                    // An EXPECTED_LENGTH of 0, which is also the value when the extra is missing,
                    // takes the settings' Serial_length; "Any" (0) there means 12 characters.
                    if (expectedLength == 0) {
                        serialNumberLength = SharedPreferencesHelper.getInstance().getIntValue(Config.SN_LENGTH_PATH);
                        if (serialNumberLength == 0) serialNumberLength = 12;
                    } else {
                        serialNumberLength = expectedLength;
                    }
                    for (int i = 0; i < values.size(); i++) {
                        TextBlock item = values.valueAt(i);
                        // Length is measured on the whole block, label included. With the default
                        // of 12, a block with "S/N:" or "SIN:" needs at least 16 characters, and
                        // one with "S/N" or "SIN" needs at least 15. Every variant is stored with
                        // the "S/N:" prefix.
                        if (item != null && item.getValue() != null &&
                                (item.getValue().contains("SIN:") || item.getValue().contains("S/N:")) && item.getValue().length() >= serialNumberLength + 4) {

                            if (item.getValue().contains("SIN:")) {
                                String serialNumberS = "";
                                try {
                                    serialNumberS = item.getValue().substring(item.getValue().indexOf("SIN:") + 4).replaceAll(" ", "");
                                } catch (NumberFormatException e) {
                                }
                                if (!serialNumberS.isEmpty()) {
                                    serialNumberResult = "S/N:" + item.getValue().substring(item.getValue().indexOf("SIN:") + 4).replaceAll(" ", "");
                                }
                            } else if (item.getValue().contains("S/N:")) {
                                String serialNumberS = "";
                                try {
                                    serialNumberS = item.getValue().substring(item.getValue().indexOf("S/N:") + 4).replaceAll(" ", "");
                                } catch (NumberFormatException e) {
                                    Snackbar.make(graphicOverlay, "SN ошибка чтения: "
                                            + item.getValue().substring(item.getValue().indexOf("S/N:")), Snackbar.LENGTH_INDEFINITE).show();
                                }
                                if (!serialNumberS.isEmpty()) {
                                    serialNumberResult = "S/N:" + item.getValue().substring(item.getValue().indexOf("S/N:") + 4).replaceAll(" ", "");
                                }
                            }

                        } else if (item.getValue().contains("S/N") && item.getValue().length() >= serialNumberLength + 3) {
                            String serialNumberS = "";
                            try {
                                serialNumberS = item.getValue().substring(item.getValue().indexOf("S/N") + 3).replaceAll(" ", "");
                            } catch (NumberFormatException e) {
                            }
                            if (!serialNumberS.isEmpty()) {
                                serialNumberResult = "S/N:" + item.getValue().substring(item.getValue().indexOf("S/N") + 3).replaceAll(" ", "");
                            }
                        } else if (item.getValue().contains("SIN") && item.getValue().length() >= serialNumberLength + 3) {
                            String serialNumberS = "";
                            try {
                                serialNumberS = item.getValue().substring(item.getValue().indexOf("SIN") + 3).replaceAll(" ", "");
                            } catch (NumberFormatException e) {
                            }
                            if (!serialNumberS.isEmpty()) {
                                OcrGraphic serialNumberGraphic = new OcrGraphic(graphicOverlay, item);
                                serialNumberResult = "S/N:" + item.getValue().substring(item.getValue().indexOf("SIN") + 3).replaceAll(" ", "");
                            }
                        }
                    }

                    // If no labelled block is found, fall back to any block of at least
                    // serialNumberLength characters that parses as a non-zero long once spaces are
                    // removed. "1234 5678 9012" becomes "S/N:123456789012". Values over 19 digits
                    // throw and are ignored.
                    if (serialNumberResult == null) {
                        for (int i = 0; i < values.size(); i++) {
                            TextBlock item = values.valueAt(i);
                            if (item != null && item.getValue() != null && item.getValue().length() >= serialNumberLength) {
                                long longVal = 0;
                                try {
                                    longVal = Long.parseLong(item.getValue().replaceAll(" ", ""));
                                } catch (NumberFormatException e) {
                                }
                                if (longVal != 0) {
                                    serialNumberResult = "S/N:" + item.getValue().replaceAll(" ", "");
                                }
                            }
                        }
                    }

                    if (serialNumberResult != null) {
                        boolean needAdd = false;
                        // Every entry in this mode carries the four-character "S/N:" prefix.
                        // Comparisons therefore use only the digits after it.
                        String sn = serialNumberResult.substring(4);
                        // Replace a shorter partial reading with the longer one, or append a new value
                        if (!serialNumbers.contains(serialNumberResult)) {
                            if (serialNumbers.size() != 0) {
                                needAdd = true;
                                for (String sNumber : serialNumbers) {
                                    if (sNumber.contains(sn)) {
                                        needAdd = false;
                                        break;
                                    } else if (serialNumberResult.contains(sNumber.substring(4))) {
                                        serialNumbers.set(serialNumbers.indexOf(sNumber), serialNumberResult);
                                        needAdd = false;
                                        changed = true;
                                        break;
                                    }
                                }
                            } else {
                                serialNumbers.add(serialNumberResult);
                                changed = true;
                            }
                        }

                        if (needAdd) {
                            serialNumbers.add(serialNumberResult);
                            changed = true;
                        }

                        if (changed) {
                            notifyChanges();
                        }

                    }
                }

            }
        });

        if (!textRecognizer.isOperational()) {
            // Note: The first time that an app using a Vision API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any text,
            // barcodes, or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky broadcast without
            // subscribing. A non-null result means the low-storage condition is active right now.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }


        // Creates the camera source with a high preview resolution so that small pieces of
        // text can be detected.
        cameraSource =
                new CameraSource.Builder(getApplicationContext(), textRecognizer)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(4032, 3024)
                        .setRequestedFps(30.0f)
                        .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                        .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : null)
                        .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The error dialog lets the user resolve the problem, but the camera start below is still
        // attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // Nulling the source makes later onResume calls and onScaleEnd skip it, until
                // createCameraSource runs again.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Returns the value of the tapped TextBlock as the activity result.
     *
     * @param rawX - the raw x position
     * @param rawY - the raw y position
     * @return true if a TextBlock was tapped.
     */
    private boolean onTap(float rawX, float rawY) {
        // Raw screen coordinates are passed because the event comes straight from onTouchEvent.
        // This returns true only when a block was hit.
        OcrGraphic graphic = graphicOverlay.getGraphicAtLocation(rawX, rawY);
        TextBlock text = null;
        if (graphic != null) {
            text = graphic.getTextBlock();
            if (text != null && text.getValue() != null) {
                Log.d(TAG, "text data is being spoken! " + text.getValue());

                sendActivityResult(text.getValue());
                finish();

            } else {
                Log.d(TAG, "text data is null");
            }
        } else {
            Log.d(TAG, "no text detected");
        }
        return text != null;
    }

    private void sendActivityResult(String result) {
        Log.d("OcrDetectorProcessor", "Text detected! " + result);
        Intent data = new Intent();
        data.putExtra("SN_VALUE", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * File is Serializable, so it travels through putExtra(String, Serializable). If no photo was
     * taken, the extra is null.
     */
    private void sendActivityResult(File imageFile, String result) {
        Log.d("OcrDetectorProcessor", "Text detected! " + result);
        Intent data = new Intent();
        data.putExtra("SN_VALUE", result);
        data.putExtra("SCANNED_VALUE", imageFile);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * The serial and excise scans call this on the UI thread, where runOnUiThread runs the view
     * and adapter work at once.
     */
    public void notifyChanges() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSNListLayout.setVisibility(View.VISIBLE);
                if (scanAksiz || "SN_MODE".equals(getIntent().getStringExtra("SCAN_MODE"))) {
                    // In excise and serial number modes, results are chosen by tapping a row, so
                    // the confirm button is hidden.
                    btnConfirmScan.setVisibility(View.GONE);
                }
                OcrCaptureActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Responds to taps on the detected text.
         *
         * @param e - the tap
         * @return true if the tap was on a TextBlock
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return OcrCaptureActivity.this.onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false makes the detector keep accumulating, so getScaleFactor() in
            // onScaleEnd is the ratio for the whole gesture. Doubling the finger span gives about
            // 2.0, applied as a single zoom step.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The zoom is applied once, at the end of the pinch, using the accumulated factor.
            if (cameraSource != null) {
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }

    }

    /**
     * Only the three plain rotations are mapped. Flipped, transposed or undefined orientations all
     * give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else {
            return 0;
        }
    }
}
