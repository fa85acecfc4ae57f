/*
 * Top-up screen for a mobile partner that takes the partner data from its arguments, fills in the
 * form and balances, and hands input checks and payment to a presenter created in onCreate. The
 * presenter reports back through the IReplenishMobileCardFragment methods: it toggles the button
 * and the progress bar and calls updateData with the cashback and an optional barcode. The sum is
 * either typed freely or picked in DialogSelectSum, whose choice comes back through setData. The
 * presenter is unsubscribed in onStop and its payment is cancelled in onDestroy.
 */
package com.galrotix.epicentrk.view.fragment.replenishMobileCardFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.replenishMobileCardPresenter.IReplenishMobileCardPresenter;
import com.galrotix.epicentrk.presenter.replenishMobileCardPresenter.ReplenishMobileCardPresenter;
import com.galrotix.epicentrk.repository.data.Barcode;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.IViewPagerFragment;
import com.galrotix.epicentrk.widget.DialogSelectSum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReplenishMobileCardFragment extends Fragment implements IReplenishMobileCardFragment, DialogSelectSum.OnFragmentInteractionListener {
    /**
     * Bundle key under which newInstance stores the partner pojo and onCreate reads it back.
     */
    private static final String ARG_PARTNER = "param1";
    private static IViewPagerFragment sViewPagerFragment;
    private IReplenishMobileCardPresenter mPresenter;
    private TextView mTvBalanceUAH;
    private TextView mTvBalanceBonus;
    private TextView mTvAgree;
    private TextView mTvMobileTab;
    private TextView mTvMobileOnCard;
    private TextView mTvMobileUnits;
    private TextView mTvMobileTotal;
    private TextView mTvMobileCurrency;
    private EditText mEtReplenishSum;
    private EditText mEtReplenishPhoneNumber;
    private Button mBtnReplenish;
    private EditText mEtReplenishName;
    private EditText mEtReplenishSecName;
    private EditText mEtReplenishThirdName;
    private CardView mCardView;
    private ProgressBar mProgressBar;
    private ResponsePartnerPojo mPojo;
    private View mVSum;
    private Spinner mSpinner;
    private CountryCodePicker cppPhone;


    public ReplenishMobileCardFragment() {
        // Required empty public constructor
    }

    /**
     * The pojo goes into the arguments. The view pager is stored only statically, so every
     * instance sees the pager from the latest newInstance call.
     */
    public static ReplenishMobileCardFragment newInstance(ResponsePartnerPojo pojo, IViewPagerFragment viewPagerFragment) {
        ReplenishMobileCardFragment fragment = new ReplenishMobileCardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARTNER, pojo);
        fragment.setArguments(args);
        sViewPagerFragment = viewPagerFragment;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs validation again on every resume. onCreateView has already called it once for the
        // first display, and onStop unsubscribes the presenter between visits.
        mPresenter.validateFields(mEtReplenishSum, mEtReplenishPhoneNumber, mBtnReplenish, mPojo.getPartnerId(), cppPhone, mEtReplenishName, mEtReplenishSecName, mEtReplenishThirdName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mPojo comes from the arguments; the views and updateData read this instance's pojo.
            mPojo = getArguments().getParcelable(ARG_PARTNER);
        }
        // Created here, before onCreateView and onResume, which both call into it.
        mPresenter = new ReplenishMobileCardPresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replenish_mobile_card, container, false);
        mBtnReplenish = view.findViewById(R.id.btn_mobile_replenish);
        mEtReplenishSum = view.findViewById(R.id.et_mobile_replenish);
        mEtReplenishPhoneNumber = view.findViewById(R.id.et_mobile_number_replenish);
        mTvBalanceUAH = view.findViewById(R.id.tv_total_mobile_balance_on_card);
        mTvBalanceBonus = view.findViewById(R.id.tv_partner_mobile_balance_on_card);
        mCardView = view.findViewById(R.id.cv_mobile_replenish);
        mProgressBar = view.findViewById(R.id.pb_mobile_replenish);
        mTvMobileTab = view.findViewById(R.id.tv_mobile_tab);
        mTvMobileOnCard = view.findViewById(R.id.tv_mobile_on_card);
        mTvMobileUnits = view.findViewById(R.id.tv_mobile_units);
        mTvMobileTotal = view.findViewById(R.id.tv_mobile_total);
        mTvMobileCurrency = view.findViewById(R.id.tv_mobile_currency_name);
        mTvAgree = view.findViewById(R.id.tv_text_agreeement);
        mEtReplenishName = view.findViewById(R.id.et_first_name);
        mEtReplenishSecName = view.findViewById(R.id.et_second_name);
        mEtReplenishThirdName = view.findViewById(R.id.et_third_name);
        cppPhone = view.findViewById(R.id.ccp_phone);

        // Each name field is prefilled from the pojo only when the pojo holds a non-empty value
        // for it.
        if (mPojo.getfName() != null && !mPojo.getfName().isEmpty()) {
            mEtReplenishName.setText(mPojo.getfName());
        }
        if (mPojo.getsName() != null && !mPojo.getsName().isEmpty()) {
            mEtReplenishSecName.setText(mPojo.getsName());
        }
        if (mPojo.gettName() != null && !mPojo.gettName().isEmpty()) {
            mEtReplenishThirdName.setText(mPojo.gettName());
        }

        // TOTAL_BALANCE is kept in hundredths. Up to five digits it is shown with two decimals, so
        // 12345 gives 123.45 and 7 gives 0.07. With six or more digits the fraction is dropped, so
        // 123456 shows 1234.
        int totalBalance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
        String total;
        if(String.valueOf(totalBalance).length() > 5) {
            total = String.valueOf(totalBalance / 100);
        } else {
            total = totalBalance / 100 + "." + String.format(Locale.ENGLISH, "%02d", totalBalance % 100);
        }
        mTvBalanceUAH.setText(total);

        // The partner's colour string goes to Color.parseColor, which throws
        // IllegalArgumentException if the string is not a valid colour.
        mBtnReplenish.setTextColor(Color.parseColor(mPojo.getDiscColor()));
        mCardView.setCardBackgroundColor(Color.parseColor(mPojo.getDiscColor()));

        mSpinner = view.findViewById(R.id.sp_variants);
        mVSum = view.findViewById(R.id.ll_chose_summ);
        // The picker is limited to, and fixed on, the partner's country. It is bound to the phone
        // field, so getFullNumber later joins the country code with the typed number.
        cppPhone.setCustomMasterCountries(mPojo.getCountryCode());
        cppPhone.setCountryForNameCode(mPojo.getCountryCode());
        cppPhone.setCcpClickable(false);
        cppPhone.registerCarrierNumberEditText(mEtReplenishPhoneNumber);

        // Gives the presenter the sum, phone and name fields together with the button, picker and
        // partner id for validation.
        mPresenter.validateFields(mEtReplenishSum, mEtReplenishPhoneNumber, mBtnReplenish, mPojo.getPartnerId(), cppPhone, mEtReplenishName, mEtReplenishSecName, mEtReplenishThirdName);

        String patternUkrTelecom = "^(38067|38068|38096|38097|38098)\\d{7}";
        String patternKyivstar = "^(38050|38066|38095|38099)\\d{7}";
        String patternLife = "^(38063|38093|38073)\\d{7}";
        boolean isCorrectUkrTelecom;
        boolean isCorrectKyivstar;
        boolean isCorrectLife;
        switch (mPojo.getPartnerId()) {

            case "1": {
                isCorrectUkrTelecom = SharedPreferencesHelper.getInstance()
                    .getStringValue("Phone_Number")
                    .matches(patternUkrTelecom);
                break;
            }
            case "2": {
                isCorrectKyivstar = SharedPreferencesHelper.getInstance()
                        .getStringValue("Phone_Number")
                        .matches(patternKyivstar);
                break;
            }
            case "3": {
                isCorrectLife = SharedPreferencesHelper.getInstance()
                        .getStringValue("Phone_Number")
                        .matches(patternLife);
                break;
            }
        }
        mSpinner = view.findViewById(R.id.sp_variants);
        mVSum = view.findViewById(R.id.ll_summ);
        // When discrete is "1", the sum field is shown but disabled, and tapping the row opens
        // DialogSelectSum with the partner's nominals. The chosen value comes back through
        // setData.
        if("1".equals(mPojo.getDiscrete())){
            mVSum.setVisibility(View.VISIBLE);
            mEtReplenishSum.setVisibility(View.VISIBLE);
            mEtReplenishSum.setClickable(false);
            mEtReplenishSum.setEnabled(false);
            mVSum.setOnClickListener(v -> {
                DialogSelectSum dialog = DialogSelectSum.newInstance(mPojo.getDiscColor(), mPojo.getNominals());
                dialog.setListener(this);
                dialog.show(getChildFragmentManager(), "");
            });
        }else{
            // Otherwise, Gson parses the amounts JSON into a map from sum to text, and the map's
            // keys become the choices offered in the same dialog. With no amounts the row is
            // hidden and the user types the sum freely.
            if(mPojo.getAmounts() != null && !mPojo.getAmounts().isEmpty()) {
                Type type = new TypeToken<Map<Double, String>>(){}.getType();
                Map<Double, String> amounts = new Gson().fromJson(mPojo.getAmounts(), type);
                List<Double> sums = new ArrayList<>(amounts.keySet());
                // Количество средств не дискретно
                mVSum.setVisibility(View.VISIBLE);
                mEtReplenishSum.setVisibility(View.VISIBLE);
                mEtReplenishSum.setClickable(false);
                mEtReplenishSum.setEnabled(false);
                mVSum.setOnClickListener(v -> {
                    DialogSelectSum dialog = DialogSelectSum.newInstance(mPojo.getDiscColor(), sums);
                    dialog.setListener(this);
                    dialog.show(getChildFragmentManager(), "");
                });
            } else {
                mVSum.setVisibility(View.GONE);
                mEtReplenishSum.setClickable(true);
                mEtReplenishSum.setEnabled(true);
            }
        }


        // On tap, the partner id and the sum must both parse as plain integers, or
        // Integer.parseInt throws NumberFormatException inside the listener. The phone is sent
        // with its country code taken from the picker.
        mBtnReplenish.setOnClickListener(v -> mPresenter
            .makePaymentRequest(Integer.parseInt(mPojo.getPartnerId()),
                    Integer.parseInt(mEtReplenishSum.getText().toString()),
                    String.valueOf(cppPhone.getFullNumber()),
                    mEtReplenishName.getText().toString(),
                    mEtReplenishSecName.getText().toString(),
                    mEtReplenishThirdName.getText().toString()));
        // Called last, once every view it writes to has been found.
        setLanguageStrings(getContext());
        return view;
    }

    /**
     * Fills labels and hints with localized strings that GreenDaoHelper looks up by key; only the
     * units label comes from the pojo's currency name.
     */
    public void setLanguageStrings(Context context){
        mTvMobileCurrency.setText(GreenDaoHelper.getLngString(getContext(), "balance_text"));
        mTvMobileTab.setText(GreenDaoHelper.getLngString(getContext(), "tab_replenish"));
        mTvMobileOnCard.setText(GreenDaoHelper.getLngString(getContext(), "on_card"));
        mTvMobileUnits.setText(mPojo.getCurrencyName());
        mTvMobileTotal.setText(GreenDaoHelper.getLngString(getContext(), "whole_text"));
        mEtReplenishSum.setHint(GreenDaoHelper.getLngString(getContext(), "entet_the_amount"));
        mBtnReplenish.setText(GreenDaoHelper.getLngString(getContext(), "replanish"));
        mEtReplenishPhoneNumber.setHint(GreenDaoHelper.getLngString(getContext(), "phone_in_format"));
        mEtReplenishName.setHint(GreenDaoHelper.getLngString(getContext(), "holder_first_name"));
        mEtReplenishSecName.setHint(GreenDaoHelper.getLngString(getContext(), "holder_second_name"));
        mEtReplenishThirdName.setHint(GreenDaoHelper.getLngString(getContext(), "holder_third_name"));
        String text = GreenDaoHelper.getLngString(getContext(), "topup_agree");
        // The agreement text is rendered as HTML, and LinkMovementMethod makes its links respond
        // to taps.
        mTvAgree.setText(Html.fromHtml(text));
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A payment still running when the screen goes is dropped with it.
        mPresenter.cancelPayment();
    }

    @Override
    public void updateData(int cashback, Barcode barcode) {
        // Shows the localized received text followed by the cashback amount.
        Toast.makeText(getContext(), GreenDaoHelper.getLngString(getContext(), "received") + " " + cashback, Toast.LENGTH_LONG).show();
        // The pojo's balance is a numeric string, so the cashback is added to it as an int and
        // stored back as a string, then shown in the bonus field below.
        mPojo.setBalance("" + (Integer.parseInt(mPojo.getBalance()) + cashback));
        mEtReplenishSum.setText("");
        // Uses the same hundredths formatting as onCreateView, reading the stored total again
        // rather than adding the cashback to it.
        int totalBalance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
        String total;
        if(String.valueOf(totalBalance).length() > 5) {
            total = String.valueOf(totalBalance / 100);
        } else {
            total = totalBalance / 100 + "." + String.format(Locale.ENGLISH, "%02d", totalBalance % 100);
        }
        mTvBalanceUAH.setText(total);  // balance
        // On the next line the host activity is cast to MainActivity, so this fragment must be
        // hosted there to refresh the total.
        mTvBalanceBonus.setText(mPojo.getBalance());
        ((MainActivity)getActivity()).updateTotalBalance();

        // A returned barcode is appended to the pojo's list, and the updated pojo is passed to
        // gotoBarCode on the static pager set by the latest newInstance.
        if (barcode != null) {
            mPojo.getBarcodes().add(barcode);
            sViewPagerFragment.gotoBarCode(mPojo);
        }
    }

    @Override
    public void setButtonDisabled(boolean disable) {
        // true disables the button, so the flag is inverted for setEnabled.
        mBtnReplenish.setEnabled(!disable);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Receives the sum picked in DialogSelectSum and writes it into the disabled sum field, where
     * the pay button reads it.
     */
    @Override
    public void setData(String summ) {
        mEtReplenishSum.setText(summ);
    }

}
