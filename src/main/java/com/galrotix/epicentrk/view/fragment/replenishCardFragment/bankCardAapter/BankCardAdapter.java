/*
 * Shows the saved bank cards as rows with the spaced card number, the holder's name and a brand
 * icon, and lets the user highlight at most one card as the selected one. The selection is kept in
 * enabledCard, and the hosting replenish fragment reads it through getEnabledCard. Each row's edit
 * icon opens the add-card dialog for that card, and the dialog reports back to the same fragment.
 * setCards swaps the whole list and redraws every row.
 */
package com.galrotix.epicentrk.view.fragment.replenishCardFragment.bankCardAapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.tools.StringUtils;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.replenishCardFragment.ReplenishCardFragment;
import com.galrotix.epicentrk.widget.DialogAddBankCard;
import com.bumptech.glide.Glide;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.RWHolder> {
    /**
     * Backing list read directly by getItemCount and onBindViewHolder, so replacing it should go
     * through setCards to trigger a redraw.
     */
    private List<BankCard> cards;
    private Context context;
    private MainActivity mainActivity;
    private ReplenishCardFragment mFragment;
    /**
     * The single highlighted card, or null when none is selected. Rows are matched against it with
     * equals, so two equal BankCard objects would both show as selected.
     */
    private BankCard enabledCard = null;

    public BankCardAdapter(List<BankCard> cards, Context context, MainActivity mainActivity, ReplenishCardFragment fragment) {
        this.cards = cards;
        this.context = context;
        this.mainActivity = mainActivity;
        mFragment = fragment;
    }

    @Override
    public RWHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank_card, parent, false);
        return new RWHolder(v);
    }

    @Override
    public void onBindViewHolder(RWHolder holder, int position) {
        BankCard card = cards.get(position);
        // The number is spaced by StringUtils.formatStringWithSpaces, and the second text view
        // shows the sender's first and last name joined by a space.
        holder.mTvCardNum.setText(StringUtils.formatStringWithSpaces(card.getCardNumber()));
        holder.mTvExpDate.setText(card.getSenderFirstName() + " " + card.getSenderLastName());
        // Card type 0 loads the mcard drawable, 1 loads visacard and 2 loads uzcard; any other
        // value also falls back to visacard.
        if (card.getCardType() == 0) {
            Glide.with(holder.mIvCardType).load(R.drawable.mcard).into(holder.mIvCardType);
        } else if (card.getCardType() == 1) {
            Glide.with(holder.mIvCardType).load(R.drawable.visacard).into(holder.mIvCardType);
        } else if (card.getCardType() == 2) {
            Glide.with(holder.mIvCardType).load(R.drawable.uzcard).into(holder.mIvCardType);
        } else {
            Glide.with(holder.mIvCardType).load(R.drawable.visacard).into(holder.mIvCardType);
        }
        // The background is set on both branches because recycled holders keep the colour of the
        // row they showed before.
        if (enabledCard != null && enabledCard.equals(card)) {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.card_enabled));
        } else {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        // A tap on a different card selects it, and notifyDataSetChanged clears the old row's
        // highlight. A tap on the selected card clears the selection and recolours only this row,
        // because no other row is highlighted.
        holder.root.setOnClickListener(v -> {
            if (enabledCard != null) {
                if(!enabledCard.equals(card)) {
                    enabledCard = card;
                    holder.root.setBackgroundColor(context.getResources().getColor(R.color.card_enabled));
                    notifyDataSetChanged();
                } else {
                    enabledCard = null;
                    holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }
            } else {
                enabledCard = card;
                holder.root.setBackgroundColor(context.getResources().getColor(R.color.card_enabled));
            }
        });

        // Opens DialogAddBankCard for this row's card, with the fragment as listener and the
        // fragment's child manager as host.
        holder.ivChangeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddBankCard dialogAddBankCard = new DialogAddBankCard(card, mainActivity);
                dialogAddBankCard.setListener(mFragment);
                dialogAddBankCard.show(mFragment.getChildFragmentManager(), "");
            }
        });
    }

    public BankCard getEnabledCard() {
        return enabledCard;
    }

    /**
     * enabledCard is not reset here, so getEnabledCard still returns it even when the new list
     * holds no equal card.
     */
    public void setCards(List<BankCard> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Holds the row's views, each looked up once by id from item_bank_card.
     */
    static class RWHolder extends RecyclerView.ViewHolder {
        public TextView mTvCardNum;
        public TextView mTvExpDate;
        public ImageView mIvCardType;
        private ImageView ivChangeCard;
        public View root;

        public RWHolder(View itemView) {
            super(itemView);
            mTvCardNum = itemView.findViewById(R.id.tv_card_hidden_number);
            mTvExpDate = itemView.findViewById(R.id.tv_card_expire_date);
            mIvCardType = itemView.findViewById(R.id.iv_card_type);
            ivChangeCard = itemView.findViewById(R.id.iv_change_bank_card);
            root = itemView.findViewById(R.id.bank_card_root);
        }
    }
}
