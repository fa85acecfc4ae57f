/*
 * Shows a list of order items in a RecyclerView, one card per item with image, texts, totals, and
 * editable count and price fields. The adapter keeps no item logic of its own: each change a user
 * makes, by the plus and minus buttons, by keystrokes or by the Done key, goes to one of two
 * listener interfaces with the row position, the new value and a flag telling whether the edit is
 * final. The adapter-wide focus fields remember which row and which field was being edited, so a
 * rebind, as after notifyDataSetChanged, puts the cursor back there. Items are read from the list
 * passed in, which the caller may swap with setData.
 */
package com.galrotix.epicentrk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.OrderItem;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.bumptech.glide.Glide;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> implements TextWatcher {
    /**
     * Backing list, read by position, so the positions handed to the listeners are indexes into
     * this list; a null list counts as empty.
     */
    List<OrderItem> data;
    private OnButtonClickListener listener;
    private OnChangePriceListener listenerPrice;
    /**
     * Row whose count field has focus, or -1 when none; set by the count field's focus listener
     * and reset to -1 on Done.
     */
    private int focusedPosition = -1;
    /**
     * Row whose price field has focus, or -1; each focus listener resets the other field's marker,
     * so through them at most one of the two markers names a row.
     */
    private int focusedPositionprice = -1;
    /**
     * Written by the price key listener: the text length after a parsable value, or 1 after an
     * empty field.
     */
    private int focusedPositionCursor = -1;

    /**
     * Leaves data and both listeners null; getItemCount then reports 0.
     */
    public OrderItemAdapter() {
    }

    public OrderItemAdapter(List<OrderItem> data, OnButtonClickListener listener, OnChangePriceListener listenerPrice) {
        this.data = data;
        this.listener = listener;
        this.listenerPrice = listenerPrice;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is passed on so the click, key and focus handlers created in bind can
        // report it back to the listeners.
        holder.bind(data.get(position), listener, listenerPrice, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * With updateData false the list is swapped without a refresh, and the caller must notify.
     */
    public void setData(List<OrderItem> data, boolean updateData) {
        this.data = data;
        if (updateData)
            notifyDataSetChanged();
    }

    public interface OnButtonClickListener {
        /**
         * count is the requested quantity; commit is true for button clicks and the Done key and
         * false for each key event while typing.
         */
        void onButtonClick(int pos, double count, boolean commit);
    }

    public interface OnChangePriceListener {
        /**
         * Same contract as onButtonClick, for the price field.
         */
        void onPriceChange(int pos, double count, boolean commit);

        /**
         * Called from bind with true for an item whose isUpdateET is false.
         */
        void setUpdateEt(int pos, boolean isUpdate);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot and not the item in it.
        return position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivItemImage;
        TextView tvItemName;
        TextView tvItemArticle;
        TextView tvItemDescription;
        TextView tvItemPrice;
        TextView tvItemAmount;
        EditText etItemCount;
        EditText etItemPrice;
        TextWatcher textWatcher;
        CardView cvMinus;
        CardView cvPlus;
        TextView tvCountLabel;
        TextView tvAmountLabel;
        TextView tvItemBonusAmount;


        public ViewHolder(View itemView) {
            super(itemView);
            ivItemImage = itemView.findViewById(R.id.iv_order_item_image);
            tvItemName = itemView.findViewById(R.id.tv_order_item_name);
            tvItemArticle = itemView.findViewById(R.id.tv_order_item_article);
            tvItemDescription = itemView.findViewById(R.id.tv_order_item_description);
            tvItemPrice = itemView.findViewById(R.id.tv_order_item_price);
            tvItemAmount = itemView.findViewById(R.id.tv_order_item_amount);
            etItemCount = itemView.findViewById(R.id.et_order_item_count);
            etItemPrice = itemView.findViewById(R.id.et_order_item_price);
            cvMinus = itemView.findViewById(R.id.cv_item_minus);
            cvPlus = itemView.findViewById(R.id.cv_item_plus);
            tvCountLabel = itemView.findViewById(R.id.tv_order_item_count_label);
            tvAmountLabel = itemView.findViewById(R.id.tv_order_item_price_label);
            tvItemBonusAmount = itemView.findViewById(R.id.tv_order_item_bonus_amount);
        }


        /**
         * Fills every view from item and replaces every listener, so nothing from a recycled
         * holder's earlier item survives; each handler captures pos as it was at bind time.
         */
        public void bind(final OrderItem item, final OnButtonClickListener listener,
                         final OnChangePriceListener listenerPrice, final int pos) {
            Glide.with(ivItemImage).load(item.getImage()).into(ivItemImage);
            tvCountLabel.setText(GreenDaoHelper.getLngString(tvCountLabel.getContext(), "order_count_label"));
            tvAmountLabel.setText(GreenDaoHelper.getLngString(tvAmountLabel.getContext(), "order_price_label"));
            tvItemName.setText(item.getName());
            tvItemArticle.setText(item.getArticle());
            tvItemDescription.setText(item.getDescription());
            tvItemPrice.setText(String.valueOf(item.getPrice()) + "₴");
            // Line total to two decimals in the default locale, e.g. price 12.5 and count 3 give
            // 37.50.
            tvItemAmount.setText(String.format("%.2f", item.getPrice() * (item.getCount())));
            // The bonus is multiplied by the count, but a count of 0 is treated as 1, so an empty
            // row still shows the bonus for one unit, e.g. bonus 5 gives the same figure at count
            // 0 and count 1.
            tvItemBonusAmount.setText("+" + String.valueOf(item.getBonus() * (item.getCount() == 0 ? 1 : item.getCount())));
            Log.d("ItemUpdate ", item.toString());
            // Only items flagged isUpdateET get their edit fields overwritten from the model;
            // otherwise the text the user typed is left as it is and the listener is asked to set
            // the flag to true for this position.
            if (item.isUpdateET()) {
                etItemCount.setText(item.getCount() == 0 ? "0" : String.valueOf(item.getCount()));
                etItemPrice.setText(item.getPrice() == 0 ? "0" : String.valueOf(item.getPrice()));
            } else listenerPrice.setUpdateEt(pos, true);
            // recycled holders must not keep the disabled state of a previous item
            etItemPrice.setEnabled(item.getPriceInput() != 0);

            cvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A count of 0 or less ignores the click, so the minus button never asks for a
                    // negative count.
                    if (item.getCount() > 0) {
                        listener.onButtonClick(pos, item.getCount() - 1, true);
                    }
                }
            });
            cvPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(pos, item.getCount() + 1, true);
                }
            });

            etItemCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Taking focus marks this row's count field and clears the price marker; a
                    // lone 0 is erased so that typing replaces it rather than appending to it.
                    if (hasFocus) {
                        focusedPositionprice = -1;
                        focusedPosition = pos;
                        if (etItemCount.getText().toString().equals("0"))
                            etItemCount.setText("");
                        Log.d("EditTextFocus", "Item at position " + " gained focus pos =" + pos + " focusedPosition = " + focusedPosition);
                    }
                }
            });

            etItemCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String str = etItemCount.getText().toString();
                        // Empty or unparsable text, e.g. "abc" or ".", commits 0.
                        if (str != null && str.length() > 0) {
                            try {
                                double d = Double.parseDouble(str);
                                listener.onButtonClick(pos, d, true);
                            } catch (Exception e) {
                                listener.onButtonClick(pos, 0, true);
                            }
                        } else
                            listener.onButtonClick(pos, 0, true);

                        // After committing, the keyboard is hidden and both focus and the marker
                        // are cleared, so the next rebind does not refocus this field.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        etItemCount.clearFocus();
                        focusedPosition = -1;
                        return true;
                    }
                    return false;
                }
            });

            // Fires for each key event, down and up, and reports the current text with commit
            // false; returning false lets the EditText still handle the key.
            etItemCount.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    String str = etItemCount.getText() == null ? "" : etItemCount.getText().toString();
                    // Same parsing as on Done: empty or unparsable text reports 0.
                    if (str != null && str.length() > 0) {
                        try {
                            double d = Double.parseDouble(str);
                            listener.onButtonClick(pos, d, false);
                        } catch (Exception e) {
                            listener.onButtonClick(pos, 0, false);
                        }
                    } else
                        listener.onButtonClick(pos, 0, false);
                    return false;
                }
            });
            // Mirror of the count field: marks this row's price field, clears the count marker and
            // erases a lone 0.
            etItemPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusedPosition = -1;
                        focusedPositionprice = pos;
                        if (etItemPrice.getText().toString().equals("0"))
                            etItemPrice.setText("");
                    }
                }
            });

            etItemPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done on the price field commits through the price listener, with 0 for empty
                    // or unparsable text, then hides the keyboard and clears the price marker.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String str = etItemPrice.getText().toString();
                        if (str != null && str.length() > 0) {
                            try {
                                double d = Double.parseDouble(str);
                                listenerPrice.onPriceChange(pos, d, true);
                            } catch (Exception e) {
                                listenerPrice.onPriceChange(pos, 0, true);
                            }
                        } else listenerPrice.onPriceChange(pos, 0, true);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        etItemPrice.clearFocus();
                        focusedPositionprice = -1;
                        return true;
                    }
                    return false;
                }
            });

            // Reports the price while typing with commit false, as for the count field, and
            // records a cursor figure: the text length, e.g. 4 for "12.5", or 1 when the field is
            // empty.
            etItemPrice.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    String str = etItemPrice.getText() == null ? "" : etItemPrice.getText().toString();
                    if (str != null && str.length() > 0) {
                        try {
                            double d = Double.parseDouble(str);
                            listenerPrice.onPriceChange(pos, d, false);
                            focusedPositionCursor = str.length();
                        } catch (Exception e) {
                            listenerPrice.onPriceChange(pos, 0, false);
                        }
                    } else {
                        focusedPositionCursor = 1;
                        listenerPrice.onPriceChange(pos, 0, false);
                    }
                    return false;
                }
            });

            // Restores focus after a rebind to whichever field this row had; other rows clear both
            // fields so a recycled holder does not keep focus from another position. Requesting
            // focus reruns the focus listener, which sets the same marker again.
            if (focusedPosition == pos || focusedPositionprice == pos) {
                if (focusedPosition == pos) {
                    etItemCount.requestFocus();
                } else {
                    etItemPrice.requestFocus();
                }
            } else {
                etItemCount.clearFocus();
                etItemPrice.clearFocus();
            }
        }
    }
}
