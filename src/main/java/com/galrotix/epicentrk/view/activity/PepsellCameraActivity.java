/*
 * Custom camera screen that takes a photo into a file and returns RESULT_OK once the user confirms
 * it. onCreate picks the file, then builds CameraController with the file path, texture view and
 * activity lifecycle. The controller reports focus, the finished photo and errors through
 * mCameraControllerCallback. A taken photo switches the screen into preview mode through
 * setPhotoTaken. Confirm then ends the activity, while back returns to capture mode. Any camera
 * error finishes with RESULT_CANCELED.
 */
package com.galrotix.epicentrk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.rxcamera2.CameraController;
import com.galrotix.epicentrk.rxcamera2.OpenCameraException;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class PepsellCameraActivity extends AppCompatActivity {
    private static final String TAG = "com.galrotix.epicentrk.view.activity.PepsellCameraActivity";

    private CameraController mCameraController;
    private ImageView ivTakePhoto;
    private ImageView ivSwitchCamera;
    private View mFocusIndicator;

    private boolean photoTaken = false;
    private ImageView ivPhotoTaken;
    private ImageView ivConfirmPhoto;

    private ImageView ivBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pepsell_camera);

        // A positive LONG_IMAGE_FILE_END value chooses ProjectFileUtils.createImageFile(long); 0
        // or a missing extra chooses the version without arguments.
        long imageFileEnd = 0;
        if (getIntent().getExtras() != null) {
            imageFileEnd = getIntent().getExtras().getLong("LONG_IMAGE_FILE_END");
        }

        File photoFile = null;
        try {
            photoFile = imageFileEnd > 0? ProjectFileUtils.createImageFile(imageFileEnd): ProjectFileUtils.createImageFile();
        } catch (IOException e){
            e.printStackTrace();
        }


        ivTakePhoto = findViewById(R.id.customCameraActivity_takePhoto);
        ivTakePhoto.setOnClickListener((View view) -> {
            animateClick(view);
            mCameraController.takePhoto();
        });

        ivSwitchCamera = findViewById(R.id.customCameraActivity_switchCamera);
        ivSwitchCamera.setOnClickListener((view) -> mCameraController.switchCamera());

        mFocusIndicator = findViewById(R.id.customCameraActivity_focusIndicator);

        mCameraController = new CameraController(
                this,
                mCameraControllerCallback,
                photoFile.getAbsolutePath(),
                findViewById(R.id.customCameraActivity_textureView),
                1,
                getLifecycle()
        );

        ivBackButton = findViewById(R.id.iv_back_button);
        ivBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                animateClick(v);
                // Back in preview mode returns to capture mode instead of leaving, so a second
                // press is needed to cancel.
                if(photoTaken)
                    setPhotoTaken(false);
                else {
                    setResult(RESULT_CANCELED);
                    PepsellCameraActivity.this.finish();
                }
            }
        });

        ivPhotoTaken = findViewById(R.id.iv_photo_taken);
        ivConfirmPhoto = findViewById(R.id.confirm_photo);
        ivConfirmPhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                animateClick(v);

                // No data is attached; the caller gets only RESULT_OK.
                setResult(RESULT_OK);
                PepsellCameraActivity.this.finish();
            }
        });
    }

    /**
     * Shrinks the view to 70 percent over 50 ms, then back to full size over 50 ms. The scale is
     * reset first so a new tap always starts from full size.
     */
    private void animateClick(View view){
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate()
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(50)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(50)
                                .start();
                    }
                })
                .start();
    }

    private final CameraController.Callback mCameraControllerCallback = new CameraController.Callback() {
        @Override
        public void onFocusStarted() {
            // The indicator grows from 1x to 2x over 200 ms and stays visible until
            // onFocusFinished hides it.
            mFocusIndicator.setVisibility(View.VISIBLE);
            mFocusIndicator.setScaleX(1);
            mFocusIndicator.setScaleY(1);
            mFocusIndicator.animate()
                    .scaleX(2)
                    .scaleY(2)
                    .setDuration(200)
                    .start();
        }

        @Override
        public void onFocusFinished() {
            mFocusIndicator.setVisibility(View.GONE);
        }


        @Override
        public void onPhotoTaken(String photoUrl, Integer photoSourceType) {
            Glide.with(ivPhotoTaken).load(photoUrl).into(ivPhotoTaken);
            // Picasso skips its memory cache for both reading and storing, so a photo saved to the
            // same path is always read from disk.
            Picasso.get().load(new File(photoUrl))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(ivPhotoTaken);
            setPhotoTaken(true);

        }

        @Override
        public void onCameraAccessException() {
            setResult(RESULT_CANCELED);
            finish();

        }

        @Override
        public void onCameraOpenException(OpenCameraException.Reason reason) {
            setResult(RESULT_CANCELED);
           finish();

        }

        @Override
        public void onException(Throwable t) {
            t.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // The image reader is closed whenever the activity pauses, as well as after a photo is
        // taken.
        mCameraController.closeImageReader();
    }

    /**
     * Preview mode hides the shutter and shows the photo and confirm button; capture mode does the
     * reverse and makes no call on the controller.
     */
    private void setPhotoTaken(boolean photoTaken) {
        this.photoTaken = photoTaken;
        if(photoTaken) {
            ivPhotoTaken.setVisibility(View.VISIBLE);
            ivConfirmPhoto.setVisibility(View.VISIBLE);
            ivTakePhoto.setVisibility(View.GONE);
            mCameraController.closeImageReader();
        }
        else{
            ivPhotoTaken.setVisibility(View.GONE);
            ivConfirmPhoto.setVisibility(View.GONE);
            ivTakePhoto.setVisibility(View.VISIBLE);
        }
    }
}
