/*
 * Registration screen that collects a name, a phone number with country code and a PIN. The
 * presenter is created in onCreate and gets the views in onCreateView, after init has looked them
 * up and applied localized strings. On a button tap it sends only the picker's full phone number,
 * and it calls back here to show progress, errors, or to move to the SMS step. Prefilled values
 * come from fragment arguments, while the avatar URI lives in shared preferences under one key.
 * That key is read on creation and rewritten when a gallery or camera picture returns. Tapping the
 * avatar opens a dialog that starts a gallery pick or a camera capture, and onActivityResult tells
 * them apart by request code.
 */
package com.galrotix.epicentrk.view.fragment.registrationFragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.registrationPresenter.IRegistrationPresenter;
import com.galrotix.epicentrk.presenter.registrationPresenter.RegistrationPresenter;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.ReadStorageUtility;
import com.galrotix.epicentrk.tools.WriteStorageUtility;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.fragment.smsRegistrationFragment.SMSRegistrationFragment;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationFragment extends Fragment implements IRegistrationFragment {
    private static final String TAG = "myLogs";
    private static final String ARG_NAME = "paramName";
    private static final String ARG_PHONE_NUMBER = "paramPhoneNumber";
    private static final String ARG_EMAIL = "paramEmail";
    private static final String ARG_PIN = "paramPin";
    private static final String ARG_SHOW_FORWARD = "paramTrance";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so the two
     * values must stay distinct.
     */
    private static final int RESULT_GALLERY = 1;
    private static final int RESULT_CAMERA = 2;

    private IRegistrationPresenter mPresenter;

    private Button mBtnRegistration;
    private TextInputLayout mTextInputLayout, mNameInputLayout;
    private AppCompatEditText mEtName;


    private ImageView mIvForward, mIvUserLogo;
    private ProgressBar mProgressBar;
    private EditText mEtPhoneNumber;
    private AppCompatEditText mEtPinCode;
    private CountryCodePicker ccp;
    private String mName, imageUri, mEmail, mPhoneNumber, mPin;
    private boolean mShowForward;
    private TextView tvRulesAgr;


    @Override
    public void onBackPressed() {
        // Back finishes the hosting activity rather than popping to an earlier screen.
        getActivity().finish();
    }

    @Override
    public String getCurrentTag() {
        // The tag is the fully qualified class name, so every instance of this fragment shares one
        // tag.
        return getClass().getName();
    }

    /**
     * Without arguments every prefilled field stays null and mShowForward keeps its default false,
     * so the forward arrow stays hidden.
     */
    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    /**
     * The values go into the argument bundle so they survive fragment recreation; onCreate reads
     * them back under the same keys.
     */
    public static RegistrationFragment newInstance(String name, String phoneNumber, String eMail, String pin, boolean showForward) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putString(ARG_EMAIL, eMail);
        args.putString(ARG_PIN, pin);
        args.putBoolean(ARG_SHOW_FORWARD, showForward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls validateFields on it and wires the button to it.
        if (mPresenter == null) {
            mPresenter = new RegistrationPresenter(this);
        }
        // Read before any view exists; onCreateView calls equals on it, so it must not be null,
        // and an empty string means no saved avatar.
        imageUri = SharedPreferencesHelper.getInstance().getStringValue("Image_path");

        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mPhoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
            mEmail = getArguments().getString(ARG_EMAIL);
            mPin = getArguments().getString(ARG_PIN);
            mShowForward = getArguments().getBoolean(ARG_SHOW_FORWARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        init(view);
        // Links the phone field to the picker so isValidFullNumber and getFullNumber combine the
        // chosen country code with the typed digits; this needs init to have found both views
        // first.
        ccp.registerCarrierNumberEditText(mEtPhoneNumber);
        // The presenter receives the views themselves rather than their current values.
        mPresenter.validateFields(mEtName, ccp, mEtPinCode, mBtnRegistration, mTextInputLayout, mEtPhoneNumber, tvRulesAgr);

        mBtnRegistration.setOnClickListener(clickedView -> {
            // Only a number the picker accepts is sent, and only that number; name and PIN are
            // read later, when moving to the SMS step. Otherwise a short toast appears and no
            // request goes out.
            if (ccp.isValidFullNumber()) {
                mPresenter.sendFirstRegistrationRequest(ccp.getFullNumber());
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.phone_validation_error), Toast.LENGTH_SHORT).show();
            }
        });

        // When mShowForward is set, the forward arrow skips straight to the SMS step with the current
        // field values.
        if (mShowForward) {
            mIvForward.setVisibility(View.VISIBLE);
            mIvForward.setOnClickListener(clickedView -> {
                transactionToSMSRegistrationFragment();
            });
        }
        // Only non-null arguments are written, so fields keep their layout defaults when the
        // fragment was created without them.
        if (mName != null) {
            mEtName.setText(mName);
        }

        if (mPhoneNumber != null) {
            mEtPhoneNumber.setText(mPhoneNumber);
        }


        if (mPin != null) {
            mEtPinCode.setText(mPin);
        }

        if (!imageUri.equals("")) {
            setImage(imageUri);
        }

        // The same utility checks are repeated in showDialog and setImage before each storage or
        // camera use.
        WriteStorageUtility.checkPermission(getContext());
        CameraUtility.checkPermission(getContext());
        ReadStorageUtility.checkPermission(getContext());
        mIvUserLogo.setOnClickListener(clickedView -> {
            showDialog();
        });
        // Location is requested only on API 23 and up, and only when either permission is missing;
        // the request goes through the activity, so its result arrives there with code 100.
        final int COARSE_LOCATION = 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int access_coarse_location = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int access_fine_location = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (!(access_coarse_location == PackageManager.PERMISSION_GRANTED
                    && access_fine_location == PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, COARSE_LOCATION);
            }
        }
        return view;
    }

    /**
     * The SMS step gets the current name, the picker's full number, an empty email and the PIN. A
     * second, identical instance is built only to read its tag. The cast requires the host to be
     * AuthActivity.
     */
    @Override
    public void transactionToSMSRegistrationFragment() {
        ((AuthActivity) getActivity()).navigator(SMSRegistrationFragment.newInstance(mEtName.getText().toString(),
                ccp.getFullNumber(), "", mEtPinCode.getText().toString()),
                SMSRegistrationFragment.newInstance(mEtName.getText().toString(),
                        ccp.getFullNumber(), "", mEtPinCode.getText().toString()).getCurrentTag());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's subscriptions when the fragment itself is destroyed.
        mPresenter.unsubscribe();
    }

    @Override
    public void init(View view) {
        mEtPhoneNumber = view.findViewById(R.id.et_phone_input);
        mEtName = view.findViewById(R.id.et_name_registration);
        mEtPinCode = view.findViewById(R.id.et_pin_code_input);
        mBtnRegistration = view.findViewById(R.id.btn_registration);
        mTextInputLayout = view.findViewById(R.id.pin_code_input_layout);
        mNameInputLayout = view.findViewById(R.id.name_input_layout);
        mIvForward = view.findViewById(R.id.ic_forward);
        mIvUserLogo = view.findViewById(R.id.iv_logo_person_registration);
        mProgressBar = view.findViewById(R.id.pb_registration);
        ccp = view.findViewById(R.id.ccp);
        tvRulesAgr = view.findViewById(R.id.rules_agreement);
        // Strings are applied last because they are written into the views found above.
        setLanguageStrings(getContext());
    }

    /**
     * Uses getContext() rather than the parameter, and takes each text from GreenDaoHelper by key.
     * country_codes restricts the picker's master country list, and terms_policy is HTML whose
     * links become clickable through LinkMovementMethod.
     */
    public void setLanguageStrings(Context context) {
        mEtPhoneNumber.setHint(GreenDaoHelper.getLngString(getContext(), "phone"));
        mBtnRegistration.setText(GreenDaoHelper.getLngString(getContext(), "registration"));
        mNameInputLayout.setHint(GreenDaoHelper.getLngString(getContext(), "name"));
        mTextInputLayout.setHint(GreenDaoHelper.getLngString(getContext(), "pin_code"));
        ccp.setCustomMasterCountries(GreenDaoHelper.getLngString(getContext(), "country_codes"));
        String rules_agr = GreenDaoHelper.getLngString(getContext(), "terms_policy");
        tvRulesAgr.setText(Html.fromHtml(rules_agr));
        tvRulesAgr.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showResponseException(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAlertDialog(String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled pick or capture, change nothing; the toast appears
        // only for an OK result with an unknown request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {
                imageUri = "file://" + getRealPathFromURI(data.getData());
                SharedPreferencesHelper.getInstance().putStringValue("Image_path", imageUri);
                setImage(imageUri);

                Log.d("Path", imageUri);
            } else if (requestCode == RESULT_CAMERA) {
                // Camera results carry no usable data here; imageUri was already set to the output
                // file's URI in showDialog before the capture started, and it is saved as is.
                SharedPreferencesHelper.getInstance().putStringValue("Image_path", imageUri);
                setImage(imageUri);
                Log.d("PathC", imageUri);
            } else
                Toast.makeText(getContext(), getContext().getString(R.string.no_image_selected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Returns a new JPEG file named IMG_ plus a yyyyMMdd_HHmmss timestamp in a folder under the
     * public DCIM directory, or null when that folder cannot be created. The file itself is not
     * created here; the camera writes it.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), getString(R.string.dcimDir));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.MediaColumns.DATA, mediaFile.getAbsolutePath());

        // Registers the path with the media store before the camera has written the file. A media
        // store that takes no file path (Android 11 on) refuses it; the camera still writes the file.
        try {
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException ignored) {
            // the picture goes unlisted until the media scanner finds it
        }


        return mediaFile;
    }

    /**
     * Requests the camera permission through the hosting activity each time the dialog opens, then
     * offers gallery, camera or cancel. The cast requires getContext() to be an AppCompatActivity.
     */
    private void showDialog() {
        int READ_PHOTO = 121;
        ActivityCompat.requestPermissions((AppCompatActivity) getContext(), new String[]{Manifest.permission.CAMERA}, READ_PHOTO);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(getContext().getString(R.string.change_the_image_question))
                .setPositiveButton(getContext().getString(R.string.gallery), (dialog, id) -> {
                    // If the storage check fails, the dialog simply closes without opening a
                    // picker.
                    if (WriteStorageUtility.checkPermission(getContext())) {
                        Intent pictureActionIntent;
                        // Picks from the external images table, wrapped in a chooser; the result
                        // returns to onActivityResult with RESULT_GALLERY.
                        pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pictureActionIntent.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(pictureActionIntent,
                                        getContext().getString(R.string.choose_photo)),
                                RESULT_GALLERY);
                    }
                    dialog.dismiss();
                }).setNegativeButton(getContext().getString(R.string.camera), (dialog, id) -> {
            File photoFile;
            // Without a photo folder the camera is not opened either.
            if (CameraUtility.checkPermission(getContext()) && (photoFile = getOutputMediaFile()) != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Set before launching so onActivityResult can save it. If the capture is
                // cancelled, the field keeps this URI while preferences keep the previous one.
                imageUri = Uri.fromFile(photoFile).toString();
                // Relaxed VM policy so a file:// URI can be passed to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // EXTRA_OUTPUT makes the camera write the full image to this file rather than
                // return a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(imageUri));
                startActivityForResult(takePictureIntent, RESULT_CAMERA);
            }
            dialog.dismiss();
        }).setNeutralButton(getContext().getString(R.string.cancel), (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void setImage(String imageUrl) {
        if (WriteStorageUtility.checkPermission(getContext())) {
            if (ReadStorageUtility.checkPermission(getContext())) {
                Glide.with(getContext()).load(Uri.parse(imageUrl)).into(mIvUserLogo);
            }
        }

    }

    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Only the first row's DATA column is read; without a row or that column the URI's own
            // path is used. The cursor is closed before returning.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String s = idx >= 0 && cursor.moveToFirst() ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
            return s;
        }
    }

}
