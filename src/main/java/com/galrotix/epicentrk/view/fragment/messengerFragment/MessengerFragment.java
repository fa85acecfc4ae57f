/*
 * Shows the chat and task list in a RecyclerView fed by MessengerViewModel LiveData, and handles
 * sending chat messages, answering tasks (text, photo, QR, serial number, order, scan-confirmed
 * tasks) and check-in. A task answer usually takes two steps. An entry point such as sendTask,
 * showAddPhotoTaskDialog or showOrderActivity first saves the task's context into shared fields
 * (mTaskType, mTaskIdLink, mValue, mId, mBtn, mIvCheck, mEntry, mRequireLocation and others). An
 * action sheet, scanner activity, NFC wait dialog or location dialog then takes over, and a later
 * EventBus event, onActivityResult or location callback reads those fields back to finish the
 * send. When a task needs location and longitude is still 0, the send is held behind
 * DialogWaitLocation and resumed by processLocationTask once the location listener reports a
 * position. EventBus registration happens in onCreateView and is undone in onDestroy.
 */
package com.galrotix.epicentrk.view.fragment.messengerFragment;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.App;
import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.ChatAdapter;
import com.galrotix.epicentrk.event.AttachFileEvent;
import com.galrotix.epicentrk.event.AttachFileTaskEvent;
import com.galrotix.epicentrk.event.CheckDataTask;
import com.galrotix.epicentrk.event.HideKeyboardEvent;
import com.galrotix.epicentrk.event.LocationProviderEvent;
import com.galrotix.epicentrk.event.MessageFromPushReceived;
import com.galrotix.epicentrk.event.QRTask;
import com.galrotix.epicentrk.event.ReloadChatEntryEvent;
import com.galrotix.epicentrk.event.ResetUnreadMessagesCountEvent;
import com.galrotix.epicentrk.event.RetrySendMessageEvent;
import com.galrotix.epicentrk.event.SNTask;
import com.galrotix.epicentrk.event.SendTdTaskEvent;
import com.galrotix.epicentrk.event.StartUploadingFileEvent;
import com.galrotix.epicentrk.event.StopUploadingProgressEvent;
import com.galrotix.epicentrk.event.TextImageTask;
import com.galrotix.epicentrk.event.UpdateUploadingProgressEvent;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.InternetConnection;
import com.galrotix.epicentrk.tools.UiUtils;
import com.galrotix.epicentrk.view.activity.CreateOrderActivity;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.activity.QrCodeScanner;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;
import com.galrotix.epicentrk.view.fragment.filterDepartments.DialogFilterDeps;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.viewmodel.MessengerViewModel;
import com.galrotix.epicentrk.widget.AttachActionSheetPopup;
import com.galrotix.epicentrk.widget.DialogCheckTaskResult;
import com.galrotix.epicentrk.widget.DialogWaitLocation;
import com.galrotix.epicentrk.widget.DialogWaitScan;
import com.galrotix.epicentrk.widget.DialogWaitScanCheckIn;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements IBaseFragment for back navigation, tagging and view binding, and SwipyRefreshLayout's
 * listener so that a swipe from either edge reloads the list.
 */
