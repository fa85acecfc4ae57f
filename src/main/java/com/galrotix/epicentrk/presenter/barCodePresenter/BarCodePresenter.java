/*
 * Turns text into barcode images with ZXing. A type name such as "QRCode" or "EAN_13" picks the
 * format, MultiFormatWriter encodes a BitMatrix, and BarcodeEncoder renders it to a Bitmap. The
 * instance methods push the bitmap to the fragment through setBarCode, and show a localized toast
 * on empty text or encoding failure. The static generateBarCodeBitmap returns the bitmap, or null
 * on failure, and touches no UI. Both map type names the same way, with EAN_13 going through
 * CustomEAN13Writer instead of a ZXing writer.
 */
package com.galrotix.epicentrk.presenter.barCodePresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.tools.CustomEAN13Writer;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.IBarCodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class BarCodePresenter implements IBarCodePresenter {

    private IBarCodeFragment mFragment;
    /**
     * Used only for toasts and string lookup.
     */
    private Context mContext;

    public BarCodePresenter(Context context, IBarCodeFragment fragment) {
        mFragment = fragment;
        mContext = context;
    }

    @Override
    public void generateBarCode(String qrText, String qrType) {
        // Default size is 400 by 400 pixels for every format.
        generateBarCode(qrText, qrType, 400, 400);
    }

    @Override
    public void generateBarCode(String qrText, String qrType, int width, int height) {
        Log.e(qrText, qrType);
        // Null or empty text skips encoding entirely and only shows the barcode_exception toast.
        if (qrText != null && (!qrText.isEmpty())) {
            try {
                BitMatrix bitMatrix;
                // Labels are matched exactly and case-sensitively. "Code128" and "QRCode" use
                // camel case, while the others use ZXing enum names, so "QR_CODE" or "code128"
                // fall to default and are encoded as Code 128. A null qrType throws
                // NullPointerException here, which the catch turns into the same toast.
                switch (qrType) {
                    case "AZTEC":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.AZTEC, width, height);
                        break;
                    case "CODABAR":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODABAR, width, height);
                        break;
                    case "CODE_39":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_39, width, height);
                        break;
                    case "Code128":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_128, width, height);
                        break;
                    case "DATA_MATRIX":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.DATA_MATRIX, width, height);
                        break;
                    case "EAN_8":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.EAN_8, width, height);
                        break;
                    case "EAN_13":
                        // EAN_13 is rendered by CustomEAN13Writer and delivered directly,
                        // returning early so the shared bitmap step below is never reached for it.
                        CustomEAN13Writer writer = new CustomEAN13Writer();
                        Bitmap eanBitmap = new BarcodeEncoder().createBitmap(writer.encodeAndRender(qrText, width, height));
                        mFragment.setBarCode(eanBitmap);
                        return;
                    case "ITF":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.ITF, width, height);
                        break;
                    case "MAXICODE":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.MAXICODE, width, height);
                        break;
                    case "PDF_417":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.PDF_417, width, height);
                        break;
                    case "QRCode":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, width, height);
                        break;
                    case "RSS_14":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.RSS_14, width, height);
                        break;
                    case "RSS_EXPANDED":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.RSS_EXPANDED, width, height);
                        break;
                    case "UPC_A":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_A, width, height);
                        break;
                    case "UPC_E":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_E, width, height);
                        break;
                    case "UPC_EAN_EXTENSION":
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_EAN_EXTENSION, width, height);
                        break;
                    // Any unrecognised type name falls back to Code 128.
                    default:
                        bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_128, width, height);
                }
                Bitmap bitmap = new BarcodeEncoder().createBitmap(bitMatrix);
                mFragment.setBarCode(bitmap);
            } catch (WriterException | NullPointerException | IllegalArgumentException e) {
                // Text the chosen format cannot encode ends here with the same toast as empty
                // text, and the fragment is not updated.
                Toast.makeText(mContext, mContext.getString(R.string.barcode_exception), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.barcode_exception), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs no presenter instance and shows nothing to the user. Null or rejected text makes any
     * of the caught exceptions leave the result null, so callers must check for null.
     */
    static public Bitmap generateBarCodeBitmap(String qrText, String qrType, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Starts null so the EAN_13 branch, which sets bitmap directly, can be told apart
            // below.
            BitMatrix bitMatrix = null;
            switch (qrType) {
                case "AZTEC":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.AZTEC, width, height);
                    break;
                case "CODABAR":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODABAR, width, height);
                    break;
                case "CODE_39":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_39, width, height);
                    break;
                case "Code128":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_128, width, height);
                    break;
                case "DATA_MATRIX":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.DATA_MATRIX, width, height);
                    break;
                case "EAN_8":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.EAN_8, width, height);
                    break;
                case "EAN_13":
                    CustomEAN13Writer writer = new CustomEAN13Writer();
                    bitmap = new BarcodeEncoder().createBitmap(writer.encodeAndRender(qrText, width, height));
                    break;
                case "ITF":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.ITF, width, height);
                    break;
                case "MAXICODE":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.MAXICODE, width, height);
                    break;
                case "PDF_417":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.PDF_417, width, height);
                    break;
                case "QRCode":
                    // The QR code is requested at width by width, so height is ignored and the
                    // matrix is square; for example 300 and 100 give a 300 by 300 request.
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, width, width);
                    break;
                case "RSS_14":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.RSS_14, width, height);
                    break;
                case "RSS_EXPANDED":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.RSS_EXPANDED, width, height);
                    break;
                case "UPC_A":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_A, width, height);
                    break;
                case "UPC_E":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_E, width, height);
                    break;
                case "UPC_EAN_EXTENSION":
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.UPC_EAN_EXTENSION, width, height);
                    break;
                default:
                    bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.CODE_128, width, height);
            }
            // Only the EAN_13 case reaches here with a null matrix, since every other branch
            // either assigns a matrix or throws; its bitmap is kept as set above.
            if (bitMatrix != null) {
                bitmap = new BarcodeEncoder().createBitmap(bitMatrix);
            }
        } catch (WriterException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Null when encoding threw.
        return bitmap;
    }

}
