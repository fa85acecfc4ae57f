/*
 * Card view for one barcode entry that keeps references to its logo, barcode image, sum text and
 * sum container. Only the one-argument constructor inflates item_bar_code into the card itself;
 * init then looks up those children. setBarcode sizes its bitmap from measured sizes, so it
 * belongs after a measure pass.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.tools.BarCodeCreator;

public class ItemBarCode extends CardView {

    CardView cvContainer;
    TextView tvSum;
    ImageView ivLogo, ivBarcode;
    LinearLayout llSum;

    public ItemBarCode(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_bar_code, this, true);
        init();
    }

    /**
     * Does not inflate item_bar_code; init only finds the children already present when the
     * constructor runs.
     */
    public ItemBarCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Neither inflates nor calls init, so every child reference stays null.
     */
    public ItemBarCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        cvContainer = findViewById(R.id.cv_bar_code_item);
        tvSum = findViewById(R.id.tv_bonus_count_barcode_item);
        ivLogo = findViewById(R.id.iv_logo_barcode_item);
        ivBarcode = findViewById(R.id.iv_barcode_item);
        llSum = findViewById(R.id.ll_item_barcode_sum_container);

    }

    /**
     * Edits the existing layout params in place, so the view must already have params from a
     * parent. No layout request is made here.
     */
    public void setHeight(int height){
        getLayoutParams().height=height;
    }

    public void setLogo(Bitmap bitmap) {
        ivLogo.setImageBitmap(bitmap);
    }

    public void setBarcode(String barcode) {
        // The width is the image view's measured width and the height is the card's measured
        // height less 8 px, so a 200 px card gives a bitmap 192 px tall. Before measuring, these
        // inputs are 0 and -8.
        Bitmap barcodeBitmap = BarCodeCreator.create(ivBarcode.getMeasuredWidth(), getMeasuredHeight()-8, barcode);
        ivBarcode.setImageBitmap(barcodeBitmap);
    }

    private void setSum(String sum) {
        tvSum.setText(sum);
    }

    /**
     * Returns the top of llSum's drawing rect in this card's coordinates.
     * offsetDescendantRectToMyCoords throws IllegalArgumentException if llSum is not a descendant
     * of this card.
     */
    public int getRelativeTop(View myView) {
            Rect ourRect = new Rect();
            llSum.getDrawingRect(ourRect);

            offsetDescendantRectToMyCoords(llSum, ourRect);
            return ourRect.top;
    }

    /**
     * Returns llSum's top margin. The cast requires llSum's parent to be a LinearLayout, and the
     * log line also runs getRelativeTop.
     */
    public int getHeightLL(){
        ViewGroup.LayoutParams layoutParams=llSum.getLayoutParams();
        Log.d("top", ((LinearLayout.LayoutParams)layoutParams).height+" "+((LinearLayout.LayoutParams)layoutParams).width+"     "+getRelativeTop(llSum));
        return ((LinearLayout.LayoutParams)layoutParams).topMargin;
    }
}
