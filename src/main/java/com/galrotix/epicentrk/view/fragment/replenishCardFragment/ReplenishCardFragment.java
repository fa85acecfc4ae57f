/*
 * Top-up screen for one partner card, paid from the stored TOTAL_BALANCE. The partner pojo comes
 * from the arguments in onCreate, and onCreateView builds the form by its discrete mode: "1"
 * offers fixed sums through DialogSelectSum, "3" adds bank cards kept by GreenDaoHelper, and any
 * other value lets the user type a sum. The replenish button passes the partner id and typed sum
 * to the presenter, which reports back through updateData, showProgressBar, hideProgressBar and
 * setButtonDisabled. updateData refreshes the shown balance and, when a barcode is returned, hands
 * the pojo to the pager held in a static field. The lifecycle wires the presenter in: onResume
 * validates fields, onStop unsubscribes and onDestroy cancels the payment.
 */
package com.galrotix.epicentrk.view.fragment.replenishCardFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.replenishCardPresenter.IReplenishCardPresenter;
import com.galrotix.epicentrk.presenter.replenishCardPresenter.ReplenishCardPresenter;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.Barcode;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.replenishCardFragment.bankCardAapter.BankCardAdapter;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.IViewPagerFragment;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.ViewPagerFragment;
import com.galrotix.epicentrk.widget.DialogAddBankCard;
import com.galrotix.epicentrk.widget.DialogSelectSum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReplenishCardFragment extends Fragment implements IReplenishCardFragment, DialogSelectSum.OnFragmentInteractionListener, DialogAddBankCard.OnAddBankCardListener {

    /**
     * Bundle key for the parcelable partner pojo, written by newInstance and read in onCreate.
     */
    private static final String ARG_PARTNER = "param1";
    private ResponsePartnerPojo mPojo;
    private IReplenishCardPresenter mPresenter;
    private TextView mTvBalanceUAH, mTvBalanceBonus, mTvCurrency, mTvCardBonus, mTvCardOnCard,
            mTvCardUnitName, mTvCardTotal;
    private EditText mEtReplenishSum;
    private Button mBtnReplenish, btnAddCard;
    private ProgressBar mProgressBar;
    private CardView mCardView, cvBankCards;
    private Spinner mSpinner;
    private View mllSum;
    private BankCardAdapter adapter;
    /**
     * Starts empty and is replaced by the database list each time loadCardList runs.
     */
    private List<BankCard> cardList = new ArrayList<>();

    private LinearLayout llBalances;

    /**
     * Read by updateData to move the pager to the barcode view after a payment that returns a
     * barcode.
     */
    private static IViewPagerFragment sViewPagerFragment;


    /**
     * Assigned in onAttach and passed to DialogAddBankCard.
     */
    private MainActivity mActivity;

    /**
     * The pager is also kept in a static field, so the newest instance's pager is the one every
     * instance reads, while each instance reads its own pojo from the arguments.
     */
    public static ReplenishCardFragment newInstance(ResponsePartnerPojo pojo, ViewPagerFragment fragment) {
        ReplenishCardFragment fr = new ReplenishCardFragment();
        sViewPagerFragment = fragment;
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARTNER, pojo);

        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the sum field and button handed to the presenter are already
        // bound.
        mPresenter.validateFields(mEtReplenishSum, mBtnReplenish);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mPojo stays null, and onCreateView dereferences it at once, so the
        // fragment has to be built through newInstance.
        if (getArguments() != null) {
            mPojo = getArguments().getParcelable(ARG_PARTNER);
        }
        // getContext() is non-null here because onAttach runs before onCreate.
        mPresenter = new ReplenishCardPresenter(getContext(), this);
    }

    /**
     * True only for a string of up to nine digits whose value is between 1 and the stored
     * TOTAL_BALANCE. A toast is shown only when a digits-only value exceeds the balance (ten digits
     * or more always do), so empty or "0" input fails silently.
     */
    private boolean validation(String summ) {
        boolean result = false;
        int checkedSumm = 0;
        // Capping at nine digits keeps parseInt in range: 999999999 is below Integer.MAX_VALUE
        // (2147483647).
        if (summ.matches("\\d{1,9}")) {
            checkedSumm = Integer.parseInt(summ);
            if (checkedSumm > 0 && checkedSumm <= SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE")) {
                result = true;
            }
        }
        // The short-circuiting || tests the length first, so a ten-digit string raises the toast
        // without reaching parseInt.
        if(!summ.isEmpty() && !summ.equals("0") && summ.matches("\\d+") && (summ.length() > 9 || Integer.parseInt(summ) > SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE"))) {
            Toast.makeText(getContext(), getContext().getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
        }
        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replenish_card, container, false);
        mTvBalanceBonus = view.findViewById(R.id.tv_partner_balance_on_card);
        mEtReplenishSum = view.findViewById(R.id.et_replenish);
        mTvBalanceUAH = view.findViewById(R.id.tv_total_balance_on_card);
        mBtnReplenish = view.findViewById(R.id.btn_replenish);
        mProgressBar = view.findViewById(R.id.pb_replenish);
        mCardView = view.findViewById(R.id.cv_replenish);
        mTvCurrency = view.findViewById(R.id.tv_currency_card);
        mTvCardBonus = view.findViewById(R.id.tv_card_bonus);
        mTvCardOnCard = view.findViewById(R.id.tv_card_on_card);
        mTvCardUnitName = view.findViewById(R.id.tv_card_unit_name);
        mTvCardTotal = view.findViewById(R.id.tv_card_total);

        rvBankCards = view.findViewById(R.id.rv_bank_cards);
        cvBankCards = view.findViewById(R.id.cv_bank_cards);
        btnAddCard = view.findViewById(R.id.btn_add_card);
        llBalances = view.findViewById(R.id.ll_balances);

        mTvBalanceBonus.setText(mPojo.getBalance());
        // The balance is an integer in hundredths: 12345 becomes "123.45", 507 becomes "5.07", and
        // any value of six or more digits, such as 123456, shows only the whole part "1234".
        int balance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
        String kopeyki = String.valueOf(balance % 100);
        // A one-digit remainder is padded, so 5 becomes "05".
        if (kopeyki.length() < 2) {
            kopeyki = "0" + kopeyki;
        }
        String grivna = String.valueOf(balance).length() > 5 ? String.valueOf(balance / 100) : String.valueOf(balance / 100) + "." + kopeyki;

        mTvBalanceUAH.setText(grivna);
        // Color.parseColor throws IllegalArgumentException if the pojo's colour string cannot be
        // parsed.
        mBtnReplenish.setTextColor(Color.parseColor(mPojo.getDiscColor()));
        mCardView.setCardBackgroundColor(Color.parseColor(mPojo.getDiscColor()));

        mSpinner = view.findViewById(R.id.sp_variants);

        mllSum = view.findViewById(R.id.ll_summ);

        ArrayList sums;

        // In mode "1" the sum field is shown but disabled, so it can only be filled by the dialog
        // through setData.
        if(mPojo.getDiscrete() != null && mPojo.getDiscrete().equals("1")) {
            mllSum.setVisibility(View.VISIBLE);
            mEtReplenishSum.setVisibility(View.VISIBLE);
            mEtReplenishSum.setClickable(false);
            mEtReplenishSum.setEnabled(false);
            if(mPojo.getAmounts() != null && !mPojo.getAmounts().isEmpty()) {
                // amounts come as a JSON map; its keys are the selectable sums
                Type type = new TypeToken<Map<Double, String>>(){}.getType();
                Map<Double, String> amounts = new Gson().fromJson(mPojo.getAmounts(), type);
                // The JSON keys become Double values, so "100" becomes 100.0, while the else
                // branch passes the nominals list; the raw ArrayList accepts either.
                sums = new ArrayList<>(amounts.keySet());
            } else {
                sums = mPojo.getNominals();
            }
            mllSum.setOnClickListener(v -> {
                DialogSelectSum frag = DialogSelectSum.newInstance(mPojo.getDiscColor(), sums);
                // With this fragment as listener, the chosen sum arrives in setData.
                frag.setListener(this);
                frag.show(getChildFragmentManager(), "");
            });
        } else if(mPojo.getDiscrete() != null && mPojo.getDiscrete().equals("3")) {
            // Mode "3" shows the bank card panel, hides the balances row and keeps the sum field
            // free for typing.
            cvBankCards.setVisibility(View.VISIBLE);
            llBalances.setVisibility(View.GONE);

            btnAddCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogAddBankCard frag = new DialogAddBankCard(null, mActivity);
                    // A card confirmed in the dialog comes back through addBankCard, which stores
                    // and reloads the list.
                    frag.setListener(ReplenishCardFragment.this);
                    frag.show(getChildFragmentManager(), "");
                }
            });

            // The adapter starts on the empty list and loadCardList fills it from the database
            // straight away.
            adapter = new BankCardAdapter(cardList, getContext(), (MainActivity)getActivity(), this);
            rvBankCards.setAdapter(adapter);

            adapter.setCards(cardList);
            loadCardList();

            mllSum.setVisibility(View.GONE);
            mEtReplenishSum.setClickable(true);
            mEtReplenishSum.setEnabled(true);
        } else {
            mllSum.setVisibility(View.GONE);
            mEtReplenishSum.setClickable(true);
            mEtReplenishSum.setEnabled(true);
        }

        // The adapter is created only in mode "3", so only that branch asks it for the enabled
        // card.
        mBtnReplenish.setOnClickListener(v -> {
            if ("3".equals(mPojo.getDiscrete())) {
                // Both branches parse the partner id and the typed text with Integer.parseInt,
                // which throws NumberFormatException on empty or non-numeric text.
                mPresenter.makePaymentRequest(Integer.parseInt(mPojo.getPartnerId()), Integer.parseInt(mEtReplenishSum.getText().toString()), adapter.getEnabledCard());
            } else {
                mPresenter.makePaymentRequest(Integer.parseInt(mPojo.getPartnerId()), Integer.parseInt(mEtReplenishSum.getText().toString()));
            }
        });
        setLanguageStrings(getContext());
        return view;
    }

    private void loadCardList() {
        // Cards are filtered by this partner's id, and both cardList and the adapter move to the
        // new list before the redraw.
        List<BankCard> list = GreenDaoHelper.getBankCards(Integer.parseInt(mPojo.getPartnerId()));
        cardList = list;
        adapter.setCards(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each label text is looked up by key through GreenDaoHelper, and mode "1" uses a different
     * key for the on-card label.
     */
    public void setLanguageStrings(Context context) {
        mTvCurrency.setText(GreenDaoHelper.getLngString(getContext(), "balance_text"));
        mTvCardBonus.setText(GreenDaoHelper.getLngString(getContext(), "tab_replenish"));
        if("1".equals(mPojo.getDiscrete())) {
            mTvCardOnCard.setText(GreenDaoHelper.getLngString(getContext(), "on_card_discrete"));
        } else {
            mTvCardOnCard.setText(GreenDaoHelper.getLngString(getContext(), "on_card_fishka"));
        }
        mTvCardUnitName.setText(mPojo.getCurrencyName());
        mTvCardTotal.setText(GreenDaoHelper.getLngString(getContext(),"whole_text"));
        mEtReplenishSum.setHint(GreenDaoHelper.getLngString(getContext(),"entet_the_amount"));
        mBtnReplenish.setText(GreenDaoHelper.getLngString(getContext(),"replanish"));
        btnAddCard.setText(GreenDaoHelper.getLngString(getContext(),"add_card"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onResume, where the presenter starts validating the fields.
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A payment still running when the screen goes is dropped with it.
        mPresenter.cancelPayment();
    }

    @Override
    public void updateData(int addBonus, Barcode barcode) {
        // The received-amount toast appears only without a barcode; with one, the pager switches
        // to the barcode view instead.
        if (barcode == null) {
            Toast.makeText(getContext(), GreenDaoHelper.getLngString(getContext(), "received") + " " + addBonus + "\n" + GreenDaoHelper.getLngString(getContext(), "received_plus"), Toast.LENGTH_LONG).show();
        }
        // Clears the sum and recomputes the balance text the same way onCreateView does, from the
        // value stored after the payment.
        mEtReplenishSum.setText("");
        int balance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
        String kopeyki = String.valueOf(balance % 100);
        if (kopeyki.length() < 2) {
            kopeyki = "0" + kopeyki;
        }
        String grivna = String.valueOf(balance).length() > 5 ? String.valueOf(balance / 100) : String.valueOf(balance / 100) + "." + kopeyki;

        mTvBalanceUAH.setText(grivna);
        ((MainActivity) getActivity()).updateTotalBalance();
        if (barcode != null) {
            // The new barcode goes in at index 0 so it comes before the older ones when the pager
            // shows the pojo.
            mPojo.getBarcodes().add(0, barcode);
            // Uses the static pager, which belongs to the most recent newInstance call.
            sViewPagerFragment.gotoBarCode(mPojo);
        }
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setData(String summ) {
        // Called by DialogSelectSum with the chosen sum, filling the field that is disabled in
        // mode "1".
        mEtReplenishSum.setText(summ);
    }

    @Override
    public void setButtonDisabled(boolean disable) {
        // The flag is inverted: true disables the button.
        mBtnReplenish.setEnabled(!disable);
    }

    @Override
    public BankCard getCardEnabled() {
        // The adapter exists only in mode "3"; in other modes this call hits a null reference.
        return adapter.getEnabledCard();
    }

    @Override
    public String getDiscrete() {
        return mPojo.getDiscrete();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        this.mActivity = (MainActivity)context;
    }

    @Override
    public void addBankCard(BankCard data) {
        // The card is tagged with this partner's id before saving, so loadCardList's per-partner
        // query returns it.
        data.setPartnerID(Integer.parseInt(mPojo.getPartnerId()));
        GreenDaoHelper.addBankCard(data);
        loadCardList();
    }

    private RecyclerView rvBankCards;
}
