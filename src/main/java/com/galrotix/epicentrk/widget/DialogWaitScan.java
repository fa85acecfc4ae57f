/*
 * Shows a rounded dialog with no title, a wait message and a cancel button that only dismisses it.
 * Touching outside the dialog does not close it. Subclasses in this package change the text by
 * overriding getMessage.
 */
package com.galrotix.epicentrk.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;

/**
 * Shown while a trade-point task waits for the shop's NFC tag. MessengerFragment dismisses it when
 * MainActivity reads the tag; the button gives up the wait.
 */
public class DialogWaitScan extends DialogFragment {

    public DialogWaitScan() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here, before onCreateView supplies the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_main_layout_);
        View view = inflater.inflate(R.layout.fragment_dialog_wait_scan, container, false);
        ((TextView) view.findViewById(R.id.tv_wait_scan)).setText(getMessage());
        view.findViewById(R.id.btn_cancel_scan).setOnClickListener(v -> dismiss());
        // Only touches outside are disabled; the back key still cancels the dialog, because the
        // fragment stays cancelable.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    int getMessage() {
        return R.string.wait_nfc_task;
    }
}
