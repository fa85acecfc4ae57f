/*
 * Shows a small untitled dialog with a text, a progress indicator and an OK button that dismisses
 * it. Callers update it through setCheckText and hideProgress. Both use views found in
 * onCreateView, so they may be called only after the view exists; before that the fields are null.
 */
package com.galrotix.epicentrk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;

/**
 * Custom dialog fragment class with changeable views
 */
public class DialogCheckTaskResult extends DialogFragment {
    private TextView mCheckText;
    private ProgressBar mProgress;

    public DialogCheckTaskResult(){}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; this must happen before the dialog gets its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @SuppressLint("DialogFragmentCallbacksDetector")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is non-null here because onCreateDialog runs before onCreateView for a shown
        // dialog. The window gets a rounded background drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_main_layout_);
        View view = inflater.inflate(R.layout.fragment_dialog_check_task, container, false);

        view.findViewById(R.id.btn_check_ok).setOnClickListener(v -> dismiss());

        mCheckText = view.findViewById(R.id.et_check_task_text);
        mProgress = view.findViewById(R.id.action0);
        return view;
    }

    /**
     * Requires onCreateView to have run; mCheckText is null before that.
     */
    public void setCheckText(String text) {
        mCheckText.setText(text);
    }

    /**
     * Removes the progress indicator from the layout entirely rather than only hiding it.
     */
    public void hideProgress(){
        mProgress.setVisibility(View.GONE);
    }
}
