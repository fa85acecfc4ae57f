/*
 * Binds a list of Barcode records to card views in a RecyclerView. Each bind shows the PIN line
 * only when a pass is present. It then shows either a web-certificate image, whose tap opens the
 * barcode text as a link, or a bitmap drawn by BarCodePresenter.generateBarCodeBitmap. Every card
 * uses one shared color and a logo URL loaded through Picasso, and a tap on the card sends the
 * bound position to the AnimItemClickListener.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.barCodePresenter.BarCodePresenter;
import com.galrotix.epicentrk.repository.data.Barcode;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class BarCodeAdapter extends RecyclerView.Adapter<BarCodeAdapter.BarCodeHolder> {

    private final AnimItemClickListener animItemClickListener;
    private List<Barcode> barCodeValues;
    /**
     * Shared by every card: color must be a string that Color.parseColor accepts, such as
     * "#RRGGBB", and url is the logo image loaded into each card.
     */
    String url, color;
    Context context;

    BarCodeAdapter(List<Barcode> barCodeValues, AnimItemClickListener listener, String url, Context context, String color) {
        this.context = context;
        this.url = url;
        this.color = color;
        this.barCodeValues = barCodeValues;
        animItemClickListener = listener;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger a refresh
     * for the change to show.
     */
    public void setBarCodeValues(List<Barcode> barCodeValues) {
        this.barCodeValues = barCodeValues;
    }

    @NonNull
    @Override
    public BarCodeAdapter.BarCodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bar_code, parent, false);
        return new BarCodeAdapter.BarCodeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BarCodeAdapter.BarCodeHolder holder, int position) {
        Barcode barcode = barCodeValues.get(position);
        // The PIN line is hidden explicitly, so a recycled holder never keeps an earlier card's
        // PIN.
        if (barcode.getPass() != null && !barcode.getPass().isEmpty()) {
            holder.tvBarcodePin.setVisibility(View.VISIBLE);
            holder.tvBarcodePin.setText(GreenDaoHelper.getLngString(context, "pin_code") + ": " + barcode.getPass());

        } else {
            holder.tvBarcodePin.setVisibility(View.GONE);
        }
        if (barcode.getBalance() != null)
            holder.tvSum.setText(barcode.getBalance());
        if (barcode.getBarcode() != null) {
            // Any value starting with "http" is treated as a link; the tap builds an ACTION_VIEW
            // intent from it, so the stored context must be able to start activities.
            if (barcode.getBarcode().startsWith("http")) {
                holder.ivBarcode.setImageResource(R.drawable.cert_web);
                holder.ivBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.ivBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.getBarcode()));
                        context.startActivity(intent);
                    }
                });
                holder.tvBarcodeNumber.setText(GreenDaoHelper.getLngString(context, "web_certificate"));
            } else {
                // A recycled card may still hold a web certificate's link and scale type.
                holder.ivBarcode.setOnClickListener(null);
                holder.ivBarcode.setClickable(false);
                holder.ivBarcode.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.tvBarcodeNumber.setText(barcode.getBarcode());
                // Asks for a 300 by 50 bitmap in the barcode's type; a null result leaves the
                // image as it was.
                Bitmap barcodeBitmap = BarCodePresenter.generateBarCodeBitmap(barcode.getBarcode(), barcode.getBarcodeType(), 300, 50);
                if (barcodeBitmap != null) {
                    // FIT_CENTER keeps a QR bitmap's proportions instead of the FIT_XY stretch set
                    // above.
                    if (barcode.getBarcodeType().equals("QRCode"))
                        holder.ivBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ivBarcode.setImageBitmap(barcodeBitmap);
                }
            }
        }
        holder.ivLogo.setBackgroundColor(Color.parseColor(color));
        Picasso.get().load(url).into(holder.ivLogo);
        // Elevation grows with position, e.g. position 0 gets 4 and position 2 gets 6, so later
        // cards sit above earlier ones where they overlap.
        ViewCompat.setElevation(holder.cvContainer, position + 4);
        holder.cvContainer.setCardBackgroundColor(Color.parseColor(color));
        // The transition name is the bind time in milliseconds, so the image gets a new name on
        // each bind.
        ViewCompat.setTransitionName(holder.ivBarcode, Calendar.getInstance().getTimeInMillis() + "");
        // The lambda captures the position passed to this bind.
        holder.cvContainer.setOnClickListener(v -> animItemClickListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return barCodeValues.size();
    }

    private List<Barcode> getMockList() {
        List<Barcode> barcodes = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < random.nextInt(4); i++) {
            Barcode barcode = new Barcode();
            barcode.setBalance(String.valueOf(i * 100));
            barcode.setBarcode("2900047030603");
            Log.d("listBarcode", i + " create" + barcode.toString());
            barcodes.add(barcode);
        }
        return barcodes;
    }

    /**
     * Looks up each child view once per inflated item, so later binds do not search the layout
     * again.
     */
    static class BarCodeHolder extends RecyclerView.ViewHolder {
        TextView tvSum, tvBarcodeNumber, tvBarcodePin;
        ImageView ivLogo, ivBarcode;
        CardView cvContainer;

        BarCodeHolder(@NonNull View itemView) {
            super(itemView);
            cvContainer = itemView.findViewById(R.id.cv_bar_code_item);
            tvSum = itemView.findViewById(R.id.tv_bonus_count_barcode_item);
            ivLogo = itemView.findViewById(R.id.iv_logo_barcode_item);
            ivBarcode = itemView.findViewById(R.id.iv_barcode_item);
            tvBarcodeNumber = itemView.findViewById(R.id.item_barcode_number);
            tvBarcodePin = itemView.findViewById(R.id.tv_bar_pin);
        }
    }
}
