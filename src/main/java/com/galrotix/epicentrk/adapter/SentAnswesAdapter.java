/*
 * Binds a list of sent answers into rows that each show an icon and at most one status mark.
 * setData only swaps the list, so the caller must notify the adapter afterwards; a null list shows
 * no rows.
 */
package com.galrotix.epicentrk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.SentAnswer;
import com.bumptech.glide.Glide;

import java.util.List;

public class SentAnswesAdapter extends RecyclerView.Adapter<SentAnswesAdapter.SAHolder> {

    /**
     * Set only through setData; null until then.
     */
    List<SentAnswer> data;

    @Override
    public SAHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sent, parent, false);
        return new SAHolder(view);
    }

    public void setData(List<SentAnswer> data) {
        this.data = data;
    }

    @Override
    public void onBindViewHolder(SAHolder holder, int position) {
        SentAnswer answer = data.get(position);
        // All three images are hidden first because holders are recycled and would otherwise keep
        // the previous answer's state.
        holder.ivImage.setVisibility(View.GONE);
        holder.ivStatusError.setVisibility(View.GONE);
        holder.ivStatusOK.setVisibility(View.GONE);

        if (answer.getFile() != null) {
            // A non-null file is loaded with Glide, whose into call replaces any load still
            // running for this holder.
            Glide.with(holder.ivImage).load(answer.getFile()).into(holder.ivImage);
            holder.ivImage.setVisibility(View.VISIBLE);

        } else {
            // Answers with no file get a text icon instead of an image, and a load still pending
            // for the holder's previous answer is cancelled.
            Glide.with(holder.ivImage).clear(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.ic_baseline_text_snippet_24);
            holder.ivImage.setVisibility(View.VISIBLE);
        }

        // Status 1 shows the OK mark and -1 the error mark; any other value, e.g. 0, leaves both
        // hidden.
        if (answer.getSentStatus() == 1) {
            holder.ivStatusOK.setVisibility(View.VISIBLE);
        } else if (answer.getSentStatus() == -1) {
            holder.ivStatusError.setVisibility(View.VISIBLE);
        }
    }

    private boolean isImage(String fileName) {
        return (fileName.endsWith(".jpg")
                || fileName.endsWith(".jpeg")
                || fileName.endsWith(".png")
                || fileName.endsWith(".gif")
                || fileName.endsWith(".tiff"));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class SAHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        ImageView ivStatusOK;
        ImageView ivStatusError;

        public SAHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_sent_image);
            ivStatusOK = itemView.findViewById(R.id.iv_sent_ok);
            ivStatusError = itemView.findViewById(R.id.iv_sent_error);
        }
    }
}
