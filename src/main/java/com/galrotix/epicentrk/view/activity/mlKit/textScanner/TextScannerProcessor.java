/*
 * Runs ML Kit text recognition on camera frames and pulls two kinds of values from the recognized
 * text, handing them to a CameraXLivePreviewActivity. Each result is flattened into one sorted
 * string, uppercased, with every letter O turned into the digit 0. The first match of the number
 * pattern is sent once per processor through addNakladNumber. Every article and count match is
 * sent through addNoteItem, on every frame. stop releases the recognizer along with the base
 * processor.
 */
package com.galrotix.epicentrk.view.activity.mlKit.textScanner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.DetectionsSortingUtilMLKit;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.galrotix.epicentrk.view.activity.mlKit.VisionProcessorBase;
import com.galrotix.epicentrk.view.activity.mlKit.utils.GraphicOverlay;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextScannerProcessor extends VisionProcessorBase<Text>{


    private static final String TAG = "TextScannerProcessor";

    private CameraXLivePreviewActivity mActivity;
    private List<String> mCodesFormats , mCodesRequired;
    private final TextRecognizer textRecognizer;
    private Config.ScanMode scanMode;
    /**
     * Set by the first number match and never reset, so later frames skip the number search.
     */
    private boolean numberFound =false;

    /**
     * The activity must be a CameraXLivePreviewActivity, or the cast throws ClassCastException.
     */
    public TextScannerProcessor(Context context, Activity activity) {
        super(context);
        mActivity = (CameraXLivePreviewActivity) activity;
        textRecognizer = TextRecognition.getClient();

    }

    @Override
    public void stop() {
        super.stop();
        textRecognizer.close();
    }


    @Override
    protected Task<Text> detectInImage(InputImage image) {
        return textRecognizer.process(image);
    }

    @Override
    protected void onSuccess(@NonNull Text text, @NonNull GraphicOverlay graphicOverlay) {

        // Uppercasing comes first, so a lowercase o also becomes 0. O inside words changes too,
        // which is why the number pattern matches N followed by 0.
        String sortedText = DetectionsSortingUtilMLKit.getSortedStringFromText(text).toUpperCase().replace("O", "0");

        Log.d("sortedText", sortedText);
        if (!numberFound) {
            // Captures the text after "N" plus O (already turned into 0) or E and a space, up to the
            // next space, on a line that later has a 1–2 digit group and a 4-digit group.
            Pattern pattern = Pattern.compile("(?m).*.N[0E] (?<number>.+?(?= )).*.[0-9]{1,2}.*[0-9]{4}");
            Matcher matcher = pattern.matcher(sortedText);

            if (matcher.find()) {
                numberFound = true;
                mActivity.addNakladNumber(matcher.group("number"));
            }
        }
        // Matches a line that starts with 1 to 5 characters and a space, then an 8-character
        // article made of a nonzero digit, four digits and three alphanumerics. Later on the same
        // line comes a standalone single digit, and because the .* is greedy this count is the
        // last such digit. For example, "1 12345ABC X 3" gives article 12345ABC and count 3.
        Pattern pattern = Pattern.compile("(?m)^.{1,5} \\b(?<article>[1-9][0-9]{4}[0-9A-Za-z]{3})\\b.*.\\b(?<count>[0-9]{1})\\b");
        Matcher matcher = pattern.matcher(sortedText);
        // This runs on every frame, so the same item can be reported again when later frames show
        // it.
        while (matcher.find()) {
            mActivity.addNoteItem(matcher.group("article"), matcher.group("count"));
        }

        Log.d("ML KIT SCAN", sortedText);
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        // Failures are only logged, and numberFound is left as it was.
        Log.e(TAG, "Text detection failed " + e);
    }

    /**
     * ORs the new bit flags into the existing ones. For example, formats 4 and newFormat 1 give 5.
     */
    private int addFormat(int formats, int newFormat){
        return formats != 0 ? newFormat | formats :  newFormat;
    }
}
