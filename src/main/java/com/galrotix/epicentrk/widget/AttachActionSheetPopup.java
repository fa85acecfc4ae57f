/*
 * Shows a bottom sheet of attach and scan actions, launches the activity or dialog for the one
 * tapped, turns its result into an EventBus event, and then closes itself. The boolean flags,
 * expected length and codes, value and task id must all be set before the sheet is shown, because
 * setupDialog reads the flags once to decide which buttons appear. Every launch returns through
 * onActivityResult or setData, which pick the event type by request code and by the "CheckTask"
 * and "SendPhoto" entries in the fragment arguments. mCurrentPhotoPath carries the camera output
 * path from takePhoto to the matching result.
 */
package com.galrotix.epicentrk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.event.AttachFileEvent;
import com.galrotix.epicentrk.event.AttachFileTaskEvent;
import com.galrotix.epicentrk.event.CheckDataTask;
import com.galrotix.epicentrk.event.QRTask;
import com.galrotix.epicentrk.event.SNTask;
import com.galrotix.epicentrk.event.TextImageTask;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.tools.ReadStorageUtility;
import com.galrotix.epicentrk.view.activity.CodeInputActivity;
import com.galrotix.epicentrk.view.activity.ConsNoteInputActivity;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.activity.OcrCaptureActivity;
import com.galrotix.epicentrk.view.activity.PepsellCameraActivity;
import com.galrotix.epicentrk.view.activity.QrCodeScanner;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttachActionSheetPopup extends BottomSheetDialogFragment implements View.OnClickListener, DialogMakePhotos.OnFragmentAddPhotoInteractionListener {
    /**
     * Cheque and excise scans both start with CHEQUE_REQUEST_CODE, so one branch in
     * onActivityResult handles results from either.
     */
    private static int CHEQUE_REQUEST_CODE = 91;
    private static int MANUAL_REQUEST_CODE = 92;
    private static int NOTE_REQUEST_CODE = 93;
    public static int NOTE_REQUEST_CODE_SCAN = 94;
    /**
     * Set by attachPhotoFileToIntent just before the camera starts, and read again when result 436
     * arrives. That photo file is rewritten in place.
     */
    private String mCurrentPhotoPath;
    private ViewGroup mRootGroup;
    private ViewGroup mButtonsGroup;
    private Button mCameraButton;
    private Button mGalleryButton;
    private Button mScanQRButton;
    private Button mCancelButton;
    private Button mScanSerialButton;
    private Button mChequeButton;
    private Button mNoteButton;
    private Button mMultiPhotoButton;
    private Button mScanAksiz;
    /**
     * These flags are read only while setupDialog builds the sheet. Changing one after that does
     * not change which buttons are visible.
     */
    private boolean aksiz;
    private boolean cheque;
    private boolean photo;
    private boolean galery;
    private boolean qr;
    private boolean sn;
    private boolean note;
    private boolean multiPhoto;
    /**
     * Only stored and returned. Nothing else in this class reads it.
     */
    private String taskType;
    /**
     * Passed into the QR, serial and image events as context. Whether it is null decides between
     * TextImageTask and AttachFileTaskEvent.
     */
    private String value;
    /**
     * Forwarded only to the note input screen.
     */
    private String taskID;
    /**
     * When true, setupDialog hides Cancel and starts the serial scan (takeSN) at once, before
     * button visibility is settled.
     */
    private boolean scanQROnCreate;
    private int mExpectedLength = 0;
    /**
     * Defaults to "[]". onClick also swaps a null back to "[]" before use.
     */
    private String mExpectedCodes = "[]";

    public void setScanQROnCreate(boolean scanQROnCreate) {
        this.scanQROnCreate = scanQROnCreate;
    }

    /**
     * Inflates the sheet, sets button labels from GreenDaoHelper strings instead of Android
     * resources, sends all clicks to onClick, hooks the bottom-sheet callback, and then shows or
     * hides each button by its flag.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.attach_action_sheet, null);
        mRootGroup = view.findViewById(R.id.vg_root);
        mButtonsGroup = view.findViewById(R.id.vg_buttons);
        mCameraButton = view.findViewById(R.id.bt_camera);
        mGalleryButton = view.findViewById(R.id.bt_gallery);
        mScanQRButton = view.findViewById(R.id.bt_scan_qr);
        mCancelButton = view.findViewById(R.id.bt_cancel);
        mScanSerialButton = view.findViewById(R.id.bt_scan_serial);
        mChequeButton = view.findViewById(R.id.bt_scan_cheque);
        mNoteButton = view.findViewById(R.id.bt_note);
        mMultiPhotoButton = view.findViewById(R.id.bt_multi_camera);
        mScanAksiz = view.findViewById(R.id.bt_scan_aksiz);

        mCameraButton.setText(GreenDaoHelper.getLngString(getContext(),"camera"));
        mGalleryButton.setText(GreenDaoHelper.getLngString(getContext(),"gallery"));
        mScanQRButton.setText(GreenDaoHelper.getLngString(getContext(),"scan_qr"));
        mCancelButton.setText(GreenDaoHelper.getLngString(getContext(),"cancel"));
        mScanSerialButton.setText(GreenDaoHelper.getLngString(getContext(),"scan_serial"));
        mChequeButton.setText(GreenDaoHelper.getLngString(getContext(),"scan_cueque"));
        mNoteButton.setText(GreenDaoHelper.getLngString(getContext(),"cons_note"));
        mMultiPhotoButton.setText(GreenDaoHelper.getLngString(getContext(),"multi_camera"));
        mScanAksiz.setText(GreenDaoHelper.getLngString(getContext(),"text_scan"));


        mCameraButton.setOnClickListener(this);
        mGalleryButton.setOnClickListener(this);
        mScanQRButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mScanSerialButton.setOnClickListener(this);
        mChequeButton.setOnClickListener(this);
        mNoteButton.setOnClickListener(this);
        mMultiPhotoButton.setOnClickListener(this);
        mScanAksiz.setOnClickListener(this);

        // setContentView has to run first because the view has a parent only after it is attached.
        // That parent's layout params are cast to CoordinatorLayout params, so the dialog must
        // host the view in a CoordinatorLayout.
        dialog.setContentView(view);
        View parent = ((View) view.getParent());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // Attaching the callback lets a swipe that hides the sheet also dismiss the fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        List<Integer> buttons = new ArrayList<>();
        // The scan starts during dialog setup, so its result can come back while the sheet is
        // still open.
        if (scanQROnCreate) {
            mCancelButton.setVisibility(View.GONE);
            takeSN();
        }

        if (qr) {
            mScanQRButton.setVisibility(View.VISIBLE);
            buttons.add(1);
        } else {
            mScanQRButton.setVisibility(View.GONE);
        }

        if (sn) {
            buttons.add(3);
            mScanSerialButton.setVisibility(View.VISIBLE);
        } else {
            mScanSerialButton.setVisibility(View.GONE);
        }

        if (photo) {
            buttons.add(0);
            mCameraButton.setVisibility(View.VISIBLE);
        } else {
            mCameraButton.setVisibility(View.GONE);
        }

        if (galery) {
            buttons.add(2);
            mGalleryButton.setVisibility(View.VISIBLE);
        } else {
            mGalleryButton.setVisibility(View.GONE);
        }
        if (cheque) {
            buttons.add(4);
            mChequeButton.setVisibility(View.VISIBLE);
        } else {
            mChequeButton.setVisibility(View.GONE);
        }
        // The note button is shown or hidden like the others.
        if (note) {
            mNoteButton.setVisibility(View.VISIBLE);
        } else {
            mNoteButton.setVisibility(View.GONE);
        }
        if (aksiz) {
            buttons.add(8);
            mScanAksiz.setVisibility(View.VISIBLE);
        } else {
            mScanAksiz.setVisibility(View.GONE);
        }
        if (multiPhoto) {
            buttons.add(9);
            mMultiPhotoButton.setVisibility(View.VISIBLE);
        } else {
            mMultiPhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the hidden state matters here. Slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Without this, a sheet swiped away would leave the fragment attached with nothing
                // visible.
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };



    @Override
    public void onClick(View v) {
        // The expected codes setter accepts null, so the value is normalized here before the regex
        // check and before it is put into intent extras.
        mExpectedCodes = (mExpectedCodes == null ? "[]" : mExpectedCodes) ;
        switch (v.getId()) {
            case R.id.bt_camera: {
                takePhoto();
                break;
            }
            case R.id.bt_gallery: {
                choosePhoto();
                break;
            }
            case R.id.bt_scan_qr: {

                // If the string contains any ASCII letter, it is sent as required formats;
                // otherwise it is sent as required codes. For example, "[\"QR_CODE\"]" becomes
                // formats with empty codes, while "[]" or "[123,456]" becomes codes with empty
                // formats.
                if (mExpectedCodes.matches(".*[a-zA-Z].*")) {
                    takeQR(mExpectedCodes, "");
                } else {
                    takeQR("", mExpectedCodes);
                }
                break;
            }
            case R.id.bt_scan_serial: {
                takeSN();
                break;
            }
            case R.id.bt_scan_cheque: {
                takeCheque();
                break;
            }
            case R.id.bt_note: {
                takeNote();
                break;
            }
            case R.id.bt_multi_camera: {
                takeMultiPhoto();
                break;
            }
            case R.id.bt_scan_aksiz: {
                takeAksiz();
                break;
            }
            // Cancel, and any id not listed above, just closes the sheet.
            default: {
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * Opens the OCR screen in AKSIZ_MODE with the expected codes and SCAN_CHEQUE_IMAGE set to
     * false. The result comes back under CHEQUE_REQUEST_CODE and is handled the same way as a
     * cheque.
     */
    public void takeAksiz() {
        Intent i = new Intent(getActivity(), OcrCaptureActivity.class);
        i.putExtra("SCAN_MODE", "AKSIZ_MODE");
        i.putExtra("EXPECTED_CODES", mExpectedCodes);
        i.putExtra("SCAN_CHEQUE_IMAGE", false);


        // If CameraUtility.checkPermission returns false, nothing is launched from this method.
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, CHEQUE_REQUEST_CODE);
        }
    }

    public void takeCheque() {
        Intent i = new Intent(getActivity(), OcrCaptureActivity.class);
        i.putExtra("SCAN_MODE", "CHEQUE_MODE");
        i.putExtra("EXPECTED_CODES", mExpectedCodes);
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, CHEQUE_REQUEST_CODE);
        }
    }

    /**
     * Same as takeCheque(), except the caller supplies the expected codes string instead of
     * mExpectedCodes.
     */
    public void takeCheque(String testCodes) {
        Intent i = new Intent(getActivity(), OcrCaptureActivity.class);
        i.putExtra("SCAN_MODE", "CHEQUE_MODE");
        i.putExtra("EXPECTED_CODES", testCodes);
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, CHEQUE_REQUEST_CODE);
        }
    }

    /**
     * Serial-number scan with request code 90. It passes the expected length, and copies the
     * "CheckTask" argument so the scanner sees the same mode.
     */
    public void takeSN() {
        Intent i = new Intent(getActivity(), OcrCaptureActivity.class);
        i.putExtra("SCAN_MODE", "SN_MODE");
        i.putExtra("EXPECTED_LENGTH", mExpectedLength);
        // getArguments() is dereferenced directly here, so the fragment must be given an arguments
        // bundle before this runs.
        if(getArguments().get("CheckTask")!=null && getArguments().get("CheckTask").equals("CheckTask")){
            i.putExtra("CheckTask", "CheckTask");
        }
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, 90);
        }
    }

    /**
     * Opens QrCodeScanner with the same request code 89 as the ML Kit path, so both results go
     * through one branch. onClick calls the two-argument overload instead.
     */
    public void takeQR() {
        Intent i = new Intent(getActivity(), QrCodeScanner.class);
        i.putExtra("SCAN_MODE", "QR_CODE_MODE");
        i.putExtra("EXPECTED_LENGTH", mExpectedLength);
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, 89);
        }
    }
    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * as the result API requires. The result is passed to onActivityResult as request code 435, so
     * the API 33+ picker path reuses the legacy gallery branch.
     */
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onActivityResult(435, result.getResultCode(), result.getData());
            });
    /**
     * Starts the ML Kit live preview in TASK_SCAN mode. Only one of formats or codes is normally
     * non-empty, as chosen in onClick.
     */
    public void takeQR(String expectedFormats, String expectedCodes) {
        Log.e("expectedForamts", "formats = " + expectedFormats);
        Log.e("expectedCodes", "expectedCodes = " + expectedCodes);
        Intent i = new Intent(getActivity(), CameraXLivePreviewActivity.class);
        i.putExtra("EXPECTED_LENGTH", mExpectedLength);
        i.putExtra("ML_KIT_SCAN_MODE", Config.ScanMode.TASK_SCAN);
        i.putExtra("FORMATS_REQUIRED", expectedFormats);
        i.putExtra("CODES_REQUIRED", expectedCodes);
        if (CameraUtility.checkPermission(getActivity())) {
            startActivityForResult(i, 89);
        }
    }

    public boolean isAksiz() {
        return aksiz;
    }

    public void setAksiz(boolean aksiz) {
        this.aksiz = aksiz;
    }

    /**
     * No permission check is done here. The note screen's result comes back under
     * NOTE_REQUEST_CODE with its text in "QR_VALUE".
     */
    public void takeNote() {
        Intent i = new Intent(getActivity(), ConsNoteInputActivity.class);
        i.putExtra("EXTRA_TASK_ID", taskID);
        startActivityForResult(i, NOTE_REQUEST_CODE);
    }

    /**
     * The multi-photo dialog runs as a child fragment and reports its captured file paths through
     * setData.
     */
    public void takeMultiPhoto() {
        DialogMakePhotos dialogMakePhotos = DialogMakePhotos.newInstance();
        dialogMakePhotos.setListener(this);
        dialogMakePhotos.show(getChildFragmentManager(), "");
    }

    /**
     * The explicit camera activity is resolved first so a missing component produces a warning
     * instead of a crash. It launches only when both the permission check and attaching the output
     * file succeed.
     */
    public void takePhoto() {

        Intent takePictureIntent = new Intent(getContext(), PepsellCameraActivity.class);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            if (CameraUtility.checkPermission(getActivity())) {
                if (attachPhotoFileToIntent(takePictureIntent)) {
                    startActivityForResult(takePictureIntent, 436);
                }
            }
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWarning(getString(R.string.no_camera));
            }
        }

    }

    /**
     * Started when the live scanner returns RESULT_MANUAL_INPUT. The typed code comes back under
     * MANUAL_REQUEST_CODE.
     */
    public void manualInputCode() {
        Intent i = new Intent(getActivity(), CodeInputActivity.class);
        i.putExtra("SCAN_MODE", "QR_CODE_MODE");
        i.putExtra("EXPECTED_LENGTH", mExpectedLength);
        startActivityForResult(i, MANUAL_REQUEST_CODE);
    }

    /**
     * Returns true even when createImageFile returns null. In that case no EXTRA_OUTPUT is set and
     * mCurrentPhotoPath keeps whatever value it already had. It returns false only when file
     * creation throws IOException, after showing a warning when the host is MainActivity.
     */
    private boolean attachPhotoFileToIntent(Intent cameraIntent) {
        try {
            File file = ProjectFileUtils.createImageFile();
            if (file != null) {
                mCurrentPhotoPath = file.getAbsolutePath();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ProjectFileUtils.getFileUri(file));
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWarning(getString(R.string.cant_create_temp_file));
            }
        }
        return false;
    }

    /**
     * Chooses a branch by request code and result, posts the matching event, and then closes the
     * sheet, except when handing off to manual input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "" + requestCode);
        Log.e("resultCode", "" + resultCode);

        // Gallery results count only when they carry either ClipData for a multi-select or a
        // single data Uri.
        if (requestCode == 435 && resultCode == Activity.RESULT_OK && data != null && (data.getClipData() != null || data.getData() != null)) {
            Uri uri = null;
            List<File> files = new ArrayList<>();
            if (data.getClipData() != null) {

                int count = data.getClipData().getItemCount();

                // Every clipped item that could be read goes into files, and uri is left pointing
                // at the last one.
                for (int i = 0; i < count; i++) {
                    uri = data.getClipData().getItemAt(i).getUri();
                    String path = ProjectFileUtils.getPathFromURI((AppCompatActivity) getActivity(), uri);
                    if (path != null) files.add(new File(path));
                }
            } else {
                // A single selection leaves files empty, so the events below carry just the main
                // file.
                uri = data.getData();
            }

            try {

                // If getPathFromURI returns null, the File constructor throws. The catch below
                // then shows the error-getting-data warning.
                File file = new File(ProjectFileUtils.getPathFromURI((AppCompatActivity) getActivity(), uri));

                // With "SendPhoto" in the arguments, a non-null value produces a TextImageTask and
                // a null value produces an AttachFileTaskEvent, both carrying the whole list.
                // Without "SendPhoto", only the main file is posted as an AttachFileEvent.
                if (getArguments().get("SendPhoto") != null && getArguments().get("SendPhoto").equals("SendPhoto")) {
                    if (value != null) {
                        EventBus.getDefault().post(new TextImageTask(value, file, files));
                    } else
                        EventBus.getDefault().post(new AttachFileTaskEvent(file, files));
                } else {
                    EventBus.getDefault().post(new AttachFileEvent(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((MainActivity) getActivity()).showWarning(getString(R.string.error_getting_data));
            }

        } else if (requestCode == 437 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            data.getData();
        }
        //photo scan
        else if (requestCode == 436) {
            Log.i("IMAGE_TAKEN", "Path =" + mCurrentPhotoPath);
            // A cancelled capture, or a missing path, posts nothing and simply falls through to
            // the dismiss at the end.
            if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null) {
                try {
                    Bitmap correctPhoto;
                    Bitmap bitmap;
                    // The photo is decoded, rotated by fixOrientation, and written back as JPEG at
                    // quality 100 over the same path, so receivers read the corrected image. If
                    // writing throws IOException, it is logged and the file is still posted.
                    bitmap = BitmapFactory.decodeFile(new File(mCurrentPhotoPath).getPath());
                    correctPhoto = ProjectFileUtils.fixOrientation(mCurrentPhotoPath, bitmap);
                    try (FileOutputStream out = new FileOutputStream(mCurrentPhotoPath)) {
                        correctPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File file = new File(mCurrentPhotoPath);

                    // Routed the same way as gallery results, but using the single-file event
                    // constructors.
                    if (getArguments().get("SendPhoto") != null && getArguments().get("SendPhoto").equals("SendPhoto")) {
                        if (value != null) {
                            EventBus.getDefault().post(new TextImageTask(value, file));
                        } else
                            EventBus.getDefault().post(new AttachFileTaskEvent(file));
                    } else {
                        EventBus.getDefault().post(new AttachFileEvent(file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).showWarning(getString(R.string.error_getting_data));
                }
            }
        } else if (requestCode == 89 && resultCode == Activity.RESULT_OK && data != null) {
            // In check mode the scanned text goes into a CheckDataTask. Otherwise it is paired
            // with value in a QRTask.
            if(getArguments().get("CheckTask")!=null && getArguments().get("CheckTask").equals("CheckTask")){
                EventBus.getDefault().post(new CheckDataTask(data.getStringExtra("QR_VALUE")));
            } else {
                EventBus.getDefault().post(new QRTask(data.getStringExtra("QR_VALUE"), value));
            }
        } else if (requestCode == 89 && resultCode == CameraXLivePreviewActivity.RESULT_MANUAL_INPUT) {
            // the scanner asked for the code to be typed in by hand
            manualInputCode();
        } else if (requestCode == 90 && resultCode == Activity.RESULT_OK && data != null) {
            // Serial results follow the same split as QR results. In check mode only the text is
            // posted and the photo extra is not read.
            if(getArguments().get("CheckTask")!=null && getArguments().get("CheckTask").equals("CheckTask")){
                EventBus.getDefault().post(new CheckDataTask(data.getStringExtra("SN_VALUE")));
            } else {
                // The serial scanner returns the value under "SN_VALUE" and an optional photo File
                // under the "SCANNED_VALUE" extra.
                EventBus.getDefault().post(new SNTask(data.getStringExtra("SN_VALUE"), (File) data.getExtras().get("SCANNED_VALUE"), value));
            }
        } else if (requestCode == CHEQUE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Unlike the serial branch, the first argument is empty and the scanned text takes the
            // third slot, where the other branches put value.
            SNTask snTask = new SNTask("", (File) data.getExtras().get("SCANNED_VALUE"), data.getStringExtra("SN_VALUE"));
            snTask.setValueInText(true);
            EventBus.getDefault().post(snTask);
        } else if (requestCode == MANUAL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The manual input screen returns its code under the same "QR_VALUE" key that the
            // scanner uses, so routing matches the QR branch.
            Log.e("getStringExtra", data.getStringExtra("QR_VALUE"));
            if(getArguments().get("CheckTask")!=null && getArguments().get("CheckTask").equals("CheckTask")) {
                EventBus.getDefault().post(new CheckDataTask(data.getStringExtra("QR_VALUE")));
            } else {
            EventBus.getDefault().post(new QRTask(data.getStringExtra("QR_VALUE"), value));}
       } else if (requestCode == NOTE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The note screen also returns its text under "QR_VALUE", and it is routed exactly
            // like a scanned QR code.
            Log.e("getStringExtra", data.getStringExtra("QR_VALUE"));
            if(getArguments().get("CheckTask")!=null && getArguments().get("CheckTask").equals("CheckTask")) {
                EventBus.getDefault().post(new CheckDataTask(data.getStringExtra("QR_VALUE")));
            } else {
            EventBus.getDefault().post(new QRTask(data.getStringExtra("QR_VALUE"), value));
            }
        }
        // The sheet stays open only for the manual-input hand-off, so the MANUAL_REQUEST_CODE
        // result can still reach this fragment. Cancelled results and unknown request codes also
        // close it.
        if (requestCode != 89 || resultCode != CameraXLivePreviewActivity.RESULT_MANUAL_INPUT)
            dismissAllowingStateLoss();

    }

    /**
     * Opens a picker that allows multiple images. The result reaches the 435 branch either
     * directly or through galleryLauncher.
     */
    public void choosePhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {

            // On API 33 and above, the return value of the permission check is not used, so the
            // launcher starts either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                ReadStorageUtility.checkPermission(getActivity());
                galleryLauncher.launch(photoPickerIntent);
                } else {
                 // API 23 through 32 launch only after the storage permission check passes. Older
                 // versions launch directly.
                 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ReadStorageUtility.checkPermission(getActivity())) {
                        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.attach_existing_photo)), 435);
                    }
                } else {
                    startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.attach_existing_photo)), 435);
                }
            }

        } catch (ActivityNotFoundException e) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWarning(getString(R.string.no_photo_apps));
            }
        }
    }


    /**
     * Single-image picker with request code 437. It checks resolveActivity up front instead of
     * catching ActivityNotFoundException.
     */
    public void choosePhotoForVision() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        if (photoPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ReadStorageUtility.checkPermission(getActivity())) {
                    startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.attach_existing_photo)), 437);
                }
            } else {
                startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.attach_existing_photo)), 437);
            }
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWarning(getString(R.string.no_photo_apps));
            }
        }
    }

    /**
     * These setters only store values. They must be called before the sheet is shown, because
     * setupDialog reads the flags once.
     */
    public void setQr(boolean qr) {
        this.qr = qr;
    }

    public boolean getQr() {
        return this.qr;
    }

    public boolean isCheque() {
        return cheque;
    }

    public void setCheque(boolean cheque) {
        this.cheque = cheque;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setGalery(boolean galery) {
        this.galery = galery;
    }

    public boolean isSN() {
        return this.sn;
    }

    public void setSN(boolean sn) {
        this.sn = sn;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sent as EXPECTED_LENGTH to the serial, QR and manual input screens. The default is 0.
     */
    public int getmExpectedLength() {
        return mExpectedLength;
    }

    public void setmExpectedLength(int mExpectedLength) {
        this.mExpectedLength = mExpectedLength;
    }

    public String getmExpectedCodes() {
        return mExpectedCodes;
    }

    /**
     * Null is accepted here and becomes "[]" on the next click.
     */
    public void setmExpectedCodes(String mExpectedCodes) {
        this.mExpectedCodes = mExpectedCodes;
    }

    public void setNote(boolean note) {
        this.note = note;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setMultiPhoto(boolean multiPhoto) {
        this.multiPhoto = multiPhoto;
    }

    /**
     * Callback from DialogMakePhotos. Each path is decoded, re-oriented and rewritten in place,
     * then all of them are posted in one TextImageTask with the first file as the main one. A null
     * or empty list posts nothing, but the sheet is still dismissed.
     */
    @Override
    public void setData(List<String> data) {
        if (data != null && data.size() > 0) {
            Bitmap correctPhoto;
            Bitmap bitmap;
            List<File> files = new ArrayList<>();

            for (String item : data) {
                bitmap = BitmapFactory.decodeFile(new File(item).getPath());
                try {
                    // If fixOrientation throws IOException, it is logged and the unchanged file is
                    // still added to the list.
                    correctPhoto = ProjectFileUtils.fixOrientation(item, bitmap);

                    try (FileOutputStream out = new FileOutputStream(item)) {
                        correctPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                files.add(new File(item));
            }

            // TextImageTask is posted here even when value is null, unlike the gallery and camera
            // branches, which fall back to AttachFileTaskEvent in that case.
            EventBus.getDefault().post(new TextImageTask(value, files.get(0), files));
        }
        dismissAllowingStateLoss();
    }


}
