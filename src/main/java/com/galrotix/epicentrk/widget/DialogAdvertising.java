/*
 * Shows an advert banner in a non-cancelable dialog and reacts to a tap according to the advert
 * type. Type 0 opens the advert's URL with ACTION_VIEW. Type 1 navigates to the matching partner's
 * page through MainActivity. Type 2 switches the main pager to page 3 and filters messages by the
 * advert's task. Any other type leaves the banner without a click action. The advert is also
 * stored as JSON in the arguments, so a dialog recreated through the empty constructor can restore
 * it along with its activity and parent fragment.
 */
package com.galrotix.epicentrk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.ResponseAdvertPojo;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.ViewPagerFragment;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class DialogAdvertising extends DialogFragment {
    private ImageView mAdvertImage, mBtnCancel;
    private ResponseAdvertPojo advert;
    private MainActivity mainActivity;
    private PartnersListFragment fragment;

    /**
     * Used on recreation; onCreateView then restores the advert and the hosts.
     */
    public DialogAdvertising() {
    }

    /**
     * The advert also goes into the arguments as JSON, which a recreated dialog reads it back from.
     */
    public DialogAdvertising(ResponseAdvertPojo advertItem, MainActivity mainActivity, PartnersListFragment partnersListFragment) {
        this.advert = advertItem;
        this.mainActivity = mainActivity;
        this.fragment = partnersListFragment;
        Bundle args = new Bundle();
        // Serialized with Gson so the advert survives in the fragment arguments.
        args.putString("ADVERT", new Gson().toJson(advertItem));
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before any content is set, and the dialog from super has none
        // yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The fragment's flag, which it applies to the dialog after this method.
        setCancelable(false);

        // A transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @SuppressLint("DialogFragmentCallbacksDetector")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_advertising, container, false);
        // A recreated dialog has its advert in the arguments and its hosts above it.
        if (advert == null) {
            advert = new Gson().fromJson(requireArguments().getString("ADVERT"), ResponseAdvertPojo.class);
            // Requires the host to be a MainActivity and, for type 1 taps, the parent fragment to
            // be a PartnersListFragment.
            mainActivity = (MainActivity) requireActivity();
            fragment = (PartnersListFragment) getParentFragment();
        }

        mAdvertImage = view.findViewById(R.id.advertImage);
        mBtnCancel = view.findViewById(R.id.iv_close);

        // Writes the seen flag each time the view is created, including after recreation.
        SharedPreferencesHelper.getInstance().putStringValue("IS_AVDERT_WAS_SEEN", "yes");
        mBtnCancel.setOnClickListener(v -> dismiss());

        // Glide loads the banner asynchronously into the image view.
        Glide.with(view).load(advert.getBanner()).into(mAdvertImage);
        if (advert.getAdvType() == 0){
            mAdvertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getUrl()));
                    startActivity(i);
                    dismiss();
                }
            });

        }else if (advert.getAdvType() == 1){
            mAdvertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (ResponsePartnerPojo partner : fragment.getList()) {
                        Log.d("partner compare", "partner.getPartnerId() = " + partner.getPartnerId() +"; advert.getPartnerId() = " + advert.getPartnerId());

                        // Partner ids are strings while the advert's is compared via
                        // String.valueOf. The first match navigates; if nothing matches, the
                        // dialog only dismisses.
                        if (partner.getPartnerId().equals(String.valueOf(advert.getPartnerId()))) {
                            mainActivity.navigator(ViewPagerFragment.newInstance(partner), ViewPagerFragment.class.getClass().getName());
                            dismiss();
                            return;
                        }
                    }
                    dismiss();
                }
            });

        } else if (advert.getAdvType() == 2){
            mAdvertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the main pager to page index 3 before filtering by the task id.
                    mainActivity.setViewPagerItem(3);
                    mainActivity.filterMessengerByTask(advert.getTaskID());
                    dismiss();
                }
            });
        }
        new Thread(()->{
            try {
                Thread.sleep(10000);
                dismiss();
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }
}
