package com.galrotix.epicentrk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.galrotix.epicentrk.view.activity.mlKit.barcodescanner.BarcodeScannerProcessor;
import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;

import java.util.Collections;

/**
 * Scans a QR code with the camera (a shop's code at check-in) and returns its text under
 * "QR_VALUE"; result code 2 asks for the code to be typed in.
 */
public class QrCodeScanner extends AppCompatActivity {
    private GraphicOverlay graphicOverlay;
    private BarcodeScannerProcessor processor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision_camerax_live_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        findViewById(R.id.bt_scan_done).setVisibility(View.GONE);
        findViewById(R.id.bt_manual_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(CameraXLivePreviewActivity.RESULT_MANUAL_INPUT);
                finish();
            }
        });

        LifecycleCameraController cameraController = new LifecycleCameraController(this);
        cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(this), new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(ImageProxy image) {
                if (processor == null) {
                    image.close();
                } else {
                    processor.processImageProxy(image, graphicOverlay);
                }
            }
        });
        try {
            cameraController.bindToLifecycle(this);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, R.string.no_camera_found, Toast.LENGTH_LONG).show();
        }
        ((PreviewView) findViewById(R.id.preview_view)).setController(cameraController);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.ScanMode mode = getIntent().getIntExtra("IS_CHECK_IN", 0) == 1 ? Config.ScanMode.CHECK_IN : Config.ScanMode.TASK_SCAN;
        processor = new BarcodeScannerProcessor(this, Collections.singletonList("QR_CODE"), null, mode, this, graphicOverlay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (processor != null) {
            processor.stop();
            processor = null;
        }
    }
}
