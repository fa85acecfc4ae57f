/*
 * Shows a dialog with one radio button per amount in a list, tinted with a color from the caller,
 * and reports the chosen amount as a rounded whole-number string. newInstance puts the color and
 * list in the arguments and also keeps the list in a field. When the fields are empty, as after
 * recreation, onCreateView falls back to the arguments for the list and to the parent fragment as
 * the listener. OK sends the choice, or "0", and dismisses.
 */
package com.galrotix.epicentrk.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;

import java.io.Serializable;
import java.util.List;

public class DialogSelectSum extends DialogFragment {

    @NonNull
    private static final String COLOR_KEY = "color";
    private static final String LIST_KEY = "list";

    private LinearLayout mLlHeader;
    private LinearLayout mLlButton;
    private Button mBtnOk;
    private RadioGroup mRgSums;
    private TextView tvSelectSum;
    private OnFragmentInteractionListener mListener;

    private List<Double> list;

    /**
     * The color and the list go into the arguments bundle, so a recreated dialog has them too. The
     * list is also held in a field on this instance.
     */
    public static DialogSelectSum newInstance(String color, List<Double> list) {
        Bundle arguments = new Bundle();
        arguments.putString(COLOR_KEY, color);
        arguments.putSerializable(LIST_KEY, (Serializable) list);

        DialogSelectSum fragment = new DialogSelectSum();
        fragment.setList(list);
        fragment.setArguments(arguments);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_main_layout_);
        // The color string must be one Color.parseColor accepts, such as "#RRGGBB", or the calls
        // below throw IllegalArgumentException. It tints the header, the button bar and the button
        // text.
        String color = getArguments().getString(COLOR_KEY);
        View view = inflater.inflate(R.layout.fragment_dialog_select_sum, container, false);

        tvSelectSum = view.findViewById(R.id.tv_select_sum_header);
        mLlHeader = view.findViewById(R.id.ll_header);
        mLlButton = view.findViewById(R.id.ll_button_ok);
        mBtnOk = view.findViewById(R.id.btn_ok);
        mRgSums = view.findViewById(R.id.rg_sums);

        mLlHeader.setBackgroundColor( Color.parseColor(color));
        mLlButton.setBackgroundColor( Color.parseColor(color));

        mBtnOk.setTextColor( Color.parseColor(color));

        // A recreated dialog takes the list from the arguments and reports to the fragment that
        // showed it. Each button's id is its list index, so the checked id maps straight back to
        // an entry.
        if (list == null) list = (List<Double>) getArguments().getSerializable(LIST_KEY);
        // The parent fragment must implement the interface, otherwise this cast throws
        // ClassCastException.
        if (mListener == null) mListener = (OnFragmentInteractionListener) getParentFragment();
        for (int i = 0; i < list.size(); i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(mRgSums.getContext());
            // Labels are rounded to the nearest integer, so 149.5 shows as 150 and 149.4 as 149.
            radioButton.setText("" + (int)Math.round(list.get(i)));
            radioButton.setId(i);
            // The third amount starts checked; with fewer than three entries, none is checked at
            // first.
            if(i == 2) {
                radioButton.setChecked(true);
            }
            mRgSums.addView(radioButton);
        }
        mBtnOk.setOnClickListener(v -> {
            // A checked id of -1 means no button is selected.
            if(  list != null && list.size() > 0 && mRgSums.getCheckedRadioButtonId() != -1){
                mListener.setData("" +(int)Math.round(list.get( mRgSums.getCheckedRadioButtonId() )));
            } else  {
                // A null or empty list, or no sum chosen, sends "0".
                mListener.setData( "0");
            }

            dismiss();

        });
        setLangStrings();

        return view;
    }

    private void setLangStrings() {
        tvSelectSum.setText( GreenDaoHelper.getLngString( getContext(), "replenish_sum"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A new instance gets the parent fragment as its listener again in onCreateView.
        mListener = null;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setList(List<Double> list) {
        this.list = list;
    }

    public interface OnFragmentInteractionListener {
        void setData(String data);
    }
}
