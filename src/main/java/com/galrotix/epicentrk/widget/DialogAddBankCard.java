/*
 * Shows a full-screen dialog for entering or editing a bank card: card number, passport number,
 * and the holder's first and last names. Text watchers revalidate on every edit. They also keep a
 * spaced preview of the number and a card-brand image in step with it. Save stays disabled until
 * all four fields pass. Save builds a BankCard, carries over the edited card's id, hands the card
 * to the listener and dismisses. The listener comes from setListener or, if none was set, from the
 * parent fragment.
 */
package com.galrotix.epicentrk.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.StringUtils;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.bumptech.glide.Glide;

public class DialogAddBankCard extends DialogFragment {
    private Button mBtnAddCard, mBtnCancel;
    private EditText mETCardNumber, mETPassportNumber, mETFName, mETLName;
    private TextView tvCardNumber;
    private OnAddBankCardListener mListener;
    /**
     * Brand code of the image currently shown. Starting at 1 means no image is loaded while the
     * typed number keeps type 1.
     */
    private int mCurrentType = 1;
    private ImageView ivCardType;
    /**
     * The card being edited, or null when adding. It is set only by the two-argument constructor,
     * so a recreated dialog loses it and falls back to the id in the arguments.
     */
    BankCard mCard;
    /**
     * Arguments key for the edited card's id, which survives recreation.
     */
    private static final String ID_KEY = "card_id";

    /** Used when the dialog is recreated; the arguments then give the edited card's id. */
    public DialogAddBankCard() {
    }

