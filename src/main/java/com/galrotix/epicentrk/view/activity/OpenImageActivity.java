/*
 * Shows a Bitmap passed in the DRAW_IMAGE extra full screen, with pinch zoom and pan from
 * PhotoView.
 */
package com.galrotix.epicentrk.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrotix.epicentrk.R;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class OpenImageActivity extends AppCompatActivity {

    private ImageView ivImage;
    private ImageView ivBack;
    private Bitmap dImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_image);

        ivBack = findViewById(R.id.iv_back);
        ivImage = findViewById(R.id.iv_full_image);
        // Without extras, the image view stays empty and only the back button works.
        if (getIntent().getExtras() != null) {
            dImage = (Bitmap) getIntent().getExtras().get("DRAW_IMAGE");
        ivImage.setImageBitmap(dImage);
        // The attacher adds zoom and pan to the image view; update syncs it with the bitmap just
        // set.
        new PhotoViewAttacher(ivImage).update();
        }

        ivBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                OpenImageActivity.super.onBackPressed();
            }
        });
    }
}
