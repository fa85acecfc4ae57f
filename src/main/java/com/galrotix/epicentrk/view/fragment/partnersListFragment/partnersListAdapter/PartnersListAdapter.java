/*
 * Shows partner records as list rows, each with a balance text, two colored containers and two
 * logos. Logos come from bundled drawables when UserIdChecker.checkId accepts the partner id, and
 * otherwise Picasso loads them from the record's URLs. The check flag picks the big or the small
 * logo for the main image. Tapping a row hides the soft keyboard and asks the main activity to
 * navigate to a ViewPagerFragment built from that record. resetData swaps the whole list and
 * redraws every row.
 */
package com.galrotix.epicentrk.view.fragment.partnersListFragment.partnersListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.tools.UserIdChecker;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.ViewPagerFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PartnersListAdapter extends RecyclerView.Adapter<PartnersListAdapter.RWHolder> {

    /**
     * Static, so all adapter instances share it: each constructor call overwrites it, and every
     * click listener reads it only when the click happens.
     */
    @SuppressLint("StaticFieldLeak")
    private static MainActivity mainActivity;
    private Context context;
    private ArrayList<ResponsePartnerPojo> partners;
    /**
     * True shows the big logo in the main image view; false shows the small one.
     */
    private boolean check;

    public PartnersListAdapter(ArrayList<ResponsePartnerPojo> partners, Context context, MainActivity mainActivity, boolean check) {
        this.partners = partners;
        this.context = context;
        PartnersListAdapter.mainActivity = mainActivity;
        this.check = check;
    }

    @NonNull
    @Override
    public RWHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item, parent, false);
        return new RWHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RWHolder holder, int position) {
        // The record is looked up by the holder's current adapter position, not by the position
        // argument.
        ResponsePartnerPojo pojo = partners.get((holder.getAdapterPosition()));
        holder.mTvBonusItem.setText(pojo.getBalance());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // color fields must hold valid color strings such as "#RRGGBB".
        holder.mFlContainerBig.setBackgroundColor(Color.parseColor(pojo.getLogoColor()));
        holder.mFlContainerSmall.setBackgroundColor(Color.parseColor(pojo.getDiscColor()));

        // Accepted ids take integer drawable resources, so nothing is loaded from the network for
        // them.
        if (UserIdChecker.checkId(pojo.getPartnerId())) {
            if (check) {
                holder.mIvPartnerBig.setImageResource(UserIdChecker.getBigLogoOutOfDrawable(pojo.getPartnerId()));
            } else {
                holder.mIvPartnerBig.setImageResource(UserIdChecker.getSmallLogoOutOfDrawable(pojo.getPartnerId()));
            }

            holder.mIvPartnerSmall.setImageResource(UserIdChecker.getDiscLogoOutOfDrawable(pojo.getPartnerId()));
        } else {
            if (check) {
                // Picasso shows R.mipmap.ic_logo until the image arrives.
                Picasso.get().load(pojo.getBigLogo()).placeholder(R.mipmap.ic_logo).into(holder.mIvPartnerBig);
            } else {
                Picasso.get().load(pojo.getLogo()).placeholder(R.mipmap.ic_logo).into(holder.mIvPartnerBig);
            }

            // Only the disc logo URL is trimmed before loading.
            Picasso.get().load(pojo.getDiscLogo().trim()).placeholder(R.mipmap.ic_logo).into(holder.mIvPartnerSmall);
        }

        holder.mItem.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Closes any open keyboard for this window so it does not stay up over the next
            // screen.
            imm.hideSoftInputFromWindow(holder.mItem.getWindowToken(), 0);
            mainActivity.navigator(ViewPagerFragment.newInstance(pojo), ViewPagerFragment.class.getClass().getName());
        });
    }

    public void resetData(ArrayList<ResponsePartnerPojo> newArrayList) {
        this.partners = newArrayList;
        // The given list is kept as is, not copied, and every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    /**
     * Finds each child view once per inflated row so that binding only sets values.
     */
    static class RWHolder extends RecyclerView.ViewHolder {

        public TextView mTvBonusItem;
        public ImageView mIvPartnerBig;
        public ImageView mIvPartnerSmall;
        private FrameLayout mFlContainerSmall;
        public FrameLayout mFlContainerBig;
        public RelativeLayout mItem;

        public RWHolder(View view) {
            super(view);
            mTvBonusItem = view.findViewById(R.id.tv_item_bonus_count);
            mIvPartnerBig = view.findViewById(R.id.iv_item_big);
            mIvPartnerSmall = view.findViewById(R.id.iv_item_small);
            mFlContainerSmall = view.findViewById(R.id.container_image_item_small);
            mFlContainerBig = view.findViewById(R.id.container_image_item_big);
            mItem = view.findViewById(R.id.item);
        }
    }
}
