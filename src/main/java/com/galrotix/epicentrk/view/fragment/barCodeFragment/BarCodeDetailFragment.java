/*
 * Shows one barcode card as a dialog. Arguments set in newInstance are read in onCreate, the view
 * is filled in onCreateView, and BarCodePresenter is asked to generate the barcode image, which
 * setBarCode displays. Tapping the code area copies the barcode text to the clipboard. When the
 * cancel flag is set, cancel and delete buttons appear; delete opens DeleteBarcodeDialog with this
 * fragment as its target, and its result removes the certificate from BarCodeListFragment and pops
 * the "dialog" back-stack entry.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.barCodePresenter.BarCodePresenter;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;

import java.util.Timer;

public class BarCodeDetailFragment extends DialogFragment implements IBarCodeFragment {

    /**
     * Request code that onActivityResult matches to recognise the delete dialog's reply.
     */
    private static final int REQUEST_DEL_CERT = 1;
    private static final String ARG_CARD_VALUE = "ARG_CARD_VALUE";
    private static final String ARG_BARCODE = "ARG_BARCODE";
    private static final String ARG_COLOR = "ARG_COLOR";
    private static final String ARG_CANCEL = "ARG_CANCEL";
    private static final String ARG_PASS = "ARG_PASS";
    private static final String ARG_TYPE = "ARG_TYPE";

    private ImageView ivBarCode, ivDel, ivCancel;
    private TextView tvBarCodeData;
    private TextView mTvBonusValue, mBarCodePass, mBarCodeTitle, mTvBarCodePass;
    private CardView mCardView;

    private String mCardValue, mBarcodeData, mColor, mPass, mBarCodeType;
    private LinearLayout mPassLay;

    Timer timer;
    private boolean mCancel;
    BarCodePresenter mPresenter;

    /**
     * The values travel in the argument Bundle, so they are available again when the framework
     * recreates the fragment through the empty constructor.
     */
    public static BarCodeDetailFragment newInstance(String color, String barcode, String cardValue, boolean cancel, String pass, String barCodeType) {
        BarCodeDetailFragment fragment = new BarCodeDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BARCODE, barcode);
        args.putString(ARG_COLOR, color);
        args.putString(ARG_CARD_VALUE, cardValue);
        args.putBoolean(ARG_CANCEL, cancel);
        args.putString(ARG_PASS, pass);
        args.putString(ARG_TYPE, barCodeType);


        fragment.setArguments(args);
        return fragment;
    }

    public BarCodeDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to an empty barcode, an empty pass and type "EAN_13".
            // Color and card value have no fallback.
            mBarcodeData = getArguments().getString(ARG_BARCODE, "");
            mColor = getArguments().getString(ARG_COLOR);
            mCardValue = getArguments().getString(ARG_CARD_VALUE);
            mCancel = getArguments().getBoolean(ARG_CANCEL, false);
            mPass = getArguments().getString(ARG_PASS, "");
            mBarCodeType = getArguments().getString(ARG_TYPE, "EAN_13");

        }
        // Built after the arguments are read, with this fragment passed as its view.
        mPresenter = new BarCodePresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bar_code_detail, container, false);
        tvBarCodeData = rootView.findViewById(R.id.tv_barcode_data);
        tvBarCodeData.setText(mBarcodeData);
        ivBarCode = rootView.findViewById(R.id.iv_qr_code);
        mTvBonusValue = rootView.findViewById(R.id.tv_bonus_value_bar_code);
        mCardView = rootView.findViewById(R.id.cv_bar_code);
        ivCancel = rootView.findViewById(R.id.bt_cancel_barcode);
        ivDel = rootView.findViewById(R.id.bt_delete_barcode);
        mBarCodePass = rootView.findViewById(R.id.tv_pass_value_bar_code);
        mPassLay = rootView.findViewById(R.id.ll_pass);
        mBarCodeTitle = rootView.findViewById(R.id.tv_bonus_title);
        mTvBarCodePass = rootView.findViewById(R.id.tv_bonus_pass);
        // Both the clipboard label and its text are the barcode data.
        rootView.findViewById(R.id.cl_bar_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(mBarcodeData, mBarcodeData);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), GreenDaoHelper.getLngString(getContext(), "code_copied"), Toast.LENGTH_SHORT).show();
            }
        });
        // The cancel and delete buttons are shown and wired only in this mode; otherwise they keep
        // the visibility set in the layout.
        if (mCancel) {
            ivDel.setVisibility(View.VISIBLE);
            ivCancel.setVisibility(View.VISIBLE);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops back to and including the entry named "dialog", closing this dialog
                    // together with anything stacked above it.
                    getParentFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
            ivDel.setOnClickListener(v -> {
                DeleteBarcodeDialog deleteCertDialog = new DeleteBarcodeDialog(mBarcodeData);
                // Setting this fragment as the target routes the delete dialog's result to
                // onActivityResult with REQUEST_DEL_CERT.
                deleteCertDialog.setTargetFragment(BarCodeDetailFragment.this, REQUEST_DEL_CERT);
                deleteCertDialog.show(getFragmentManager(), null);
            });
        }
        mTvBonusValue.setText(mCardValue);
        mBarCodePass.setText(mPass);
        // The pass row is hidden when there is no pass to show.
        if (mPass == null || mPass.isEmpty())
            mPassLay.setVisibility(View.GONE);
        mPresenter.generateBarCode(mBarcodeData, mBarCodeType);
        // mColor has no fallback, so the color argument must be a string that Color.parseColor
        // accepts.
        mCardView.setCardBackgroundColor(Color.parseColor(mColor));
        setLanguageStrings(getContext());
        return rootView;
    }

    /**
     * Texts are fetched from GreenDaoHelper.getLngString through the fragment's own context; the
     * argument is not read.
     */
    public void setLanguageStrings(Context context){
        mBarCodeTitle.setText(GreenDaoHelper.getLngString(getContext(), "bonuses_on_card_text"));
        mTvBarCodePass.setText(GreenDaoHelper.getLngString(getContext(), "pass_on_card_text"));
    }

    @Override
    public void onPause() {
        // When a timer exists, the dialog is popped from the back stack and the timer is cancelled
        // before the fragment pauses.
        if (timer != null) {
            getFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void setBarCode(Bitmap qrBitmap) {
        // QR codes get FIT_CENTER to keep their proportions; other types keep the scale type from
        // the layout.
        if (mBarCodeType.equals("QRCode"))
            ivBarCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivBarCode.setImageBitmap(qrBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 from the delete dialog counts, and the removed barcode comes back in
        // the BAR_CODE extra. BarCodeListFragment must be registered under its TAG in the parent
        // manager, because the lookup result is used directly.
        if (requestCode == REQUEST_DEL_CERT && resultCode == 10) {
            String cert = data.getStringExtra("BAR_CODE");
            ((BarCodeListFragment) getParentFragmentManager().findFragmentByTag(BarCodeListFragment.TAG)).removeCert(cert);
            getParentFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
