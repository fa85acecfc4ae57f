/*
 * Shows a dialog where the user takes photos one at a time with the app's camera activity and
 * returns the list of their file paths. Tapping the add tile creates a timestamped image file and
 * stores its path in the photo field. It then launches the camera through the launcher registered
 * in onAttach. On RESULT_OK the callback appends that path to the result list and puts a thumbnail
 * before the add tile; tapping a thumbnail opens its bitmap full screen with a shared-element
 * transition. OK passes the list, or null when it is empty, to the listener given through
 * setListener, then closes the dialog.
 */
package com.galrotix.epicentrk.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.tools.UiUtils;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.activity.OpenImageActivity;
import com.galrotix.epicentrk.view.activity.PepsellCameraActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DialogMakePhotos extends DialogFragment {

    /**
     * Shared 100dp square params with left and top margins of 10dp, built in onCreateView and
     * reused for every thumbnail the camera callback adds.
     */
    LinearLayout.LayoutParams params = null;
    /**
     * Registered in onAttach, because the Activity Result API needs registration before the
     * fragment reaches the started state.
     */
    ActivityResultLauncher<Intent> cameraLauncher = null;
    /**
     * Absolute paths of the photos taken so far, in shooting order. onCreateView replaces it with
     * an empty list, and the camera callback recreates it if it is null.
     */
    List<String> result = null;
    /**
     * Path of the file made for the shot in progress; the camera callback reads it, so it has to
     * be set before the launcher fires.
     */
    String photo = null;
    private LinearLayout mLlHeader;
    private LinearLayout mLlButton;
    private Button mBtnOk;
    private GridLayout glImageCon;
    private ImageView ivAddPhoto;
    private TextView tvMakeMultiPhoto;
    private OnFragmentAddPhotoInteractionListener mListener;

    /**
     * The arguments bundle is empty, so the listener has to be supplied with setListener after
     * creation.
     */
    public static DialogMakePhotos newInstance() {
        Bundle arguments = new Bundle();
        DialogMakePhotos fragment = new DialogMakePhotos();

        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why this happens here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_main_layout_);

        View view = inflater.inflate(R.layout.fragment_dialog_add_photo, container, false);
        result = new ArrayList<>();

        mLlHeader = view.findViewById(R.id.ll_header);
        mLlButton = view.findViewById(R.id.ll_button_ok);
        mBtnOk = view.findViewById(R.id.btn_ok);
        glImageCon =view.findViewById(R.id.gl_image_con);
        ivAddPhoto = view.findViewById(R.id.iv_add_photo);
        tvMakeMultiPhoto =view.findViewById(R.id.tv_make_multi_photo);
        tvMakeMultiPhoto.setText( GreenDaoHelper.getLngString( getContext(), "make_multi_photo"));

        new ArrayList<>(Arrays.asList( "".split("###")));

        // Pixel sizes for 100dp thumbnail tiles and 10dp gaps, turned into the shared params
        // below.
        int dpSize = UiUtils.dpToPx( 100, getContext());
        int dpMargin = UiUtils.dpToPx( 10, getContext());

        params = new LinearLayout.LayoutParams(dpSize,dpSize);
        params.setMargins(dpMargin, dpMargin, 0,0);


        ivAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent( getActivity(), PepsellCameraActivity.class);

                try {

                    // Nothing is launched when the permission check fails or no file could be made
                    // (null path). Any exception from these steps is reported as a missing camera,
                    // but only when the host is MainActivity.
                    if(CameraUtility.checkPermission(getActivity())) {
                        photo = attachPhotoFileToIntent(takePictureIntent);
                        if (photo != null) {
                            cameraLauncher.launch(takePictureIntent);
                        }
                    }
                    } catch (Exception e) { // no camera on device
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).showWarning(getString(R.string.no_camera));
                    }

            }
        });

        mBtnOk.setOnClickListener(v -> {
            // A non-empty list goes to the listener as is, and an empty or null list is sent as
            // null. With no listener, nothing is delivered and a toast is shown instead.
            if (mListener != null && result != null && result.size() > 0) {

                    mListener.setData(result);
            } else if(mListener != null && (result == null|| result.size() == 0))
                mListener.setData( null);
            else   // if mListener == null
                Toast.makeText(getContext(), "Error sending. Not enough memory! ", Toast.LENGTH_SHORT).show();

            // Runs on every branch, so each OK press closes the dialog.
            dismiss();

        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        cameraLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK with a pending path counts, so a cancelled shot leaves the
                    // list and grid unchanged. The lambda parameter named result hides the list
                    // field, hence this.result.
                    if(result.getResultCode() == Activity.RESULT_OK)
                        if (photo != null) {
                            if (this.result == null)
                                this.result = new ArrayList<>();

                            this.result.add(new String(photo));

                            // After two shots the grid holds thumbnail one, thumbnail two, then
                            // the add tile.
                            glImageCon.removeView(ivAddPhoto);

                                ImageView imageView = new ImageView(getContext());
                                imageView.setLayoutParams(params);
                                imageView.setAdjustViewBounds(true);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                // Matches the name in the Pair built in the click handler, so the
                                // full-screen activity can animate from this view.
                                imageView.setTransitionName("openFullImage");

                                glImageCon.addView(imageView);

                                // Glide loads the file at this path into the thumbnail.
                                Glide.with(getContext()).load(photo).into(imageView);

                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(((Activity) getContext()),
                                                new Pair<View, String>(imageView, "openFullImage"));

                                        v.invalidate();

                                        // The bitmap currently shown, not the file path, is what
                                        // goes to OpenImageActivity under the DRAW_IMAGE key.
                                        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) v).getDrawable();
                                        Bitmap bitmap = drawable.getBitmap();

                                        Intent fullscreenIntent = new Intent(v.getContext(), OpenImageActivity.class);
                                        fullscreenIntent.putExtra("DRAW_IMAGE", bitmap);

                                        v.getContext().startActivity(fullscreenIntent, options.toBundle());
                                    }
                                });

                            glImageCon.addView(ivAddPhoto)  ;  // keep the add-photo button last in the grid
                        }
                }
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, pressing OK shows the toast instead of delivering the list.
        mListener = null;
    }

    /**
     * Creates an image file named from the current time in milliseconds. It puts the file's URI
     * into the intent as EXTRA_OUTPUT and the same time value as LONG_IMAGE_FILE_END. Returns the
     * absolute path, or null when no file was made or an IOException occurred; in the IOException
     * case MainActivity hosts also show a warning.
     */
    private String attachPhotoFileToIntent(Intent intent) {

        String photoFilePath = null;

        try {

            long photoStartValue = new Date().getTime();
            File photoFile = ProjectFileUtils.createImageFile(photoStartValue);

            if (photoFile != null) {

                photoFilePath = photoFile.getAbsolutePath();
                Uri photoUri = ProjectFileUtils.getFileUri(photoFile);

                intent.putExtra("LONG_IMAGE_FILE_END", photoStartValue);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,  photoUri);
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showWarning(getString(R.string.cant_create_temp_file));
            }
        }

        return photoFilePath;
    }

    public void setListener(OnFragmentAddPhotoInteractionListener listener) {
        mListener = listener;
    }

    public interface OnFragmentAddPhotoInteractionListener {
        void setData(List<String> data);
    }
}
