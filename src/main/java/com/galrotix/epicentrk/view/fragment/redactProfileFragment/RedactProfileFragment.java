/*
 * Lets the user edit the profile name, email and avatar, keeping them in shared preferences and
 * sending them to the server. The avatar path lives in imageUri, which comes from preferences or
 * saved state, is set by the gallery or camera flow, and is written back to preferences only in
 * onActivityResult. Saving first writes name and email to preferences, because sendProfileData
 * reads all values back from there. It then builds a multipart request, sends it through the model
 * on a new thread and reports upload progress over EventBus. Navigation back to the partner list
 * happens at once, without waiting for the reply.
 */
package com.galrotix.epicentrk.view.fragment.redactProfileFragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.event.StartUploadingFileEvent;
import com.galrotix.epicentrk.event.StopUploadingProgressEvent;
import com.galrotix.epicentrk.event.UpdateUploadingProgressEvent;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.ReadStorageUtility;
import com.galrotix.epicentrk.tools.WriteStorageUtility;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.viewmodel.ProgressRequestBody;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RedactProfileFragment extends Fragment implements IRedactProfileFragment {

    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Request codes that tell onActivityResult which launched activity returned.
     */
    private static final int RESULT_GALLERY = 1;
    private static final int RESULT_CAMERA = 2;

    private IModel mModel;
    private AppCompatEditText mEtName;
    private AppCompatEditText mEtEmail;
    private Button mBtnSave;
    private ImageView mIvUserLogo;
    private String imageUri;
    private LinearLayout mLlRedactAvatar;
    private TextView tvChangeAvatar;
    private TextInputLayout tilName;
    private TextInputLayout tilEmail;
    /**
     * Kept so that both result handlers can unsubscribe once the request ends.
     */
    private Subscription mSendUserDataSubscription;

    public static RedactProfileFragment newInstance() {
        return new RedactProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from preferences, or from the saved state when the fragment is recreated, so a
        // camera path set just before is kept. An empty value means no avatar has been chosen yet.
        imageUri = SharedPreferencesHelper.getInstance().getStringValue("Image_path");
        if (savedInstanceState != null) imageUri = savedInstanceState.getString("Image_path", imageUri);

        mModel = new Model();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redact_profile, container, false);

        WriteStorageUtility.checkPermission(getContext());
        init(view);

        mBtnSave.setOnClickListener(clickedView -> saveData());

        // Fields are filled from preferences each time the view is created, so edits that were not
        // saved are dropped.
        mEtName.setText(SharedPreferencesHelper.getInstance().getStringValue("User_mame"));
        mEtEmail.setText(SharedPreferencesHelper.getInstance().getStringValue("User_email"));

        mLlRedactAvatar.setOnClickListener(clickedView -> showDialog());

        if (!imageUri.equals("")) {
            setImage(imageUri);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a camera path that was set but not yet stored in preferences, in case the activity
        // is recreated while the camera app is open.
        outState.putString("Image_path", imageUri);
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving and shows a new partner list.
        transactionToFragment();
    }

    @Override
    public String getCurrentTag() {
        return RedactProfileFragment.this.getClass().getName();
    }

    @Override
    public void init(View view) {
        mEtName = view.findViewById(R.id.et_name_input_redact);
        mEtEmail = view.findViewById(R.id.et_email_input_redact);
        mBtnSave = view.findViewById(R.id.btn_redact_save);
        mIvUserLogo = view.findViewById(R.id.iv_logo_person_redact);
        mLlRedactAvatar = view.findViewById(R.id.ll_frag_redact_photo);
        tvChangeAvatar = view.findViewById(R.id.tv_change_avatar);
        tilName = view.findViewById(R.id.til_name);
        tilEmail = view.findViewById(R.id.til_email);
        // Must run after the views above are found, because it sets their hints and texts.
        setLanguageStrings(getContext());
    }

    /**
     * Every label is looked up by key through GreenDaoHelper.getLngString, so the texts follow the
     * app's chosen language.
     */
    public void setLanguageStrings(Context context) {
        tilName.setHint(GreenDaoHelper.getLngString(context, "name"));
        tilEmail.setHint(GreenDaoHelper.getLngString(context, "e_mail"));
        mBtnSave.setText(GreenDaoHelper.getLngString(context, "save"));
        tvChangeAvatar.setText(GreenDaoHelper.getLngString(context, "change_avatar"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored without any message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_GALLERY) {
                imageUri = "file://" + getRealPathFromURI(data.getData());
                SharedPreferencesHelper.getInstance().putStringValue("Image_path", imageUri);
                setImage(imageUri);
                Log.d("Path", imageUri);
            } else if (requestCode == RESULT_CAMERA) {
                // With EXTRA_OUTPUT the camera returns no image data, so the path stored before
                // launching is used.
                SharedPreferencesHelper.getInstance().putStringValue("Image_path", imageUri);
                setImage(imageUri);
                Log.d("PathC", imageUri);
            } else {
                Toast.makeText(getContext(), GreenDaoHelper.getLngString(getContext(), "no_image_selected"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a file in a subfolder of the public DCIM directory named IMG_ plus a yyyyMMdd_HHmmss
     * timestamp plus .jpg, and returns null when that folder cannot be created. Two shots taken
     * within the same second get the same name.
     */
    private File getOutputMediaFile() {
        File mediaFile;
        String imagePath;

        File mediaStorageDirIn = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.dcimDir));

        if (!mediaStorageDirIn.exists()) {
            if (!mediaStorageDirIn.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
        mediaFile = new File(mediaStorageDirIn.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        imagePath = mediaStorageDirIn.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";

        // Register the new image in the media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(imagePath));
        values.put(MediaStore.Images.ImageColumns.DATA, mediaFile.getAbsolutePath());
        // A media store that takes no file path (Android 11 on) refuses it; the camera still
        // writes the file.
        try {
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException ignored) {
            // the picture goes unlisted until the media scanner finds it
        }

        return mediaFile;
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(GreenDaoHelper.getLngString(getContext(), "change_the_image_question"))
                .setPositiveButton(GreenDaoHelper.getLngString(getContext(), "gallery"), (dialog, which) -> {
                    // Without the permission nothing opens, and the dialog still closes.
                    if (WriteStorageUtility.checkPermission(getContext())) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, GreenDaoHelper.getLngString(getContext(), "choose_photo")), RESULT_GALLERY);
                    }
                })
                .setNegativeButton(GreenDaoHelper.getLngString(getContext(), "camera"), (dialog, which) -> {
                    File file;
                    // Without a photo folder the camera is not opened either.
                    if (CameraUtility.checkPermission(getContext()) && (file = getOutputMediaFile()) != null) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Set before the camera starts so that onActivityResult and
                        // onSaveInstanceState can see it.
                        imageUri = Uri.fromFile(file).toString();

                        // Default VM policy so a file:// URI can be handed to the camera app
                        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(policyBuilder.build());

                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Tells the camera app to write the full-size picture to this file.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(imageUri));
                        startActivityForResult(cameraIntent, RESULT_CAMERA);
                    }
                    dialog.dismiss();
                })
                .setNeutralButton(GreenDaoHelper.getLngString(getContext(), "cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Создаем AlertDialog:
        AlertDialog alert = builder.create();

        // и отображаем его:
        alert.show();
    }

    private void setImage(String image) {
        // The image is drawn only when both storage permission checks pass; otherwise the view
        // keeps its current image.
        if (WriteStorageUtility.checkPermission(getContext()) && ReadStorageUtility.checkPermission(getContext())) {
            Glide
                    .with(getContext())
                    .load(image)
                    .into(mIvUserLogo);
        }
    }

    /**
     * Returns the DATA column of the first row. If the query returns no cursor, no row or no such
     * column, it falls back to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : contentUri.getPath();
            // The cursor is closed on both branches before the path is returned.
            cursor.close();
            return path;
        }
    }

    private void saveData() {
        // These writes must come before sendProfileData, which reads the values back from
        // preferences.
        SharedPreferencesHelper.getInstance().putStringValue("User_mame", mEtName.getText().toString());
        SharedPreferencesHelper.getInstance().putStringValue("User_email", mEtEmail.getText().toString());
        sendProfileData();
        transactionToFragment();
        // The success toast is shown before the server has replied; failures are reported later by
        // sendDataToApiResponseException.
        Toast.makeText(getContext(), GreenDaoHelper.getLngString(getContext(), "data_save_successful"), Toast.LENGTH_SHORT).show();
        ((MainActivity) getContext()).initNavPanel();
    }

    private void transactionToFragment() {
        ((MainActivity) getActivity()).navigatorBackPressed(PartnersListFragment.newInstance());
    }

    public void sendProfileData() {
        String user_id, user_name, user_email, imagePath;

        // The user id sent is the value stored under "Phone_Number".
        user_id = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
        user_name = SharedPreferencesHelper.getInstance().getStringValue("User_mame");
        user_email = SharedPreferencesHelper.getInstance().getStringValue("User_email");
        imagePath = SharedPreferencesHelper.getInstance().getStringValue("Image_path");

        Uri file_uri = Uri.parse(imagePath);
        File file = new File(file_uri.getPath());

        RequestBody USER_ID = createPartFromString(user_id);
        RequestBody NAME = createPartFromString(user_name);
        RequestBody EMAIL = createPartFromString(user_email);

        // Start is posted only when a file will be attached, matching the condition for filePart
        // below, so progress and stop events come only with an upload.
        if (file.exists()) EventBus.getDefault().post(new StartUploadingFileEvent());

        Map<String, RequestBody> map = new HashMap<>();
        map.put("USER_ID", USER_ID);
        map.put("NAME", NAME);
        map.put("EMAIL", EMAIL);

        // Progress percentages and the end or error of the file upload are relayed as EventBus
        // events.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                EventBus.getDefault().post(new UpdateUploadingProgressEvent(percentage));
            }

            @Override
            public void onError(String message) {
                Log.d("PROGRESS", "onError " + message);
                EventBus.getDefault().post(new StopUploadingProgressEvent());
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new StopUploadingProgressEvent());
            }
        });

        // Without a chosen photo the part is null, which Retrofit leaves out.
        MultipartBody.Part filePart = file.exists() ? MultipartBody.Part.createFormData("upload", file.getName(), progressRequestBody) : null;

        // Work runs on a new thread, and both handlers run on the main thread, where they show
        // toasts.
        mSendUserDataSubscription = mModel.sendChangeProfileDataRequest(map, filePart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::sendDataToApiHandler,
                        this::sendDataToApiResponseException
                );
    }

    /**
     * A failed request ends the subscription and shows a connection error, as the screen has
     * already said the data was saved.
     */
    private void sendDataToApiResponseException(Throwable throwable) {
        if (!mSendUserDataSubscription.isUnsubscribed()) {
            mSendUserDataSubscription.unsubscribe();
        }
        // The toast takes its context from the avatar view.
        Toast.makeText(mIvUserLogo.getContext(), GreenDaoHelper.getLngString(mIvUserLogo.getContext(), "connection_error"), Toast.LENGTH_LONG).show();
    }

    /**
     * The response body is not inspected; a status other than 2xx is taken as a failed request.
     */
    private void sendDataToApiHandler(Response<JsonElement> jsonElementResponse) {
        if (!mSendUserDataSubscription.isUnsubscribed()) {
            mSendUserDataSubscription.unsubscribe();
        }
        // Passing null is fine because this handler never reads its argument.
        if (!jsonElementResponse.isSuccessful()) sendDataToApiResponseException(null);
    }

    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        // Each text value goes as a form part of type MultipartBody.FORM, which is
        // multipart/form-data.
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }
}
