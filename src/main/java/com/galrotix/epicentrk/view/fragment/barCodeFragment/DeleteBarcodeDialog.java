/*
 * Asks the user to confirm closing a barcode and, on confirm, sends a close-certificate request
 * for it through Model. Every reply or error dismisses the dialog. Only a body of exactly OK is
 * reported, to the target fragment's onActivityResult with result code 10 and the barcode under
 * BAR_CODE, so the caller must set a target fragment before showing the dialog. Labels come from
 * GreenDaoHelper.getLngString by key.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.RequestCloseCertPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeleteBarcodeDialog extends DialogFragment {
    private Button btnCancel, btnConfirm;
    private IModel model;
    private Subscription mCloseCertSub;
    private String barcode;
    private TextView tvDelText, tvDelVal;

    /**
     * Leaves the arguments unset, so requireArguments in onCreateDialog throws
     * IllegalStateException unless the arguments are supplied another way, such as restoration of
     * a recreated fragment.
     */
    public DeleteBarcodeDialog(){
    }

    /**
     * The barcode to close is held in a field for the confirm request and the result intent, and
     * in the arguments, which a recreated dialog reads it back from.
     */
    public DeleteBarcodeDialog(String barcode){
        this.barcode=barcode;
        Bundle args = new Bundle();
        args.putString("BAR_CODE", barcode);
        setArguments(args);
    }

    /**
     * When the fragment is shown as a dialog, DialogFragment calls this before onCreateView, so
     * model and barcode are ready before the confirm button exists. The title feature must be
     * requested before any content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        model= new Model();
        barcode = requireArguments().getString("BAR_CODE");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_del_barcode, container, false);
        btnCancel=view.findViewById(R.id.btn_cancel_dialog_ok);
        btnCancel.setOnClickListener(v->dismiss());

        btnConfirm=view.findViewById(R.id.btn_ok_dialog_del);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries an empty first field, the stored phone number, the barcode
                // and the fixed values 0 and 3. Each tap starts a new request and replaces
                // mCloseCertSub.
                mCloseCertSub= model.sendCloseCert(new RequestCloseCertPojo("", SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"),
                barcode, 0, 3))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response-> responseCloseCert(response),
                                e-> showResponseCloseCertException(e));
            }
        });

        tvDelText=view.findViewById(R.id.del_barcode_text);
        tvDelVal=view.findViewById(R.id.del_barcode_value);
        setLngStrings(getContext());

        return view;
    }

    /**
     * Only a body equal to OK is reported back, with the request code given through
     * setTargetFragment. The dialog closes in every case.
     */
    private void responseCloseCert(Response<String> closeCert) {
        if(!mCloseCertSub.isUnsubscribed()){
            mCloseCertSub.unsubscribe();
        }
        if(closeCert.body()!=null && closeCert.body().equals("OK")){
            Intent intent=new Intent();
            intent.putExtra("BAR_CODE", barcode);
            getTargetFragment().onActivityResult(getTargetRequestCode(), 10, intent);
        }
        dismiss();
    }

    /**
     * A failure logs the message, shows error_getting_data and closes the dialog without telling
     * the target.
     */
    private void showResponseCloseCertException(Throwable throwable) {
        if(!mCloseCertSub.isUnsubscribed()){
            mCloseCertSub.unsubscribe();
        }

        Log.e("DEL_CERT", String.valueOf(throwable.getMessage()));
        Toast.makeText(getContext(), R.string.error_getting_data, Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // A reply arriving after the dialog is gone has nothing to report to or dismiss.
        if (mCloseCertSub != null) {
            mCloseCertSub.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Labels are looked up by key through GreenDaoHelper rather than through string resources.
     * This must run after btnConfirm and btnCancel have been found.
     */
    private void setLngStrings(Context context){
        tvDelText.setText(GreenDaoHelper.getLngString(context, "confirm_del_barcode"));
        btnConfirm.setText( GreenDaoHelper.getLngString(context, "yes"));
        btnCancel.setText( GreenDaoHelper.getLngString(context, "cancel"));
    }
}
