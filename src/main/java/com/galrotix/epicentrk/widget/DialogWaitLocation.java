/*
 * Shows a waiting dialog while the messenger fragment needs a location source. It checks whether
 * the GPS or network provider is on when the view is created and whenever the dialog resumes. If
 * neither is on, it shows a toast and opens the system location settings. Otherwise it asks the
 * messenger fragment to start its location listener. The cancel button only dismisses.
 */
package com.galrotix.epicentrk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;

public class DialogWaitLocation extends DialogFragment {


    /**
     * Set only by the one-argument constructor and null after system recreation. The dialog then
     * falls back to its parent fragment, so it must have been shown as a child of a
     * MessengerFragment.
     */
    private MessengerFragment fragment;

    /** For the system, which recreates the dialog as a child of the messenger fragment. */
    public DialogWaitLocation() {
    }

    public DialogWaitLocation(MessengerFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_main_layout_);

        View view = inflater.inflate(R.layout.fragment_dialog_wait_location, container, false);

        view.findViewById(R.id.btn_calcel).setOnClickListener(v -> {
            dismiss();
        });

        // Taps outside no longer close the dialog. The back key still can, since cancelability
        // itself is left on.
        getDialog().setCanceledOnTouchOutside(false);

        validateLocationProvider();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again when the user comes back from the settings screen, so turning a provider on
        // there goes straight on to the location listener.
        validateLocationProvider();
    }

    private void validateLocationProvider() {
        LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // provider unavailable, treated as disabled
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // provider unavailable, treated as disabled
        }

        // Either provider being on is enough. If both are off, the settings screen opens again on
        // every resume until one is turned on or the dialog is cancelled.
        if(!gps_enabled && !network_enabled) {
            Toast.makeText(getContext(), R.string.location_required_toast, Toast.LENGTH_LONG).show();
            getContext().startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else
            (fragment != null ? fragment : (MessengerFragment) getParentFragment()).setLocationListener();
    }
}