public class MessengerFragment extends Fragment implements IBaseFragment, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Minimum time in milliseconds between location updates, passed to requestLocationUpdates
     * together with the distance below.
     */
    private static final long MIN_TIME_BW_UPDATES = 500;
    /**
     * Minimum movement in metres before the location manager reports a new position.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 2;

    /**
     * Written by the location callbacks and read by every send. Every location-gated path tests
     * longitude == 0 to mean that no position is known yet. onProviderDisabled resets both values
     * to 0, so the next location-requiring send waits again.
     */
    double latitude;
    double longitude;

    private SwipyRefreshLayout mSwipeRefreshLayout;
    private ViewGroup mLoadingGroup;
    private ViewGroup mInputGroup;
    private ImageButton mAttachButton;
    private ImageButton mCheckInButton;
    private ImageButton mCheckTaskButton;
    private ImageButton mRefreshButton;
    private ImageButton mSendButton;
    private ImageButton mScrollBottomButton;
    private RecyclerView mChatView;
    private ChatAdapter mChatAdapter;
    private AttachActionSheetPopup mAttachActionSheet;
    private MessengerViewModel mMessengerViewModel;
    /**
     * File attached to the next chat message. AttachFileEvent sets it, and it is cleared by the
     * removal confirmation and by ReloadChatEntryEvent. onSendClicked puts it on the new entry.
     */
    private File mAttachmentFile;
    /**
     * Photo answering the pending task, set by AttachFileTaskEvent and TextImageTask. The location
     * and scan resumes send this single file.
     */
    private File mTaskPhotoFile;
    private EditText mMessageEditText;

    private NfcAdapter nfcAdapter;
    /**
     * Type of the task being answered. A type containing "_TP" needs a QR or NFC scan before it is
     * sent. Photo sends and scan-confirmed sends set it back to null, and processLocationTask and
     * the SendTdTaskEvent handler both depend on that.
     */
    private String mTaskType;
    /**
     * Whether each of these dialogs is visible is used as state: it tells the scan, check-in and
     * location callbacks which step is waiting.
     */
    private DialogWaitScan mDialogNFC;
    private DialogWaitScanCheckIn mDialogCheckIn;
    private DialogWaitLocation mDialogLocation;
    private DialogCheckTaskResult mDialogCheckTasks;
    private RelativeLayout mLLSearch;
    private RelativeLayout mLLMessage;
    /**
     * Task id the list should scroll to once after loading. Entries are matched by getTaskId, and
     * the value is cleared after the first match.
     */
    private String focusEntryId = null;
    private EditText mSearchField;
    private ImageButton mSearch, mFilterDeps;
    private ImageButton mShowInputSearchButton;
    private ImageButton mShowInputSendButton;
    /**
     * mId, mBtn, mValue, mValue2, mIvCheck and mEditText hold the chat row being answered. A
     * deferred send can then still disable that row's button, play its check mark and mark the
     * entry done.
     */
    private String mId;
    private Button mBtn;
    private String mValue;
    private String mValue2;
    private ImageView mIvCheck;
    private ImageView mImageView;
    private EditText mEditText;
    private ProgressBar mUploadingProgress;
    private MainActivity mainActivity;
    /**
     * Link that the photo sends post to, set by the show*Dialog and showOrderActivity entry
     * points.
     */
    private String mRequestUrl;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private String mLocationProvider;
    /**
     * Copied from the current entry's isRequireLocation. The overloads without an entry keep the
     * previous value.
     */
    private boolean mRequireLocation;
    /**
     * Entry passed to photo sends. The text sends and the order result use mEntry instead, so the
     * two can refer to different tasks.
     */
    private ChatEntry mAnswerEntry;
    /**
     * Link used by the text sends. The second sendTask restores it when it is resumed with a null
     * link.
     */
    private String mTaskIdLink;
    private String mTaskId;
    private ChatEntry mEntry;
    /**
     * True while a QR scan started by the check-in button is outstanding, so that SendTdTaskEvent
     * treats the scanned code as a check-in and not as a task answer.
     */
    private boolean checkIn = false;
    /**
     * Latest list from the LiveData, used to find rows by entry id or task id and by
     * scrollToBottom. It stays null until the first emission.
     */
    private List<ChatEntry> mList;

    /**
     * Creates the fragment with no entry to scroll to.
     */
    public static MessengerFragment newInstance() {
        return new MessengerFragment();
    }

    /**
     * The id is stored under "FOCUS_TASK_ID" and read back in onCreateView into focusEntryId.
     */
    public static MessengerFragment newInstance(String focusEntryId) {
        MessengerFragment fragment = new MessengerFragment();

        Bundle args = new Bundle();
        args.putString("FOCUS_TASK_ID", focusEntryId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets up views, listeners and observers, and starts the first load. Views must be bound by
     * init before any listener or observer below touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messenger, container, false);

        // Arguments outlive view recreation, so a recreated view searches for the same task again
        // unless setFocusEntryId changed it.
        if (getArguments() != null)
            focusEntryId = getArguments().getString("FOCUS_TASK_ID");

        // onCreateView can run more than once for one instance while unregistering happens only in
        // onDestroy. EventBus throws if the same subscriber registers twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        init(view);
        // Relies on mainActivity, which onAttach sets before onCreateView runs.
        setLocationListener();
        isCheckIn();
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        mAttachButton.setOnClickListener(v -> onAttachClicked());
        mSendButton.setOnClickListener(v -> onSendClicked());
        mCheckInButton.setOnClickListener(v -> showCheckInDialog());
        // The refresh button reloads through the same path as a swipe.
        mRefreshButton.setOnClickListener(v -> getListEntries());

        // One 100 ms transition is shared by every input-bar toggle so the rows animate the same
        // way.
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(100);
        // Toggles the message row and always closes the search row. If the message row is hidden,
        // receivedStateClosed is true: the row opens and this toggle hides. If it is open, it
        // closes and the toggle stays visible. At most one of the two rows is open at a time.
        mShowInputSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);

                boolean receivedStateClosed = !(mLLMessage.getVisibility() == View.VISIBLE);

                mLLSearch.setVisibility(View.GONE);
                mShowInputSearchButton.setVisibility(View.VISIBLE);
                mShowInputSendButton.setVisibility(receivedStateClosed ? View.GONE : View.VISIBLE);
                mLLMessage.setVisibility(receivedStateClosed ? View.VISIBLE : View.GONE);
            }
        });

        // Mirror of the message toggle: opens or closes the search row and always closes the
        // message row.
        mShowInputSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);

                boolean receivedStateClosed = !(mLLSearch.getVisibility() == View.VISIBLE);

                mLLMessage.setVisibility(View.GONE);
                mShowInputSendButton.setVisibility(View.VISIBLE);
                mShowInputSearchButton.setVisibility(receivedStateClosed ? View.GONE : View.VISIBLE);
                mLLSearch.setVisibility(receivedStateClosed ? View.VISIBLE : View.GONE);
            }
        });

        // Opens the QR and serial-number sheet used to check a task code.
        mCheckTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckTaskAction();
            }
        });

        // The ViewModel is scoped to this fragment and given a reference back to it.
        mMessengerViewModel = ViewModelProviders.of(this).get(MessengerViewModel.class);
        mMessengerViewModel.setmFragment(this);

        // Runs on each list emission and stores the list in this.mList for the row lookups
        // elsewhere.
        mMessengerViewModel.getChatEntries().observe(getViewLifecycleOwner(), mList -> {
            // The NFC adapter is only fetched here. Before the first emission nfcAdapter is null,
            // and onResume, showDialog and showCheckInDialog skip NFC.
            nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            this.mList = mList;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Both branches build a fresh ChatAdapter from the new list and set it. A null
            // emission keeps the old adapter and leaves the send button as it was.
            if (mList != null) {
                if (mChatAdapter == null) {
                    mChatAdapter = new ChatAdapter(mList, this, true);
                    mChatView.setAdapter(mChatAdapter);
                } else {
                    mChatAdapter = new ChatAdapter(mList, this, true);

                    mChatView.setAdapter(mChatAdapter);

                }

                // Re-enables sending after onSendClicked disabled it.
                mSendButton.setEnabled(true);
            }

            // Any upload progress bar still showing is hidden on every emission.
            mUploadingProgress.setVisibility(View.GONE);

            Log.e("focusEntryIdF", "focusEntryId = ");

            // One-shot layout listener. After the next layout it waits 500 ms, then finds the
            // first entry whose task id equals focusEntryId and whose isONE is false. It scrolls
            // there and clears focusEntryId so later reloads do not jump. With no match the id is
            // kept and the next emission tries again. Example: focusEntryId "42" matching at index
            // 7 scrolls to 7.
            mChatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    new Handler().postDelayed(() -> {
                        if (MessengerFragment.this.mList != null && MessengerFragment.this.mList.size() > 0 && focusEntryId != null) {
                            for (int i = 0; i < MessengerFragment.this.mList.size(); i++) {
                                ChatEntry entry = MessengerFragment.this.mList.get(i);

                                if (focusEntryId.equals(entry.getTaskId()) && !entry.isONE()){
                                    Log.e("focusEntryIdF", "focusEntryId = " + focusEntryId + ";i=" + i);
                                    mChatView.scrollToPosition(i);
                                    focusEntryId = null;
                                    break;
                                }
                            }
                        }
                    }, 500);

                    // Removed on the first layout, so each emission adds exactly one listener. The
                    // delayed runnable still runs.
                    mChatView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        });

        // Posted so the first load and its refresh spinner start after the layout has run.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getListEntries();
            }
        });

        // Extension lists requested through getListExtend arrive here and are added to the current
        // adapter. They are dropped if no adapter exists yet.
        mMessengerViewModel.getLdExtendList().observe(getViewLifecycleOwner(), tasks -> {
            if (mChatAdapter != null) {
                Log.d("list111", tasks.toString());
                mChatAdapter.addExtendList(tasks);
            }
        });

        // Replaced further down by a stack-from-end manager, which is the one in effect.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mChatView.setLayoutManager(linearLayoutManager);
        mChatView.setHasFixedSize(false);

        // Search button: hides the keyboard, filters by the trimmed query, clears the field and
        // closes the search row.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HideKeyboardEvent());
                mMessengerViewModel.filterTasks(mSearchField.getText().toString().trim());
                mSearchField.setText("");

                TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);

                mLLSearch.setVisibility(View.GONE);
                mShowInputSearchButton.setVisibility(View.VISIBLE);
            }
        });

        // Enter in the search field does the same as the search button but filters on the
        // untrimmed text. Only the key-down of Enter is consumed. Other keys return false so
        // normal typing still works.
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    EventBus.getDefault().post(new HideKeyboardEvent());
                    mMessengerViewModel.filterTasks(mSearchField.getText().toString());
                    mSearchField.setText("");

                    TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);

                    mLLSearch.setVisibility(View.GONE);
                    mShowInputSearchButton.setVisibility(View.VISIBLE);

                    return true;
                }
                return false;
            }
        });

        // The department filter dialog is a child fragment and can be cancelled.
        mFilterDeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFilterDeps dialogFilterDeps = new DialogFilterDeps();
                dialogFilterDeps.setCancelable(true);
                dialogFilterDeps.show(getChildFragmentManager(), null);
            }
        });

        // The unread counter is reset each time this view is created.
        EventBus.getDefault().post(new ResetUnreadMessagesCountEvent());
        mScrollBottomButton.setOnClickListener(v -> scrollToBottom());
        // INVISIBLE keeps the button's space in the layout. The scroll listener shows it when the
        // list can still scroll down.
        mScrollBottomButton.setVisibility(View.INVISIBLE);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        // Stack from end keeps the newest entries at the bottom of the visible area.
        linearLayoutManager2.setStackFromEnd(true);

        mChatView.setLayoutManager(linearLayoutManager2);
        // Any change of scroll state closes an open message or search row and hides the keyboard.
        // canScrollVertically(1) is false at the bottom, so the scroll-to-bottom button shows only
        // while there is more below.
        mChatView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mLLMessage.getVisibility() == View.VISIBLE ||
                        mLLSearch.getVisibility() == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);

                    mLLMessage.setVisibility(View.GONE);
                    mLLSearch.setVisibility(View.GONE);
                    mShowInputSendButton.setVisibility(View.VISIBLE);
                    mShowInputSearchButton.setVisibility(View.VISIBLE);
                }
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {
                    mScrollBottomButton.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post(new HideKeyboardEvent());
                } else {
                    mScrollBottomButton.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HideKeyboardEvent());
                }
            }
        });

        return view;
    }

    /**
     * Delegates to the ViewModel. Assumes onCreateView has already created it.
     */
    public void filterByTask(int taskID) {
        mMessengerViewModel.filterTasksByID(taskID);
    }

    /**
     * mainActivity is only set when the host is a MainActivity. setLocationListener, onBackPressed
     * and disableScrolling use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Safe to call before onCreateView, since it does nothing until the ViewModel exists. Loads up
     * to 1000 entries. The spinner is turned off after a fixed 1500 ms, whether or not the load
     * has finished; the result arrives through the getChatEntries observer.
     */
    public void getListEntries() {
        if (mMessengerViewModel == null)
            return;

        Log.i(getClass().getName(), "getListEntries");
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);

        mMessengerViewModel.loadChatEntries(1000);

        new Handler().postDelayed(() -> {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }, 1500);
    }

    private void isCheckIn() {
        String txtCheckIn = SharedPreferencesHelper.getInstance().getStringValue("IS_CHECK_IN");

        txtCheckIn.equals("yes");
    }

    /**
     * Back always goes to the partner list, and assumes the host is a MainActivity.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getActivity()).navigatorBackPressed(PartnersListFragment.newInstance());
    }

    /**
     * The class name serves as the fragment tag.
     */
    @Override
    public String getCurrentTag() {
        return getClass().getName();
    }

    /**
     * Binds every view field used by the listeners and event handlers, so it must run first in
     * onCreateView.
     */
    @Override
    public void init(View view) {
        mInputGroup = view.findViewById(R.id.vg_input);
        mRefreshButton = view.findViewById(R.id.ib_refresh_chat);
        mAttachButton = view.findViewById(R.id.ib_attach);
        mCheckInButton = view.findViewById(R.id.ib_check_in);
        mCheckTaskButton = view.findViewById(R.id.ib_scan_text);
        mShowInputSendButton = view.findViewById(R.id.ib_message);
        mSendButton = view.findViewById(R.id.ib_send);
        mMessageEditText = view.findViewById(R.id.et_message);
        mChatView = view.findViewById(R.id.rv_messages);
        mUploadingProgress = view.findViewById(R.id.uploadProgressBar);
        mScrollBottomButton = view.findViewById(R.id.ib_scroll_bottom);
        mLLMessage = view.findViewById(R.id.rl_message);
        mLLSearch = view.findViewById(R.id.rl_search);
        mShowInputSearchButton = view.findViewById(R.id.ib_filter);
        mSearch = view.findViewById(R.id.ib_search);
        mSearchField = view.findViewById(R.id.et_filter);
        mFilterDeps = view.findViewById(R.id.ib_filter_deps);
    }

    /**
     * The first call, with no manager yet, subscribes to updates from the best enabled provider.
     * Later calls, for example from LocationProviderEvent, read the last known fix instead. If no
     * provider is enabled, mLocationProvider stays null and the next call tries to subscribe
     * again.
     */
    public void setLocationListener() {
        mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(mainActivity);

        // Without either location permission it asks for both and returns without setting anything
        // up. A later call, such as from LocationProviderEvent or the next onCreateView, tries
        // again.
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            askLocationPermiss();
            return;
        }

        Log.e("setLocationListener", "setLocationListener");
        // Both values are set only after a successful subscription, so this branch reads the last
        // known position from whichever provider is best now.
        if (mLocationManager != null && mLocationProvider != null) {
            try {
                String locationProvider = getEnabledLocationProvider();
                // getLastKnownLocation can return null. The resulting exception is caught below
                // and the coordinates keep their previous values.
                Location location = mLocationManager.getLastKnownLocation(locationProvider);
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                Log.d("onProviderEnabled", "longitude=" + longitude + ";" + latitude);
                Log.e("locat1", "" + latitude + longitude);

                // Posted to the main looper so the dialog dismiss and send in processLocationTask
                // run on the UI thread after half a second.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processLocationTask();
                    }
                }, 500);
            } catch (Exception eee) {
                Log.e("EXClocat", latitude + ";" + longitude);
                eee.printStackTrace();
            }
        } else {
            Log.e("setLocationManager", "setLocationManager");
            // The manager is fetched once, and its presence decides which branch later calls take.
            mLocationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
            mLocationProvider = getEnabledLocationProvider();
            if (mLocationProvider != null) {
                // With no looper argument, updates are delivered on this thread's looper, which is
                // the main thread here.
                mLocationManager.requestLocationUpdates(
                        mLocationProvider,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(@NonNull Location location) {
                                Log.d("onLocationChanged", ""+location.getLongitude() +location.getLatitude());
                                longitude = location.getLongitude();
                                latitude = location.getLatitude();
                                Log.e("locat", "" + latitude + longitude);
                                // Every new position tries to resume a held send.
                                // processLocationTask does nothing unless the location dialog is
                                // showing.
                                processLocationTask();
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                                Log.d("onStatusChanged", "Status=" + status);
                            }

                            @Override
                            public void onProviderEnabled(@NonNull String provider) {
                                // The last known position can be null right after a provider is
                                // enabled. The exception is caught and the coordinates stay as
                                // they were.
                                try {
                                    Log.d("onProviderEnabled", "Status=" + provider);
                                    longitude = mLocationManager.getLastKnownLocation(provider).getLongitude();
                                    latitude = mLocationManager.getLastKnownLocation(provider).getLatitude();
                                    Log.e("locat", "" + latitude + longitude);
                                    processLocationTask();
                                } catch (Exception eee) {
                                    Log.e("EXClocat", "" + latitude + longitude);
                                    eee.printStackTrace();
                                }
                            }

                            @Override
                            public void onProviderDisabled(@NonNull String provider) {
                                // Zero is the "no position" marker checked by every location-gated
                                // send.
                                longitude = 0;
                                latitude = 0;
                            }
                        }

                );
            }

        }
    }

    /**
     * Observes the send result. On true it disables mBtn, clears its text, plays the check mark on
     * mIvCheck, marks entry mId done in the database, and sets isDone 1 on the first matching list
     * row still at 0, so only that row rebinds. It reads mBtn, mIvCheck and mId when the result
     * arrives, so these must still describe the sent task.
     */
    private void subscribeToTaskRequest() {
        mMessengerViewModel.getSendTaskLData().observe(getViewLifecycleOwner(), sent -> {
            if (sent != null && sent) {
                mBtn.post(() -> {
                    mBtn.setEnabled(false);
                    mBtn.setText("");

                    mIvCheck.setVisibility(View.VISIBLE);
                    // Only starts the drawable if it is animatable, so a plain image is just
                    // shown.
                    Drawable animatedVectorDrawable = mIvCheck.getDrawable();
                    if (animatedVectorDrawable instanceof Animatable) {
                        ((Animatable) animatedVectorDrawable).start();
                    }

                    mMessengerViewModel.updateMessageStatusInDb(mId);
                    for (int i = 0; i < mList.size(); i++) {
                        ChatEntry entry = mList.get(i);
                        if (entry.getEntryId().equals(mId) && entry.getIsDone() == 0) {
                            entry.setIsDone(1);
                            mChatAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Observes the check-in result with the fragment's own lifecycle. Only the exact string "OK"
     * turns the check-in button green.
     */
    private void subscribeToCheckInRequest() {
        mMessengerViewModel.getCheckInLData().observe(this, result -> {
            if (result != null && result.contentEquals("OK")) {
                Log.e("ChecIN", "ChecIN");
                mCheckInButton.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.ic_icon_check_in_green));
            }
        });
    }

    @Override
    public void onResume() {
        // While NFC is on, tags are routed to MainActivity. Single-top reuses the running
        // activity, and FLAG_MUTABLE lets the system add the tag extras to the intent.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
            IntentFilter[] intentFilters = new IntentFilter[]{};
            nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, intentFilters, null);
        }
        super.onResume();
    }

    /**
     * Asks for the best enabled provider under default criteria and returns null if none is
     * enabled. mLocationManager must be set before this is called.
     */
    private String getEnabledLocationProvider() {
        Criteria criteria = new Criteria();

        String bestProvider = mLocationManager.getBestProvider(criteria, true);

        if (bestProvider == null)
            return null; //No provider is enabled.

        // A second check that the chosen provider is actually enabled, so a null result is the
        // only sign that nothing is available.
        if (!mLocationManager.isProviderEnabled(bestProvider))
            return null; //No provider is enabled.

        return bestProvider;
    }

    /**
     * The selected state of the attach button means a file is attached. Tapping it then asks
     * whether to drop the file. Otherwise it opens a sheet with photo and gallery. AttachFileEvent
     * is the handler here that stores a file and selects the button.
     */
    private void onAttachClicked() {
        if (mAttachButton.isSelected()) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.attachment_remove_confirmation)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mAttachButton.setSelected(false);
                        mAttachmentFile = null;
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            mAttachActionSheet = new AttachActionSheetPopup();
            mAttachActionSheet.setPhoto(true);
            mAttachActionSheet.setGalery(true);
            Bundle args = new Bundle();

            // Unlike the task sheets below, no mode key is put into the arguments.
            mAttachActionSheet.setArguments(args);
            mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
        }
    }

    /**
     * Answers a task with two values. entity must be non-null because its location flag is read.
     * The link is saved as mTaskIdLink. Example: a task that needs location, with longitude still
     * 0 and send false, opens the location dialog. When the first position arrives,
     * processLocationTask calls this again with send true for TEXT_TEXT types, which skips the
     * check and sends.
     */
    public void sendTask(
            String link,
            String value,
            String value2,
            Button btn,
            String mId,
            ImageView ivCheck,
            String mTaskType,
            boolean send,
            String taskIdLink,
            String taskId,
            ChatEntry entity) {
        this.mTaskId = taskId;
        this.mTaskType = mTaskType;
        this.mTaskIdLink = link;
        this.mId = mId;
        this.mValue = value;
        this.mValue2 = value2;
        this.mBtn = btn;
        this.mIvCheck = ivCheck;
        this.mEntry = entity;
        this.mRequireLocation = entity.isRequireLocation();

        // send true means the call is a resume, so the location check is skipped.
        if (!send && mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            subscribeToTaskRequest();
            mMessengerViewModel.sendTask(link, value, mValue2, taskIdLink, latitude, longitude, taskId, mTaskType, entity);
        }
    }

    /**
     * entry may be null. In that case mEntry and mRequireLocation keep the values of the previous
     * request.
     */
    public void sendTask(
            String link,
            String value,
            Button btn,
            String mId,
            ImageView ivCheck,
            String mTaskType,
            boolean send,
            String taskIdLink,
            String taskId,
            ChatEntry entry) {
        // A resume call passes a null link. Every saved field except mTaskType and taskIdLink is
        // then restored. Example: the SendTdTaskEvent handler passes "_TP", send true and the
        // scanned code. The saved link and value are sent with that code as taskIdLink, and
        // mTaskType is then cleared.
        if (send && link == null) {
            link = this.mTaskIdLink; value = this.mValue; btn = this.mBtn; mId = this.mId; ivCheck = this.mIvCheck; taskId = this.mTaskId; entry = this.mEntry;
        }
        this.mTaskId = taskId;
        this.mTaskType = mTaskType;
        this.mTaskIdLink = link;
        this.mId = mId;
        this.mValue = value;
        this.mBtn = btn;
        this.mIvCheck = ivCheck;
        if (entry != null) {
            this.mEntry = entry;
            this.mRequireLocation = entry.isRequireLocation();
        }

        Log.d("sendTask LIST", "isNeedToSend=" + send + ";mRequireLocation=" + mRequireLocation + "; longitude=" + longitude + ";entry=" + entry);
        // Same location gate as the two-value overload. A resume (send true) passes it.
        if (!send && mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            // "_TP" types take two calls. The first, with send false, keeps the saved state and
            // opens a QR scanner or NFC wait through showDialog. The scan result returns through
            // SendTdTaskEvent, which calls again with send true.
            if (mTaskType != null && mTaskType.contains("_TP")) {
                if (!send) {
                    this.showDialog();
                } else {
                    subscribeToTaskRequest();
                    // Sends the saved link and value. The taskId and entry come from the
                    // arguments, or from the saved fields when the link was null.
                    mMessengerViewModel.sendTask(this.mTaskIdLink, this.mValue, taskIdLink, latitude, longitude, taskId, this.mTaskType, entry);
                    // Cleared so that a later scan with no pending task goes to the check-in
                    // branches of the SendTdTaskEvent handler.
                    this.mTaskType = null;
                }

            } else {
                // Types without "_TP" are sent at once and mTaskType is left set.
                subscribeToTaskRequest();
                mMessengerViewModel.sendTask(link, value, taskIdLink, latitude, longitude, taskId, this.mTaskType, entry);
            }
        }
    }

    /**
     * The same two-step "_TP" flow without a location gate or entry. mTaskType must be non-null
     * because contains is called on it. State is saved only on the first step. The second step
     * sends the saved link and value with the given taskIdLink.
     */
    public void sendTaskOLD(
            String link,
            String value,
            Button btn,
            String mId,
            ImageView ivCheck,
            String mTaskType,
            boolean send,
            String taskIdLink) {
        if (mTaskType.contains("_TP")) {
            if (!send) {
                this.mTaskType = mTaskType;
                this.mTaskIdLink = link;
                this.mId = mId;
                this.mValue = value;
                this.mBtn = btn;
                this.mIvCheck = ivCheck;
                this.showDialog();
            } else {
                subscribeToTaskRequest();
                this.mTaskType = null;
                mMessengerViewModel.sendTask(this.mTaskIdLink, this.mValue, taskIdLink, latitude, longitude);
            }
        } else {
            this.mTaskType = mTaskType;
            this.mTaskIdLink = link;
            this.mId = mId;
            this.mValue = value;
            this.mBtn = btn;
            this.mIvCheck = ivCheck;
            subscribeToTaskRequest();
            mMessengerViewModel.sendTask(link, value, taskIdLink, latitude, longitude);
        }
    }

    /**
     * Picks how a pending "_TP" task is confirmed. An empty or "QR" Check_in_method opens the QR
     * scanner, and an empty value is stored as "QR". Otherwise, when NFC is on, it shows the NFC
     * wait dialog, whose visibility marks an NFC task scan as pending, and turns on foreground
     * dispatch. Otherwise it only shows a toast.
     */
    private void showDialog() {
        Log.e("CMetqd2", "asdasdasd  method = s" + SharedPreferencesHelper.getInstance().getStringValue("Check_in_method"));
        if (SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("") ||
                SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("QR")) {
            if (SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("")) {
                SharedPreferencesHelper.getInstance().putStringValue("Check_in_method", "QR");
            }
            // Makes SendTdTaskEvent treat the scanned code as a task answer and not as a check-in.
            checkIn = false;
            Intent intent = new Intent(getActivity(), QrCodeScanner.class);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("IS_CHECK_IN", 1);
            // Request code 89 is read back in onActivityResult.
            startActivityForResult(intent, 89);
        } else if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Toast.makeText(getActivity(), "NFC avalable!", Toast.LENGTH_LONG).show();
            mDialogNFC = new DialogWaitScan();
            mDialogNFC.show(getChildFragmentManager(), null);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
            IntentFilter[] intentFilters = new IntentFilter[]{};
            nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, intentFilters, null);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please activate NFC !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog gets this fragment. processLocationTask checks whether it is visible to decide
     * whether a send is waiting.
     */
    private void showDialogLocation() {
        mDialogLocation = new DialogWaitLocation(this);
        mDialogLocation.show(getChildFragmentManager(), null);
    }

    /**
     * A QR result (89) is posted as SendTdTaskEvent, so QR and NFC scans share one handler. An
     * order result (122) is sent as the value, using mEntry's link and task id with a null
     * taskIdLink, so mEntry must have been set by showOrderActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 89 && resultCode == Activity.RESULT_OK && data != null) {
            Log.e("str", data.getStringExtra("QR_VALUE"));
            SendTdTaskEvent sendTdTaskEvent = new SendTdTaskEvent(data.getStringExtra("QR_VALUE"));
            EventBus.getDefault().post(sendTdTaskEvent);
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK && data != null) {
            subscribeToTaskRequest();
            mMessengerViewModel.sendTask(mEntry.getLink(), data.getStringExtra("ORDER_RES"), null, latitude, longitude, mEntry.getTaskId(), mTaskType, mEntry);
        }
    }

    /**
     * Same method choice as showDialog, but for check-in. The QR branch stores "QR" and sets
     * checkIn so the scan result skips the task branch. The scanner starts only when
     * CameraUtility.checkPermission returns true. In the NFC branch, the visible
     * DialogWaitScanCheckIn marks an NFC check-in as pending.
     */
    private void showCheckInDialog() {
        if (SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("") ||
                SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("QR")) {
            checkIn = true;
            SharedPreferencesHelper.getInstance().putStringValue("Check_in_method", "QR");
            Intent intent = new Intent(getActivity(), QrCodeScanner.class);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("IS_CHECK_IN", 1);
            if(CameraUtility.checkPermission(getActivity())) {
                startActivityForResult(intent, 89);
            }
        } else if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Toast.makeText(getActivity(), "NFC avalable!", Toast.LENGTH_LONG).show();
            mDialogCheckIn = new DialogWaitScanCheckIn();
            mDialogCheckIn.show(getChildFragmentManager(), null);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
            IntentFilter[] intentFilters = new IntentFilter[]{};
            nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, intentFilters, null);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please activate NFC !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sheet for checking a task code by QR or serial number, marked with the "CheckTask" argument.
     */
    public void showCheckTaskAction() {
        mAttachActionSheet = new AttachActionSheetPopup();

        Bundle args = new Bundle();
        args.putString("CheckTask", "CheckTask");
        mAttachActionSheet.setQr(true);
        mAttachActionSheet.setSN(true);
        mAttachActionSheet.setArguments(args);
        mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
    }

    /**
     * Saves the photo-answer context: mRequestUrl, mAnswerEntry, mTaskId from taskIdLink, and the
     * location flag. A CONSIGNMENT_NOTE entry gets only the note option. Otherwise the button
     * codes turn options on: 0 photo, 1 QR, 2 gallery, 3 SN, 4 cheque, 9 multi-photo, 8 aksiz.
     * Example: [0, 2] shows photo and gallery only. A null or empty list shows photo, QR, gallery
     * and SN. entry and its type must be non-null.
     */
    public void showAddPhotoTaskDialog(String link, String mTaskType, Button btn, String mId, ImageView ivCheck, List<Integer> buttons, String taskIdLink, int mExpectedLength, ChatEntry entry) {
        this.mId = mId;
        this.mBtn = btn;
        this.mAnswerEntry = entry;
        this.mIvCheck = ivCheck;
        this.mTaskType = mTaskType;
        this.mRequestUrl = link;
        mAttachActionSheet = new AttachActionSheetPopup();
        this.mTaskId = taskIdLink;
        mRequireLocation = entry.isRequireLocation();
        Bundle args = new Bundle();
        args.putString("SendPhoto", "SendPhoto");
        mAttachActionSheet.setmExpectedLength(mExpectedLength);
        Log.e("showAddPhotoTaskDialog", "getRequiredCodes = " + entry.getRequiredCodes());
        mAttachActionSheet.setmExpectedCodes(entry.getRequiredCodes());
        mAttachActionSheet.setTaskID(taskIdLink);

        if (entry.getType().equals("CONSIGNMENT_NOTE")){
            mAttachActionSheet.setNote(true);
        } else if (buttons != null && buttons.size() > 0) {
            if (buttons.contains(0))
                mAttachActionSheet.setPhoto(true);
            if (buttons.contains(1))
                mAttachActionSheet.setQr(true);
            if (buttons.contains(2))
                mAttachActionSheet.setGalery(true);
            if (buttons.contains(3))
                mAttachActionSheet.setSN(true);
            if (buttons.contains(4))
                mAttachActionSheet.setCheque(true);
            if (buttons.contains(9))
                mAttachActionSheet.setMultiPhoto(true);
            if (buttons.contains(8))
                mAttachActionSheet.setAksiz(true);
        } else {
            mAttachActionSheet.setPhoto(true);
            mAttachActionSheet.setQr(true);
            mAttachActionSheet.setGalery(true);
            mAttachActionSheet.setSN(true);
        }
        mAttachActionSheet.setArguments(args);
        mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
    }

    /**
     * Without an entry, mRequireLocation, mTaskId and mAnswerEntry keep their values from the
     * previous task. The sheet offers QR and SN only.
     */
    public void showAddPhotoTaskDialog(String link, String mTaskType, Button btn, String mId, ImageView ivCheck) {
        this.mId = mId;
        this.mBtn = btn;
        this.mIvCheck = ivCheck;
        this.mTaskType = mTaskType;
        this.mRequestUrl = link;
        mAttachActionSheet = new AttachActionSheetPopup();
        Bundle args = new Bundle();
        args.putString("SendPhoto", "SendPhoto");
        mAttachActionSheet.setQr(true);
        mAttachActionSheet.setSN(true);
        mAttachActionSheet.setArguments(args);
        mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
    }

    /**
     * Saves the context in mEntry and the other fields, then opens CreateOrderActivity. The order
     * result comes back under request code 122 and is sent from onActivityResult.
     */
    public void showOrderActivity(String link,
                                  String mTaskType,
                                  Button btn,
                                  String mId,
                                  ImageView ivCheck,
                                  String mValue, EditText editText,
                                  List<Integer> buttons, String taskIdLink, int mExpectedLength, ChatEntry entry) {
        this.mId = mId;
        this.mBtn = btn;
        this.mEditText = editText;
        this.mIvCheck = ivCheck;
        this.mTaskType = mTaskType;
        this.mRequestUrl = link;
        this.mRequireLocation = entry.isRequireLocation();
        this.mTaskId = taskIdLink;
        this.mEntry = entry;
        Log.d("showOrderActivity", "getTaskId=" + entry.getTaskId());
        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        // The task id must be numeric. Integer.parseInt throws NumberFormatException otherwise.
        intent.putExtra("TASK_ID", Integer.parseInt(entry.getTaskId()));
        startActivityForResult(intent, 122);
    }

    /**
     * Like the photo dialog, but it also passes the prefilled value and task type to the sheet.
     * Multi-photo is code 6 here, and there are no note or aksiz options. Example: [1, 6] shows QR
     * and multi-photo. A null or empty list shows photo, QR, gallery and SN.
     */
    public void showAddTextPhotoTaskDialog(String link, String mTaskType, Button btn, String mId, ImageView ivCheck, String mValue, EditText editText, List<Integer> buttons, String taskIdLink, int mExpectedLength, ChatEntry entry) {
        this.mId = mId;
        this.mBtn = btn;
        this.mAnswerEntry = entry;
        this.mEditText = editText;
        this.mIvCheck = ivCheck;
        this.mTaskType = mTaskType;
        this.mRequestUrl = link;
        this.mRequireLocation = entry.isRequireLocation();
        Log.d("AddTextPhotoTaskDialog", "mRequireLocation=" + mRequireLocation);
        mAttachActionSheet = new AttachActionSheetPopup();
        this.mTaskId = taskIdLink;
        Bundle args = new Bundle();
        args.putString("SendPhoto", "SendPhoto");
        mAttachActionSheet.setmExpectedLength(mExpectedLength);
        Log.e("showAddPhotoTaskDialog", "getRequiredCodes = " + entry.getRequiredCodes());
        mAttachActionSheet.setmExpectedCodes(entry.getRequiredCodes());
        if (buttons != null && buttons.size() > 0) {
            if (buttons.contains(0))
                mAttachActionSheet.setPhoto(true);
            if (buttons.contains(1))
                mAttachActionSheet.setQr(true);
            if (buttons.contains(2))
                mAttachActionSheet.setGalery(true);
            if (buttons.contains(3))
                mAttachActionSheet.setSN(true);
            if (buttons.contains(4))
                mAttachActionSheet.setCheque(true);
            if (buttons.contains(6))
                mAttachActionSheet.setMultiPhoto(true);
        } else {
            mAttachActionSheet.setPhoto(true);
            mAttachActionSheet.setQr(true);
            mAttachActionSheet.setGalery(true);
            mAttachActionSheet.setSN(true);
        }
        mAttachActionSheet.setValue(mValue);
        mAttachActionSheet.setTaskType(mTaskType);
        mAttachActionSheet.setArguments(args);
        mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
    }

    /**
     * Without an entry, the location flag, mTaskId and mAnswerEntry keep their previous values.
     * The sheet offers QR and SN with the value and type.
     */
    public void showAddTextPhotoTaskDialog(String link, String mTaskType, Button btn, String mId, ImageView ivCheck, String mValue, EditText editText) {
        this.mId = mId;
        this.mBtn = btn;
        this.mEditText = editText;
        this.mIvCheck = ivCheck;
        this.mTaskType = mTaskType;
        this.mRequestUrl = link;
        mAttachActionSheet = new AttachActionSheetPopup();
        Bundle args = new Bundle();
        args.putString("SendPhoto", "SendPhoto");
        mAttachActionSheet.setQr(true);
        mAttachActionSheet.setSN(true);
        mAttachActionSheet.setValue(mValue);
        mAttachActionSheet.setTaskType(mTaskType);
        mAttachActionSheet.setArguments(args);
        mAttachActionSheet.show(getChildFragmentManager(), mAttachActionSheet.getTag());
    }

    /**
     * The values are stored before the location gate so a held send can be resumed. That resume
     * goes through processLocationTask with the single file mTaskPhotoFile. Otherwise it sends to
     * mRequestUrl with mTaskId and mAnswerEntry, and clears mTaskType.
     */
    private void sendPhotoTask(List<File> photos, String mId, String value, String value2) {
        this.mValue = value;
        this.mValue2 = value2;
        if (mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            subscribeToTaskRequest();
            // Cleared before sending. processLocationTask reads a null type as a photo send, and
            // SendTdTaskEvent's task branch requires a non-null type.
            mTaskType = null;
            mMessengerViewModel.sendPhotoTask(this.mRequestUrl, photos, mId, latitude, longitude, mValue, mValue2, this.mTaskId, null, this.mAnswerEntry);
        }
    }

    /**
     * Single-file variant with the same gate, storage and clearing as the list version.
     */
    private void sendPhotoTask(File photo, String mId, String value, String value2) {
        this.mValue = value;
        this.mValue2 = value2;
        if (mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            subscribeToTaskRequest();
            mTaskType = null;
            mMessengerViewModel.sendPhotoTask(this.mRequestUrl, photo, mId, latitude, longitude, mValue, mValue2, this.mTaskId, null, this.mAnswerEntry);
        }
    }


    /**
     * Requires an adapter, so a list must have been emitted first.
     */
    public void expandEntry(ChatEntry entry) {
        mChatAdapter.expandEntry(entry);
    }

    /**
     * Builds a local entry with a random UUID, the trimmed text, the current date and the sender
     * phone from preferences. Its status is SUBMITTED when App reports online and REJECTED
     * otherwise. addItem gets true here, while push messages use false.
     */
    private void onSendClicked() {
        // Whitespace-only text passes this check and is then trimmed to an empty message.
        if (TextUtils.isEmpty(mMessageEditText.getText().toString()) && mAttachmentFile == null) {
            return;
        }
        // Stays disabled until the next non-null list emission re-enables it.
        mSendButton.setEnabled(false);

        ChatEntry entry = new ChatEntry();
        entry.setEntryId(UUID.randomUUID().toString());
        entry.setText(mMessageEditText.getText().toString().trim());
        entry.setToUserId("380500000000");
        entry.setDate(ChatEntry.getDateString(System.currentTimeMillis()));
        entry.setStatus(App.get().isOnline() ? ChatEntry.Status.SUBMITTED : ChatEntry.Status.REJECTED);
        entry.setFromUserId(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        entry.setAttachmentFile(mAttachmentFile);
        mMessengerViewModel.addItem(entry, true);

        // The button is deselected, but mAttachmentFile is cleared only by ReloadChatEntryEvent.
        mAttachButton.setSelected(false);
        mMessageEditText.setText(null);
        EventBus.getDefault().post(new HideKeyboardEvent());

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(100);
        // Closes the message row the same way its toggle does.
        TransitionManager.beginDelayedTransition(mInputGroup, autoTransition);
        mLLMessage.setVisibility(View.GONE);
        mShowInputSendButton.setVisibility(View.VISIBLE);

    }

    /**
     * Asks through the activity with request code 1, so the result goes to the activity.
     */
    void askLocationPermiss() {

        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                1);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView and the location updates of
        // setLocationListener.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // mLocationListener is only assigned together with a non-null mLocationManager, so this
        // check covers both.
        if (mLocationListener != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * A new result dialog each time. It is handed to the ViewModel, which fills in the check
     * result.
     */
    private void showCheckTaskDialog() {
        mDialogCheckTasks = new DialogCheckTaskResult();
        mDialogCheckTasks.show(getChildFragmentManager(), null);
    }

    /**
     * Runs the CheckDataTask path with a fixed code.
     */
    private void sendTest() {
        this.showCheckTaskDialog();
        mMessengerViewModel.sendCheckTask("AA213124", mDialogCheckTasks);
    }

    @Subscribe
    public void onEvent(CheckDataTask event) {
        // The dialog must exist before sendCheckTask because it is passed in.
        this.showCheckTaskDialog();
        mMessengerViewModel.sendCheckTask(event.getCode(), mDialogCheckTasks);
    }

    /**
     * The other handlers post this event when they need the keyboard hidden.
     */
    @Subscribe
    public void onEvent(HideKeyboardEvent event) {
        UiUtils.hideSoftKeyboardFromView(mMessageEditText);
    }

    @Subscribe
    public void onEvent(AttachFileEvent event) {
        // The file is stored at once, and the selected state is posted to the view's queue because
        // subscribers run on the posting thread.
        mAttachmentFile = event.getFile();
        mInputGroup.post(new Runnable() {
            @Override
            public void run() {
                mAttachButton.setSelected(true);
            }
        });
    }

    /**
     * Stores the image and value, applies the location gate, and sends "_TP" types through a scan.
     * Other types send the event's image list, with the value passed as value2 and mId and value
     * null.
     */
    @Subscribe
    public void onEvent(TextImageTask event) {
        this.mTaskPhotoFile = event.getImage();
        this.mValue = event.getValue();
        if (mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            if (mTaskType != null && mTaskType.contains("_TP")) {
                this.showDialog();
            } else {
                sendPhotoTask(event.getImages(), null, null, event.getValue());
            }
        }
    }

    /**
     * Stores the file, applies the location gate, and sends "_TP" types through a scan. Otherwise
     * more than one image goes as a list, and one or zero images sends the single mTaskPhotoFile.
     */
    @Subscribe
    public void onEvent(AttachFileTaskEvent event) {
        this.mTaskPhotoFile = event.getFile();

        if (mRequireLocation && longitude == 0) {
            showDialogLocation();
        } else {
            if (mTaskType != null && mTaskType.contains("_TP")) {
                this.showDialog();
            } else {
                if (event.getImages().size() > 1){
                    Log.d("Multi img", "send Images size = " + event.getImages().size());
                    sendPhotoTask(event.getImages(),null,null,null);
                }else {
                    sendPhotoTask(mTaskPhotoFile,null,null,null);
                }
            }
        }

    }

    @Subscribe
    public void onEvent(RetrySendMessageEvent event) {
        // Without a connection the retry is dropped without feedback.
        if (InternetConnection.internetConnectionChecking(getActivity())) {
            mMessengerViewModel.retryItem(event.getEntryId());
        }
    }

    @Subscribe
    public void onEvent(StartUploadingFileEvent event) {
        // Posted through the input group's handler because the event may arrive off the main
        // thread. Alpha is reset because the stop event fades it to 0.
        mInputGroup.getHandler().post(() -> {
            mUploadingProgress.setVisibility(View.VISIBLE);
            mUploadingProgress.setAlpha(1.f);
            mUploadingProgress.setProgress(0);
            mUploadingProgress.setMax(100);
        });
    }

    @Subscribe
    public void onEvent(StopUploadingProgressEvent event) {
        mInputGroup.getHandler().post(() -> {
            // Fades out over 300 ms and only then sets GONE, so the bar leaves no space
            // afterwards.
            ViewPropertyAnimator animator = mUploadingProgress.animate().alpha(0.f).setDuration(300);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mUploadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        });
    }

    @Subscribe
    public void onEvent(UpdateUploadingProgressEvent event) {
        mInputGroup.getHandler().post(() -> {
            // The percent is taken against the maximum of 100 set when the upload started.
            mUploadingProgress.setProgress(event.getPercent());
        });
    }

    @Subscribe
    public void onEvent(LocationProviderEvent event) {
        // Once a subscription exists, this reads the last known position and can resume a held
        // send.
        setLocationListener();
    }

    @Subscribe
    public void onEvent(ReloadChatEntryEvent event) {
        mInputGroup.getHandler().post(() -> {
            mAttachmentFile = null;
            // Also drops any pending attachment before rebinding the row at the given index.
            mChatAdapter.notifyItemChanged(event.getIndex());
        });
    }

    @Subscribe
    public void onEvent(MessageFromPushReceived event) {
        mInputGroup.post(() -> {
            // Push messages are added with false, unlike the local messages from onSendClicked.
            mMessengerViewModel.addItem(event.getChatEntry(), false);
        });
    }

    /**
     * Acts only while the location dialog is showing, which means a send was put off for lack of a
     * fix. It dismisses the dialog and resumes that send from the fields saved before it.
     */
    private void processLocationTask() {
        if (mDialogLocation != null && mDialogLocation.isVisible()) {
            mDialogLocation.dismiss();
            Log.d("mTaskType", "mTaskType=" + mTaskType);
            // Sends clear mTaskType, and only photo, QR and SN sends wait here without setting it
            // again, so a null type is a photo send.
            switch (mTaskType == null ? "IMAGE" : mTaskType) {
                case "TEXT_IMAGE":
                case "IMAGE":
                    // Resumes a held photo send with the saved file, row id and values.
                    sendPhotoTask(mTaskPhotoFile, mId, mValue, mValue2);
                    break;

                case "TEXT_TEXT":
                case "TEXT_TEXT_SCROLL":
                    // Two-value types resume with send true, mEntry's getTp as taskIdLink and the
                    // saved task id. mEntry must be non-null.
                    sendTask(mTaskIdLink, mValue, mValue2, mBtn, mId, mIvCheck, mTaskType, true, mEntry.getTp(), mTaskId, mEntry);
                    break;

                default:
                    // Everything else resumes through the second sendTask with mId as taskIdLink.
                    // With send true, a "_TP" type goes straight to its send branch.
                    sendTask(mTaskIdLink, mValue, mBtn, mId, mIvCheck, mTaskType, true, mId, mTaskId, mEntry);
                    break;
            }
        }
    }

    /**
     * The branches are tried in order: a pending NFC task scan, an NFC check-in, a QR task scan
     * (unless the check-in button started the scan), then a QR check-in. Foreground NFC dispatch
     * is switched off after any scan.
     */
    @Subscribe
    public void onEvent(SendTdTaskEvent event) {
        if (mDialogNFC != null && mDialogNFC.isVisible()) {
            mDialogNFC.dismiss();
            if (mTaskType != null && mTaskType.equals("IMAGE_TP")) {
                // For a photo task, the scanned code is sent as the row id together with the saved
                // photo.
                sendPhotoTask(mTaskPhotoFile, event.getmId(), null, null);
            } else {
                // The "_TP" marker steers sendTask into its direct-send branch. The null link and
                // value make it send this.mTaskIdLink and this.mValue saved earlier. A null entry
                // keeps the previous mEntry.
                sendTask(null, null, null, null, null, "_TP", true, event.getmId(), null, null);
            }
        } else if (mDialogCheckIn != null && mDialogCheckIn.isVisible()) {
            // Posted to the UI thread. The result observer is attached before the request is sent
            // so that the reply is seen.
            mInputGroup.getHandler().post(() -> {
                subscribeToCheckInRequest();
                mMessengerViewModel.sendCheckIn(event.getmId());
                mDialogCheckIn.dismiss();
            });
        } else if (SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("QR") && mTaskType != null && !checkIn) {
            if (mTaskType.equals("IMAGE_TP")) {
                Log.e("IDsendTask", "Senading task");
                sendPhotoTask(mTaskPhotoFile, event.getmId(), null, null);
            } else {
                sendTask(null, null, null, null, null, "_TP", true, event.getmId(), null, null);
            }
            // This branch needs mTaskType to be non-null. Sends clear mTaskType, so a scan with no
            // pending task, or one started by the check-in button, falls through to check-in.
            checkIn = false;
        } else if (SharedPreferencesHelper.getInstance().getStringValue("Check_in_method").equals("QR")) {
            // A QR check-in, which includes scans started by the check-in button, since
            // showCheckInDialog set checkIn.
            mInputGroup.getHandler().post(() -> {
                subscribeToCheckInRequest();
                mMessengerViewModel.sendCheckIn(event.getmId());
            });
            checkIn = false;
        }

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Dispatch is on only while a scan is expected, so it is turned off after each scan
            // result.
            nfcAdapter.disableForegroundDispatch(getActivity());
        }

    }

    @Subscribe
    public void onEvent(QRTask event) {
        // The cast picks the single-file overload because a bare null would match both the List
        // and File versions. The event's id goes in as value and its value as value2.
        sendPhotoTask((File) null, null, event.getmId(), event.getValue());
    }

    @Subscribe
    public void onEvent(SNTask event) {
        // Sends the serial-number image with the event's id as value and its value as value2.
        sendPhotoTask(event.getImage(), null, event.getmId(), event.getmValue());
    }

    public void getListExtend(String taskId,
                              int adapterPosition) {
        // The result arrives through the getLdExtendList observer in onCreateView.
        mMessengerViewModel.getListExtend(taskId, adapterPosition);
    }

    public void scrollToPosition(int adapterPosition) {
        // Safe before the view exists, since nothing happens until the list view is bound.
        if (mChatView != null)
            mChatView.smoothScrollToPosition(adapterPosition);
    }

    public void scrollToBottom() {
        Log.e("scrollToBottom", "List size: " + mList.size());
        // mList must already be set by an emission. An empty list gives position -1.
        mChatView.smoothScrollToPosition(mList.size() - 1);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Swipes from the top and the bottom both reload the whole list.
        getListEntries();
    }

    public void setFocusEntryId(String focusEntryId) {
        // Used by the layout listener after the next list emission to scroll once to this task.
        this.focusEntryId = focusEntryId;

        Log.e("focusEntryIdSET", "focusEntryId = " + this.focusEntryId);
    }

    public void disableScrolling(boolean disable) {
        // Stops parent views from taking touches while disable is true, and passes the same flag
        // to MainActivity, so mainActivity must be set.
        mChatView.requestDisallowInterceptTouchEvent(disable);
        mainActivity.disableScrolling(disable);
    }
}
