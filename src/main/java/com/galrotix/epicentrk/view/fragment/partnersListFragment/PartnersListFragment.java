/*
 * Shows the partner list screen: partner cards in a vertical list or a two-column grid, a name
 * filter, optional Telegram, Viber and phone support buttons, and an advert shown as a banner or a
 * dialog. On view creation it asks the presenter for partners and applies the layout saved under
 * LAYOUT_TYPE. When a nonzero ADVERTIZEMENT_ID is stored, it also asks for that advert. The list
 * field holds the full partner list: layout switches build a new adapter over it, the search box
 * filters it into the adapter, and push barcodes are added to its items. Pull-to-refresh reloads
 * partners and sends a signed balance request, whose reply updates the stored balance and the
 * activity's total.
 */
package com.galrotix.epicentrk.view.fragment.partnersListFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.partnersListPresenter.IPartnersListPresenter;
import com.galrotix.epicentrk.presenter.partnersListPresenter.PartnersListPresenter;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.Barcode;
import com.galrotix.epicentrk.repository.data.BarcodeFromPush;
import com.galrotix.epicentrk.repository.data.RequestAuthorizationLoginPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseAdvertPojo;
import com.galrotix.epicentrk.repository.data.ResponseAuthorizationPojo;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.DeviceSpecs;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.partnersListAdapter.PartnersListAdapter;
import com.galrotix.epicentrk.widget.DialogAdvertising;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PartnersListFragment extends Fragment implements IPartnersListFragment,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Layout toggle buttons; at each real layout change, checkerSwitcher calls showNext on both,
     * so each flips to its other image, and swaps their pressed and normal backgrounds.
     */
    private ImageSwitcher mIbGridRecView;
    private ImageSwitcher mIbRecView;
    private RecyclerView mRvPartners;
    private EditText mEtSearch;
    private ImageView ivTopAdvert;
    private IPartnersListPresenter mPresenter;
    MainActivity mainActivity;
    private static final int ANIMATION_DURATION = 300;
    private PartnersListAdapter mAdapter;
    /**
     * Full partner list behind the current adapter; search builds filtered lists from it without
     * changing it, and addBarcode adds barcodes to its items in place.
     */
    private List<ResponsePartnerPojo> list;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CardView cvHotlinePhone;
    private CardView cvViberBot;
    private CardView cvCallPhone;
    private ImageView ivCallImage;
    private View tvTexthotline;
    /**
     * Static, so one value is shared by every instance of this fragment; true means
     * checkerSwitcher treats the list layout as already shown, and false means the grid.
     */
    private static boolean mCheckSwitcher;
    /**
     * Balance request currently in flight; each refresh replaces it, and both reply handlers and
     * onDestroy unsubscribe it.
     */
    private Subscription mSendBalanceSubscription;
    IModel mModel;

    public static PartnersListFragment newInstance() {
        return new PartnersListFragment();
    }

    /**
     * Returns the field itself, not a copy, so a caller works on the same list that search and
     * addBarcode use.
     */
    public List<ResponsePartnerPojo> getList() {
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = new Model();
        // Reset on every creation because the static flag may still hold an earlier instance's
        // layout; onCreateView then applies the saved layout against this known starting value.
        mCheckSwitcher = true;
        // The presenter receives this fragment as its view and is created only once per instance.
        if (mPresenter == null) {
            mPresenter = new PartnersListPresenter(getContext(),this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partners_list, container, false);
        // Starts with an empty list so the first adapter built by checkerSwitcher gets a list, not
        // null, before any partners arrive.
        list = new ArrayList<>();
        init(view);
        mIbRecView.setOnClickListener(v -> checkerSwitcher(true));
        mIbGridRecView.setOnClickListener(v -> checkerSwitcher(false));
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container_patners);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        //Скрываем баннер
        ivTopAdvert.setVisibility(View.GONE);
        // Posting runs the partner request and the animation later on the main thread, after
        // onCreateView has returned and every view and listener here is set up.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.getPartnersList();
                // Only the literal text "null" stops the hotline animation here; an empty
                // telegram_help still starts it.
                if (!GreenDaoHelper.getLngString(getContext(),"telegram_help").equals("null")){
                    startAnimation();
                }
            }
        });
        // LAYOUT_TYPE 1 means list and any other value means grid. Because mCheckSwitcher was just
        // set to true, a stored 1 leaves checkerSwitcher with nothing to do, while any other value
        // builds the grid adapter over the still empty list.
        if (SharedPreferencesHelper.getInstance().getIntValue("LAYOUT_TYPE") == 1) {
            checkerSwitcher(true);
        } else {
            checkerSwitcher(false);
        }
        //Открыть телеграм чат
        cvHotlinePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTelegramLink();
            }
        });
        // Each support card is hidden when its configured text is empty or the literal text
        // "null".
        if (GreenDaoHelper.getLngString(getContext(), "telegram_help").isEmpty()
                || GreenDaoHelper.getLngString(getContext(), "telegram_help").equals("null")){
            cvHotlinePhone.setVisibility(View.GONE);
        }
        if (GreenDaoHelper.getLngString(getContext(),"viber_help").isEmpty()
                || GreenDaoHelper.getLngString(getContext(),"viber_help").equals("null")){
            cvViberBot.setVisibility(View.GONE);
        }
        // Открыть viber
        cvViberBot.setOnClickListener(v -> openSupportLink());
        if (GreenDaoHelper.getLngString(getContext(), "phone_help").isEmpty()
                || GreenDaoHelper.getLngString(getContext(), "phone_help").equals("null")){
            cvCallPhone.setVisibility(View.GONE);
        }
        cvCallPhone.setOnClickListener(v -> callPhone());
        // Если сохранён номер рекламы, запросить её.
        int advertId = SharedPreferencesHelper.getInstance().getIntValue("ADVERTIZEMENT_ID");
        if (advertId != 0) {
            mPresenter.getAdvert(advertId);
        }
        return view;
    }

    /**
     * Starts one round of the hotline loop: the text shrinks to zero over 300 ms, and the phone
     * icon flips in, shakes at 0 s and 3 s, then flips out at 5 s. The text then grows back, and 5
     * s later hidePhoneText starts the next round. Nothing in this class stops the loop.
     */
    private void startAnimation(){
        tvTexthotline.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        showPhoneImage();
                    }
                })
                .start();
    }

    private void showPhoneImage(){
        tvTexthotline.setVisibility(View.GONE);
        // Starting edge-on at 90 degrees about the Y axis and rotating to 0 makes the icon appear
        // to flip into view.
        ivCallImage.setRotationY(90);
        ivCallImage.setVisibility(View.VISIBLE);
        ivCallImage.animate().rotationY(0)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        shake();
                        // Both delays count from the end of the flip, so the second shake starts 3
                        // s in and the icon is hidden 2 s after that, at 5 s.
                        android.os.Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shake();
                            }
                        },3000);

                        android.os.Handler handler5Sec = new Handler();
                        handler5Sec.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hidePhoneImage();
                            }
                        },5000);
                    }
                })
                .start();
    }

    /**
     * Three chained 100 ms steps: tilt to -15 degrees while stretching vertically to 1.2, swing to
     * 10 degrees at 0.9, then settle at 0 degrees and 1; about 300 ms in all.
     */
    private void shake(){
        ivCallImage.animate()
                .rotation(-15)
                .setDuration(100)
                .scaleY(1.2f)
                .scaleY(1.2f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ivCallImage.animate()
                                .rotation(10)
                                .setDuration(100)
                                .scaleY(0.9f)
                                .scaleY(0.9f)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivCallImage.animate()
                                                .rotation(0)
                                                .setDuration(100)
                                                .scaleY(1)
                                                .scaleY(1)
                                                .start();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * Turns the icon back edge-on over 300 ms so it vanishes before the text returns.
     */
    private void hidePhoneImage(){
        ivCallImage.animate().rotationY(90)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        showPhoneText();
                    }
                })
                .start();
    }

    private void showPhoneText(){
        ivCallImage.setVisibility(View.GONE);
        // Zero scale is set before the text becomes visible, so it grows from nothing instead of
        // flashing at full size first.
        tvTexthotline.setScaleX(0f);
        tvTexthotline.setScaleY(0f);
        tvTexthotline.setVisibility(View.VISIBLE);
        tvTexthotline.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hidePhoneText();
                            }
                        },5000);
                    }
                })
                .start();
    }

    /**
     * Makes the text visible and begins the next round by shrinking it again.
     */
    private void hidePhoneText(){
        tvTexthotline.setVisibility(View.VISIBLE);
        startAnimation();
    }

    /** Starts a support link's app, or shows the default warning when no installed app opens it. */
    private void openOrWarn(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mainActivity.showWarning(null);
        }
    }

    private void openTelegramLink(){
        // The stored phone number is appended straight onto the telegram_help text, with no
        // separator or encoding.
        Uri uri = Uri.parse(GreenDaoHelper.getLngString(getContext(),"telegram_help")+SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        openOrWarn(intent);
    }

    private void callPhone(){
        // Uri.fromParts builds a tel: URI with the number encoded; ACTION_DIAL only opens the
        // dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", GreenDaoHelper.getLngString(getContext(),"phone_help"), null));
        openOrWarn(intent);
    }

    private void openSupportLink(){
        // The message reads support_text_1, the phone number, a period and a line break, then
        // support_text_2.
        String text = GreenDaoHelper.getLngString(getContext(),"support_text_1")+
                SharedPreferencesHelper.getInstance().getStringValue("Phone_Number") + ".\n" +
                GreenDaoHelper.getLngString(getContext(), "support_text_2");
        // URLEncoder form-encodes the message with the platform default charset, so spaces become
        // + and the line break becomes %0A. The encoded message follows the viber_help text
        // directly, and the raw phone number is added as the context parameter.
        Uri uri = Uri.parse(GreenDaoHelper.getLngString(getContext(), "viber_help")+ URLEncoder.encode(text)+"&context="+SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        openOrWarn(intent);
    }
    @Override
    public void showAdvert(final ResponseAdvertPojo advertPojo) {
        // Если реклама уже была просмотрена, больше не показываем.
        if (!SharedPreferencesHelper.getInstance().getStringValue("IS_AVDERT_WAS_SEEN").equals("yes")) {
            // Тип рекламы 3 — баннер в окне списка партнеров.
            if (advertPojo.getAdvType() == 3) {
                // Picasso loads the banner image in the background and fills the view when it
                // arrives; the view itself is shown at once.
                Picasso.get().load(advertPojo.getBanner()).into(ivTopAdvert);
                ivTopAdvert.setVisibility(View.VISIBLE);
                // The banner is tappable only when the advert carries a non-empty URL, which opens
                // in whatever app handles it.
                if (advertPojo.getUrl() != null && !advertPojo.getUrl().isEmpty()) {
                    ivTopAdvert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertPojo.getUrl()));
                            startActivity(intent);
                        }
                    });
                }
                // The return keeps banner adverts out of the dialog path; every other advert type
                // ends up in the dialog below.
                return;
            }
            // Вывести диалоговое окно.
            DialogAdvertising advertDialog = new DialogAdvertising(advertPojo, mainActivity,this);
            // Not cancelable, so pressing back or touching outside does not dismiss it.
            advertDialog.setCancelable(false);
            // Shown through the child fragment manager, so it is tied to this fragment, with no
            // tag.
            advertDialog.show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than MainActivity fails here with ClassCastException; the reference
        // serves the support warnings, the advert dialog and the device RAM figures.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        // A balance reply arriving after the screen is gone has no activity to update.
        if (mSendBalanceSubscription != null) {
            mSendBalanceSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole host activity rather than returning to an earlier screen.
        getActivity().finish();
    }

    @Override
    public String getCurrentTag() {
        // The fully qualified class name serves as this screen's tag.
        return getClass().getName();
    }

    /**
     * Looks up the views this class uses; onCreateView calls it before setting any listener, since
     * every field here is null until then.
     */
    @Override
    public void init(View view) {
        mIbGridRecView = view.findViewById(R.id.is_grid_rec_view_switcher);
        mIbRecView = view.findViewById(R.id.is_rec_view_switcher);
        mRvPartners = view.findViewById(R.id.rv_frag_partners);
        mEtSearch = view.findViewById(R.id.et_fragment_partners_search);
        ivTopAdvert = view.findViewById(R.id.iv_top_advert);
        cvHotlinePhone = view.findViewById(R.id.ib_hotline);
        cvViberBot = view.findViewById(R.id.cv_viber_bot);
        tvTexthotline = view.findViewById(R.id.tv_text_call);
        ivCallImage = view.findViewById(R.id.ib_call_image);
        cvCallPhone = view.findViewById(R.id.cv_call_hotline);
    }

    @Override
    public void setRecyclerViewList(List<ResponsePartnerPojo> responsePartnersPojoList) {
        // Replaces the full list with the given one; the cast to ArrayList below throws
        // ClassCastException for any other List type.
        list = responsePartnersPojoList;
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation( LinearLayoutManager.VERTICAL);
        mRvPartners.setLayoutManager(llm);
        mAdapter = new PartnersListAdapter((ArrayList<ResponsePartnerPojo>) list, getContext(), (MainActivity) getActivity(),true);
        mRvPartners.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // RxTextView emits the current text as soon as it is subscribed, so whatever is already
        // typed in the search box is applied to the new adapter at once.
        searchEditText(mEtSearch);
    }

    @Override
    public void setGridRecyclerView(List<ResponsePartnerPojo> data) {
        list = data;
        // Two columns; LinearLayoutManager.VERTICAL works here because GridLayoutManager extends
        // LinearLayoutManager and shares its orientation constants.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setOrientation( LinearLayoutManager.VERTICAL);
        mRvPartners.setLayoutManager(glm);
        mAdapter = new PartnersListAdapter((ArrayList<ResponsePartnerPojo>) list, getContext(), (MainActivity) getActivity(),false);
        mRvPartners.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        searchEditText(mEtSearch);
    }

    /**
     * Acts only when the requested layout differs from mCheckSwitcher. Example: the list is shown
     * (flag true) and grid is tapped; false differs, so both switchers flip and the grid button
     * gets the pressed background. The grid adapter is then built over list, LAYOUT_TYPE becomes 0
     * and the flag becomes false; tapping grid again does nothing.
     */
    private void checkerSwitcher(boolean isLinearLayoutManager) {
        if (mCheckSwitcher != isLinearLayoutManager) {
            mIbGridRecView.showNext();
            mIbRecView.showNext();

            if (!isLinearLayoutManager) {
                mIbRecView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_normal_bg_auth));
                mIbGridRecView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_pressed_bg_auth));

                setGridRecyclerView(list);
                // onCreateView reads these saved values back: 0 here for grid, 1 below for list.
                SharedPreferencesHelper.getInstance().putIntValue("LAYOUT_TYPE", 0);

            } else if (isLinearLayoutManager) {
                mIbRecView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_pressed_bg_auth));
                mIbGridRecView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edit_text_normal_bg_auth));

                setRecyclerViewList(list);
                SharedPreferencesHelper.getInstance().putIntValue("LAYOUT_TYPE", 1);
            }
            mCheckSwitcher = isLinearLayoutManager;
        }
    }

    // Добавляет полученный из PUSH штрихкод к соответствующему партнеру.
    public void addBarcode(BarcodeFromPush response) {
        // Does nothing when there is no list yet or the push carried nothing.
        if (list != null && response != null) {
            // Every partner whose id equals the push partner id gets the new barcode, including
            // its balance, added to its own barcode list.
            for (ResponsePartnerPojo listItem : list) {
                if (listItem.getPartnerId().equals(response.getPartnerID())) {
                    listItem.getBarcodes().add(
                            new Barcode
                                    (response.getBarcode(), response.getBarcodeType(), response.getBalance()));

                    // The adapter gets a new list object holding the same partner items; it is the
                    // full list rather than any filtered one from search.
                    ArrayList<ResponsePartnerPojo> resetList = new ArrayList<>(list);

                    if (mAdapter != null) {
                        mAdapter.resetData(resetList);
                    }
                }
            }
        }
    }

    private void searchEditText(EditText editTextSearchPartners) {

        RxTextView.textChanges(editTextSearchPartners).subscribe(this::search);
    }

    /**
     * Case-insensitive substring match on partner name, lower-cased with the default locale.
     * Example: key "AB" matches "Cabin", since both lower-case to ab. An empty key matches every
     * partner, and a null list gives an empty result.
     */
    private void search(CharSequence key) {

        ArrayList<ResponsePartnerPojo> newItemsList = new ArrayList<>();

        if (list != null) {

            for (ResponsePartnerPojo item : list) {

                String partnerName = item.getPartnerName().toLowerCase();

                if (partnerName.contains(key.toString().toLowerCase())) {
                    newItemsList.add(item);
                }
            }
        }

        // mAdapter is set before any search runs, since searchEditText is only called after an
        // adapter is assigned.
        mAdapter.resetData(newItemsList);
    }



    @Override
    public void onRefresh() {
        mPresenter.getPartnersList();
        getBalanceRequest();
    }

    private void getBalanceRequest() {
        mSwipeRefreshLayout.setRefreshing(true);
        // "000" stays as the version when the package lookup fails.
        String curVer = "000";
        try {
            curVer = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            Log.e("CurVer", curVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The stored phone number serves as the user id, and the reply must echo it back to be
        // accepted.
        String id = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
        // Request type reg_balance, carrying the app version plus total and free internal storage
        // and RAM; the third field is left null.
        RequestAuthorizationLoginPojo requestGetBalancePojo = new RequestAuthorizationLoginPojo
                ("reg_balance", id, null, curVer,
                        DeviceSpecs.getTotalInternalMemorySize(), DeviceSpecs.getAvailableInternalMemorySize(),
                        DeviceSpecs.getTotalRam(mainActivity), DeviceSpecs.getAvailRam(mainActivity));
        RequestSignatureManager.sign(requestGetBalancePojo);
        // Work runs on a new thread and replies come back on the main thread, so the handlers may
        // touch views; the subscription is kept so onDestroy can cancel it.
        mSendBalanceSubscription = mModel.sendUserRegistrationLoginRequest(requestGetBalancePojo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::getBalanceHandler, this::showBalanceHandlerResponseException);
    }

    private void getBalanceHandler(Response<JsonElement> authorizationResponsePojo) {
        // The field is already set here: subscribe returns and assigns it on the main thread
        // before the reply, which is delivered through the main thread, can run.
        if (!mSendBalanceSubscription.isUnsubscribed()) {
            mSendBalanceSubscription.unsubscribe();
        }

        if (authorizationResponsePojo.isSuccessful()) {
            // обработка полученных данных
            JsonObject responseElement = authorizationResponsePojo.body().getAsJsonObject();
            Log.d("getBalanceHandler",responseElement.toString());
            Gson gson = new Gson();
            ResponseAuthorizationPojo response = gson.fromJson(responseElement, ResponseAuthorizationPojo.class);
            Log.d("SIGN_VERIFY","OK");
            // A reply counts only when its type is res_balance and its id equals the stored phone
            // number; then the balance and bcrypt key are saved and the activity redraws its
            // total.
            if (response.getType().equals("res_balance")
                    && response.getId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"))) {
                SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE",response.getBalance());
                SharedPreferencesHelper.getInstance().putStringValue("BCRYPT_KEY", response.getbCrypt());
                ((MainActivity) getActivity()).updateTotalBalance();
            } else if (response.getId().equals("ERROR VERIFICATION")) {
                // Reached when the id is exactly "ERROR VERIFICATION"; any other mismatch falls
                // through to the generic failure below.
                Toast.makeText(getContext(), getContext().getString(R.string.server_verify_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(),"Login fail",Toast.LENGTH_SHORT).show();
            }
        } else {
            //обработка ошибки приёма с сервера
            Toast.makeText(getContext(), getContext().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            try {
                // For a non-2xx reply the error body is logged; reading it can throw IOException.
                Log.e(getClass().getName(), authorizationResponsePojo.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after every branch above, so the indicator stops whether or not the reply was
        // accepted.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showBalanceHandlerResponseException(Throwable ex){
        // Error path of the balance request: it releases the subscription, stops the refresh
        // indicator and shows a connection error.
        if (!mSendBalanceSubscription.isUnsubscribed()) {
            mSendBalanceSubscription.unsubscribe();
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // String.valueOf turns a null message into the text "null" for the log.
        Log.e(getClass().getName(), String.valueOf(ex.getMessage()));
        Toast.makeText(getContext(), getContext().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
    }
}