    /**
     * With a null card no arguments are set, so Save produces a card without an id.
     */
    public DialogAddBankCard(BankCard card, MainActivity mainActivity) {
        mCard = card;
        if (card != null) {
            Bundle args = new Bundle();
            args.putLong(ID_KEY, card.getId());
            setArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses a full-screen theme. The dialog is not cancelable, so only Cancel or Save closes
        // it.
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucentBlack); // Set background color with alpha

        // Set the layout for the dialog
        dialog.setContentView(R.layout.dialog_content_full);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAppearAnimation);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_add_bank_card, container, false);
        // A recreated dialog reports to the fragment that showed it.
        if (mListener == null) mListener = (OnAddBankCardListener) getParentFragment();

        mBtnAddCard = view.findViewById(R.id.btn_confirm_add_card);
        mBtnCancel = view.findViewById(R.id.btn_cancel_add);
        tvCardNumber = view.findViewById(R.id.tv_card_number);
        mETCardNumber = view.findViewById(R.id.et_card_number);
        ivCardType = view.findViewById(R.id.iv_card_type_img);
        mETPassportNumber = view.findViewById(R.id.et_passport_number);
        mETFName = view.findViewById(R.id.et_sender_first_name);
        mETLName = view.findViewById(R.id.et_sender_last_name);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // One watcher shared by all four fields; any edit re-runs validation.
        TextWatcher validationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                validateFields();
            }
        };

        // Attach the TextWatcher to all the fields
        mETCardNumber.addTextChangedListener(validationWatcher);
        // The card number field also gets the brand watcher below, which validates again after
        // updating the preview.
        mETPassportNumber.addTextChangedListener(validationWatcher);
        mETFName.addTextChangedListener(validationWatcher);
        mETLName.addTextChangedListener(validationWatcher);

        mETCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String number = editable.toString();
                tvCardNumber.setText(StringUtils.formatStringWithSpaces(number));
                // Maps brand codes to images: 1 shows the Visa image, 2 the UzCard image, and 0
                // the Mastercard image. For example, "5412…" gives 0 (Mastercard) and "8600…"
                // gives 2 (UzCard).
                int type = getCardType(number);
                if (type != mCurrentType){
                    if (type == 1){
                        Glide.with(ivCardType).load(R.drawable.visacard).into(ivCardType);
                    }else if (type == 2){
                        Glide.with(ivCardType).load(R.drawable.uzcard).into(ivCardType);
                    }else {
                        Glide.with(ivCardType).load(R.drawable.bt_ic_mastercard).into(ivCardType);
                    }
                    mCurrentType = type;
                }

                validateFields();
            }
        });

        mBtnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the raw field text, including any spaces, and recomputes the type from
                // it.
                BankCard bankCard = new BankCard(mETCardNumber.getText().toString(), getCardType(mETCardNumber.getText().toString()),
                        mETPassportNumber.getText().toString(), mETFName.getText().toString(), mETLName.getText().toString());
                // The card passed in takes precedence; otherwise the id from the arguments is used
                // after recreation.
                if (mCard!= null){
                    bankCard.setId(mCard.getId());
                } else if (getArguments() != null) {
                    bankCard.setId(getArguments().getLong(ID_KEY));
                }
                // mListener must be non-null by now, either from setListener or from the parent
                // fragment.
                mListener.addBankCard(bankCard);
                dismiss();
            }
        });

        // Prefills the fields when editing. Each setText fires the watchers, and setting the card
        // number also refreshes the preview and the brand image.
        if (mCard != null){
            tvCardNumber.setText(StringUtils.formatStringWithSpaces(mCard.getCardNumber()));
            mETPassportNumber.setText(mCard.getHolderPassport());
            mETFName.setText(mCard.getSenderFirstName());
            mETLName.setText(mCard.getSenderLastName());
            mETCardNumber.setText(mCard.getCardNumber());

            validateFields();
        }

        // Replaces the layout's hint and button texts with strings looked up by key through
        // GreenDaoHelper.
        setLngStrings();

        return view;
    }

    private void setLngStrings() {
        mETCardNumber.setHint(GreenDaoHelper.getLngString(requireContext(), "bank_card_number"));
        mETPassportNumber.setHint(GreenDaoHelper.getLngString(requireContext(), "passport_number"));
        mETFName.setHint(GreenDaoHelper.getLngString(requireContext(), "card_holder_first_name"));
        mETLName.setHint(GreenDaoHelper.getLngString(requireContext(), "card_holder_last_name"));

        mBtnAddCard.setText(GreenDaoHelper.getLngString(requireContext(), "save"));
        mBtnCancel.setText(GreenDaoHelper.getLngString(requireContext(), "cancel"));
    }

    /**
     * Save is enabled only when all four checks pass; any single failure disables it.
     */
    private void validateFields() {
        boolean isCardNumberValid = isValidCardNumber(mETCardNumber.getText().toString());
        boolean isPassportNumberValid = isValidKazakhstanPassportNumber(mETPassportNumber.getText().toString());
        boolean isFirstNameValid = isValidKazakhstanNames(mETFName.getText().toString());
        boolean isLastNameValid = isValidKazakhstanNames(mETLName.getText().toString());

        // Enable the Save button if all fields are valid
        mBtnAddCard.setEnabled(isCardNumberValid && isPassportNumberValid && isFirstNameValid && isLastNameValid);
    }
    public static boolean isValidKazakhstanNames(String name) {
        // The whole string must be at least two ASCII letters, spaces or hyphens. "Ann-Marie"
        // passes, while "A" or any non-Latin letter fails.
        return name != null && name.matches("[A-Za-z -]{2,}");
    }
    public static boolean isValidKazakhstanPassportNumber(String passportNumber) {
        // Requires exactly two uppercase Latin letters followed by seven digits. "AB1234567"
        // passes; "ab1234567" and "AB123456" fail.
        return passportNumber != null && passportNumber.matches("[A-Z]{2}\\d{7}");
    }



    /**
     * A listener set here takes precedence over the parent-fragment fallback in onCreateView.
     */
    public void setListener(OnAddBankCardListener onClickListener) {
        mListener = onClickListener;
    }
    /**
     * Strips non-digits, requires exactly 16 digits, then applies the Luhn check. For "4111 1111
     * 1111 1111", the undoubled digits sum to 8, the doubled ones to 14 + 8, and the total is 30,
     * so it is valid.
     */
    public boolean isValidCardNumber(String cardNumber) {
        // Remove all non-digit characters from the string
        cardNumber = cardNumber.replaceAll("\\D", "");

        // Check if the length of the string is 16
        if (cardNumber.length() != 16) {
            return false;
        }

        // Reverse the string and apply the Luhn checksum
        cardNumber = new StringBuilder(cardNumber).reverse().toString();
        int sum = 0;
        boolean alternate = false;
        for (int i = 0; i < cardNumber.length(); i++) {
            int n = Character.getNumericValue(cardNumber.charAt(i));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    // For a doubled digit between 10 and 18 this equals n − 9; for example, 7 × 2
                    // = 14 becomes 5.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        // If the sum is divisible by 10, the string is a valid credit card number
        return (sum % 10 == 0);
    }

    /**
     * Returns 1 for a leading 4 and 0 for a leading 51–55. Anything else, including an empty
     * string, returns 2; for example, "2200…" gives 2.
     */
    public int getCardType(String cardNumber) {
        // Remove all non-digit characters from the string
        cardNumber = cardNumber.replaceAll("\\D", "");

        // Check the leading digits to determine the card type
        if (cardNumber.startsWith("4")) {
            return 1;
        } else if (cardNumber.matches("^5[1-5].*")) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Receives the card built when Save is pressed.
     */
    public interface OnAddBankCardListener{
        void addBankCard(BankCard bankCard);
    }
}
