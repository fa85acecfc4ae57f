/*
 * Binds transaction history entries to expandable cards, formatting the amount from hundredths and
 * showing the optional comment, HTML message and answers. An answer naming image files becomes
 * either one downloaded photo or a grid of thumbnails ending in an add-photo button. The list is
 * owned by the caller through setData; the adapter reads it by position and writes only each
 * item's expanded flag. Photo capture is handed back to the ITransactionsFragment, whose reload
 * later appends the new path to the item so the next bind shows it in the grid.
 */
package com.galrotix.epicentrk.view.fragment.transactionsFragment.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.expand.ExpandListener;
import com.galrotix.epicentrk.expand.ExpandableLinearLayout;
import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.DownloadImageTask;
import com.galrotix.epicentrk.tools.UiUtils;
import com.galrotix.epicentrk.view.activity.OpenImageActivity;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.ITransactionsFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    /**
     * Shared with the fragment through setData, not copied; must be set before the RecyclerView
     * asks for getItemCount.
     */
    private List<HistoryDetail> data;
    private RecyclerView recyclerView;
    /**
     * Supplies the Context for localized labels and receives add-photo clicks.
     */
    private ITransactionsFragment fragment;
    private EditText datePick;

    private int i = 0;
    // Track the last expanded card's position
    private int lastExpandedCardPosition;
    private List<ExpandableLinearLayout> expandedLayouts;


    public TransactionsAdapter(RecyclerView recyclerView, ITransactionsFragment fragment) {
        this.recyclerView = recyclerView;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View cardView = inflater.inflate(R.layout.card_item, parent, false);

        expandedLayouts = new ArrayList<>();

        return new ViewHolder(cardView);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        HistoryDetail item = data.get(position);

        // A missing retail name becomes empty text, so a reused holder does not keep the previous
        // card's name.
        holder.headRetail.setText(item.getRetailName() == null ? "" : item.getRetailName());
        holder.headTextView.setText(data.get(position).getCodecID());
        // Labels are looked up by key in the localized strings on every bind, using the fragment's
        // Context.
        holder.tvAnswerDate.setText(GreenDaoHelper.getLngString(fragment.getContext(), "ua_answer_date"));
        holder.tvPayAmount.setText(GreenDaoHelper.getLngString(fragment.getContext(), "ua_amount"));
        holder.tvAnswerDateData.setText(data.get(position).getPayDate());
        int count = data.get(position).getAmount();

        String amount;
        // Six or more characters, counting a minus sign, switch to whole units with the fraction
        // dropped: 123456 gives 1234 and -12345 gives -123; shorter values keep two decimals, so
        // 1234 gives 12.34 and -5 gives -0.05.
        if (String.valueOf(count).length() > 5)
            amount = String.valueOf(count / 100);
        else
            // amount is in hundredths: keep the sign and always show two decimal digits
            amount = (count < 0 ? "-" : "") + Math.abs(count / 100) + "."
                    + String.format(Locale.US, "%02d", Math.abs(count % 100));
        // Positive amounts get an explicit plus, negatives already carry their minus, and a zero
        // amount shows instead the localized label whose key is trans_status_ followed by the
        // item's task status.
        if (data.get(position).getAmount() > 0)
            holder.tvPayAmountData.setText("+" + amount);
        else if (data.get(position).getAmount() < 0)
            holder.tvPayAmountData.setText(amount);
        else
            holder.tvPayAmountData.setText(GreenDaoHelper.getLngString(fragment.getContext(), "trans_status_" + item.getTaskStatus()));


        // Optional rows are set visible or hidden in both branches, because holders are reused and
        // would otherwise keep the previous card's visibility.
        if (item.getComment() != null && !item.getComment().isEmpty()) {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(item.getComment());
        } else
            holder.tvComment.setVisibility(View.GONE);

        if (data.get(position).getMessageText() != null && !data.get(position).getMessageText().isEmpty()) {
            holder.expandedTextView.setVisibility(View.VISIBLE);
            // Both branches parse the message as compact-mode HTML; HtmlCompat covers versions
            // before N, which lack this Html.fromHtml overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.expandedTextView.setText(
                        Html.fromHtml(
                                data.get(position).getMessageText(),
                                Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.expandedTextView.setText(
                        HtmlCompat.fromHtml(
                                data.get(position).getMessageText(),
                                HtmlCompat.FROM_HTML_MODE_COMPACT));
            }

        } else
            holder.expandedTextView.setVisibility(View.GONE);

        if (data.get(position).getAnswer1() == null || data.get(position).getAnswer1().isEmpty()) {
            holder.tvAnswer1.setVisibility(View.GONE);
        } else {
            holder.tvAnswer1.setVisibility(View.VISIBLE);
            // The answer is appended right after the localized label with no separator added here.
            holder.tvAnswer1.setText(GreenDaoHelper.getLngString(fragment.getContext(), "ua_answer") + data.get(position).getAnswer1());
        }
        // The add-photo view is fetched before removeAllViews detaches it and is then put back, so
        // each bind starts from a grid holding only that view, with the previous item's thumbnails
        // gone.
        ImageView ivAddPhoto = holder.glImageCon.findViewById(R.id.iv_add_photo);
        holder.glImageCon.removeAllViews();
        holder.glImageCon.addView(ivAddPhoto);
        holder.glImageCon.setVisibility(View.GONE);
        // A download still running for the item this holder showed before must not set its photo
        // here, and that item's photo is not this one's.
        if (holder.downloadImageTask != null) {
            holder.downloadImageTask.cancel(false);
        }
        // Clearing the image keeps the previous item's photo from showing while a new one
        // downloads or when this item has none.
        holder.ivUserAnswerPhoto.setImageDrawable(null);


        if (data.get(position).getAnswer2() == null || data.get(position).getAnswer2().isEmpty()) {
            holder.ivUserAnswerPhoto.setVisibility(View.GONE);
            holder.tvAnswer2.setVisibility(View.GONE);
        } else {
            // Only an answer ending in .jpg, .png or .jpeg, in any letter case, is treated as
            // photo links; since the whole string is tested, only the last link's ending counts.
            // Anything else is shown as scanned text below.
            if (data.get(position).getAnswer2().toLowerCase().endsWith(".jpg") ||
                    data.get(position).getAnswer2().toLowerCase().endsWith(".png") ||
                    data.get(position).getAnswer2().toLowerCase().endsWith(".jpeg")) {
                holder.tvAnswer2.setVisibility(View.GONE);
                // Links are joined by ###, the separator TransactionsFragment.reload uses when it
                // appends a new photo path.
                List<String> linkPhotos = Arrays.asList(data.get(position).getAnswer2().split("###"));
                // A single link loads into the one photo view by a background download kept on the
                // holder for later cancelling; the grid stays hidden here, so no add-photo button
                // is offered.
                if (linkPhotos.size() < 2) {
                    holder.ivUserAnswerPhoto.setVisibility(View.VISIBLE);
                    holder.downloadImageTask = new DownloadImageTask(holder.ivUserAnswerPhoto);
                    holder.downloadImageTask.execute(data.get(position).getAnswer2());
                } else {
                    holder.ivUserAnswerPhoto.setVisibility(View.GONE);
                    holder.glImageCon.setVisibility(View.VISIBLE);
                    Context context = holder.ivUserAnswerPhoto.getContext();
                    // Thumbnails are 100 dp squares with 10 dp left and top margins, converted to
                    // pixels for this screen; one params object is shared by every thumbnail of
                    // the card.
                    int size = UiUtils.dpToPx(100, context);
                    int margin = UiUtils.dpToPx(10, context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(margin, margin, 0, 0);
                    // Taking the add-photo view out here and adding it after the loop keeps it as
                    // the last cell, after every thumbnail.
                    holder.glImageCon.removeView(ivAddPhoto);
                    for (String link : linkPhotos) {
                        ImageView photo = new ImageView(context);
                        // Glide loads each link asynchronously into its own new ImageView.
                        Glide.with(context).load(link).into(photo);
                        photo.setLayoutParams(params);
                        photo.setAdjustViewBounds(true);
                        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Each thumbnail carries the same transition name, matched by the
                        // shared-element animation built when it is tapped.
                        photo.setTransitionName("openFullImage");
                        holder.glImageCon.addView(photo);
                        photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A thumbnail still loading has no picture to open yet.
                                if (((ImageView) v).getDrawable() == null) {
                                    return;
                                }
                                //send photo to fullScreen
                                ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                                        new Pair<View, String>(photo, "openFullImage"));
                                v.invalidate();
                                // The loaded picture is read back from the thumbnail as a Bitmap;
                                // the transition options above also need the card's context to be
                                // an Activity.
                                BitmapDrawable drawable = (BitmapDrawable) ((ImageView) v).getDrawable();
                                Bitmap bm = drawable.getBitmap();

                                // The full-screen view gets the bitmap itself as the DRAW_IMAGE
                                // extra and opens with the shared-element transition from the
                                // tapped thumbnail.
                                Intent intent = new Intent(v.getContext(), OpenImageActivity.class);
                                intent.putExtra("DRAW_IMAGE", bm);
                                v.getContext().startActivity(intent, transitionActivityOptions.toBundle());
                            }
                        });

                    }
                    ivAddPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the one captured at bind time; the fragment keeps it
                            // with the item to redraw that row once the photo is taken.
                            fragment.takePhoto(data.get(position).getCodecID(), data.get(position), position);
                        }
                    });
                    holder.glImageCon.addView(ivAddPhoto);

                }
            } else {
                holder.ivUserAnswerPhoto.setVisibility(View.GONE);
                holder.tvAnswer2.setVisibility(View.VISIBLE);
                // Non-image answers are shown as text after the localized scanned label.
                holder.tvAnswer2.setText(GreenDaoHelper.getLngString(fragment.getContext(), "ua_scanned") + data.get(position).getAnswer2());
            }

        }
        // Set the visibility based on state
        if (data.get(position).isExpanded()) {
            // The expanded flag lives on the item, not on the holder, so a reused holder shows
            // each card open or closed as it was last toggled.
            holder.expandableView.setVisibility(View.VISIBLE);
            holder.expandableView.setExpanded(true);

        } else {
            holder.expandableView.setVisibility(View.GONE);
            holder.expandableView.setExpanded(false);

        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads data directly, so setData must be called before the adapter is attached to the
        // list.
        return data.size();
    }

    /**
     * Keeps the caller's list reference; the caller must still notify the adapter, as
     * TransactionsFragment does after each call.
     */
    public void setData(List<HistoryDetail> data) {
        this.data = data;
    }

    // Shifts the last expanded card position when an item is inserted at or above it
    public void addItem(int position) {
        // With the last expanded card at 3, inserting at any position from 0 to 3 moves it to 4,
        // while inserting at 5 leaves it at 3; the list itself is not changed here, only redrawn.
        if (position <= lastExpandedCardPosition) {
            lastExpandedCardPosition++;
        }

        notifyDataSetChanged();
    }


    // Method for removing data from arraylist
    public void deleteItem(int position) {
        // Removes from the list the fragment passed in, so the fragment sees the change too, then
        // rebinds every row.
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Finds every card view once when the holder is created and installs the tap handler; all
     * per-item state is applied in onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView tvPayAmount;
        TextView tvAnswerDate;
        TextView tvPayAmountData;
        TextView tvAnswerDateData;

        TextView tvAnswer1;
        TextView tvAnswer2;

        GridLayout glImageCon;

        ImageView ivUserAnswerPhoto;
        /**
         * Background photo download started by the latest bind, kept so the next bind of this
         * holder can cancel it.
         */
        DownloadImageTask downloadImageTask;

        TextView headTextView;
        TextView headRetail;
        TextView tvComment;
        TextView expandedTextView;
        ExpandableLinearLayout expandableView;
        /**
         * Both animation-end callbacks do nothing, so the expanded state is recorded at tap time
         * rather than when an animation finishes.
         */
        ExpandListener expandListener = new ExpandListener() {
            @Override
            public void onExpandComplete() {
                // Called when the expanding animation ends
            }

            @Override
            public void onCollapseComplete() {
                // Called when the collapsing animation ends
            }
        };


        ViewHolder(final View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.transactions_root);
            headTextView = itemView.findViewById(R.id.head_textview);
            expandedTextView = itemView.findViewById(R.id.expanded_textview);
            expandableView = itemView.findViewById(R.id.expandableView);
            tvPayAmount = itemView.findViewById(R.id.text_pay_amount);
            tvAnswerDate = itemView.findViewById(R.id.text_answer_date);
            tvPayAmountData = itemView.findViewById(R.id.text_pay_amount_data);
            tvAnswerDateData = itemView.findViewById(R.id.text_answer_date_data);

            ivUserAnswerPhoto = itemView.findViewById(R.id.iv_user_photo);
            tvAnswer1 = itemView.findViewById(R.id.tv_user_answer);
            tvAnswer2 = itemView.findViewById(R.id.tv_user_answer2);

            glImageCon = itemView.findViewById(R.id.gl_image_con);
            headRetail = itemView.findViewById(R.id.head_retail);
            tvComment = itemView.findViewById(R.id.tv_comment);

            expandableView.setExpandListener(expandListener);

            initializeClicks();
        }

        private void initializeClicks() {
            // Tapping anywhere on the card toggles it and stores the new state on the item at the
            // holder's current adapter position, which onBindViewHolder reads when rebinding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collapse the card if it is expanded, otherwise expand it
                    if (expandableView.isExpanded()) {
                        // The item's flag is updated in both branches alongside the layout, so a
                        // card scrolled away and rebound keeps the state the user chose.
                        expandableView.setExpanded(false);
                        expandableView.toggle();
                        data.get(getAdapterPosition()).setExpanded(false);

                    } else {
                        expandableView.setExpanded(true);
                        data.get(getAdapterPosition()).setExpanded(true);
                        expandableView.toggle();
                    }
                }
            });
        }

    }
}
