/*
 * Hosts the app's main screen: a four-page ViewPager with icon tabs, a navigation drawer whose
 * titles come from a localized string store, a toolbar balance and a container for stacked
 * fragments. onCreate wires the views and builds the pager, focused on a task id when the activity
 * was launched from a task, status or pay push. It then registers with the default EventBus and
 * only afterwards re-posts that push event, so the subscriber here handles it. Other subscribers
 * update the balance, unread counts, barcode list and messenger page from pushes, switching to the
 * UI thread where needed. The navigator methods stack fragments into fragment_main_container under
 * their getCurrentTag() tags, which the tag lookups in back handling and event handlers depend on.
 */
package com.galrotix.epicentrk.view.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.ViewPagerAdapterMain;
import com.galrotix.epicentrk.data.PushMessageType;
import com.galrotix.epicentrk.event.BarCodeMessageFromPushReceived;
import com.galrotix.epicentrk.event.NotificationClickEvent;
import com.galrotix.epicentrk.event.PayMesaageFromPushReceived;
import com.galrotix.epicentrk.event.RefreshUnreadMessagesCountEvent;
import com.galrotix.epicentrk.event.ResetUnreadMessagesCountEvent;
import com.galrotix.epicentrk.event.SendTdTaskEvent;
import com.galrotix.epicentrk.fcm.FCMRegistrationIntentService;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.PushParser;
import com.galrotix.epicentrk.tools.ReadStorageUtility;
import com.galrotix.epicentrk.tools.WriteStorageUtility;
import com.galrotix.epicentrk.update.ForceUpdateAsync;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;
import com.galrotix.epicentrk.view.fragment.WebViewFragment;
import com.galrotix.epicentrk.view.fragment.appSettingsFragment.ApplicationSettingsFragment;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.view.fragment.partnerListContainer.PartnerListContainer;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.redactProfileFragment.RedactProfileFragment;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.TransactionsFragment;
import com.galrotix.epicentrk.view.fragment.userProfileFragment.UserProfileFragment;
import com.galrotix.epicentrk.widget.TopSnackbar;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected receives every drawer
 * tap; getStatusBarHeight, used by showWarning, is not defined here and so comes from the
 * NetworkConnectionActivity base.
 */
public class MainActivity extends NetworkConnectionActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar mToolbar;
    private View mMainMenu;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    private Button mBtScanner;
    /**
     * Shows the TOTAL_BALANCE preference, an integer in hundredths, as formatted by
     * updateTotalBalance and the pay-push handler.
     */
    private TextView mTotalBalance;
    FrameLayout mainContainer;
    /**
     * Set in onCreate; navigator with fromRight, navigatorBackPressed and navigatorBackPressedNew
     * use it without a null check, so they require onCreate to have run.
     */
    private FragmentManager mFragmentManager;
    private ImageView navImage;
    private TextView mainMenuUsername;
    private TextView mainMenuPhone;
    private ImageView mLogoView;
    private TextView mBadgeTextView;

    /**
     * Id of the channel created in prepareNotificationChannel; a notification lands in this
     * high-importance channel only if it is built with this same id.
     */
    public static final String NOTIFICATION_SOUND_CHANNEL_ID = "ic_channel_sound";
    /**
     * Created once in onCreate; onBackPressed, setUpTabs, onEvent(NotificationClickEvent) and
     * filterMessengerByTask read pages through it and treat index 3 as the MessengerFragment.
     */
    ViewPagerAdapterMain pagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TopSnackbar mSnackbar;
    /**
     * Public request codes, distinct from each other and from CODE_CREATE_ORDER, so a result
     * handler can tell the requests apart.
     */
    public static final int PICK_IMAGE_REQUESTCODE = 435;
    public static final int TAKE_IMAGE_REQUESTCODE = 436;
    public static final int PICK_IMAGE_VISION_REQUESTCODE = 437;
    /**
     * Main-thread executor from ContextCompat, assigned in onCreate.
     */
    private Executor executor;
    /**
     * Request code sent with the camera activity started from the toolbar logo.
     */
    public static final int CODE_CREATE_ORDER = 122;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; it only needs resources and the notification service, both
        // reachable once attachBaseContext has run.
        prepareNotificationChannel();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // First-run seeding: while the SET_ONLY_MY_NEW2 marker is empty, Show_my_tasks defaults to
        // yes and the marker is written as false, so later launches skip this block and keep any
        // later value.
        if (SharedPreferencesHelper.getInstance().getStringValue("SET_ONLY_MY_NEW2").isEmpty()) {
            SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks", "yes");
            SharedPreferencesHelper.getInstance().putStringValue("SET_ONLY_MY_NEW2", "false");
        }

        mFragmentManager = getSupportFragmentManager();

        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        mMainMenu = findViewById(R.id.main_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The custom menu view opens the drawer from the left edge; onNavigationItemSelected
        // closes it again with GravityCompat.START.
        mMainMenu.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.LEFT));

        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        // Needs navigationView assigned first, since it reads the header view and the menu from
        // it.
        initNavPanel();

        mLogoView = findViewById(R.id.iv_toolbar_logo_main);
        executor = ContextCompat.getMainExecutor(this);

        // Tapping the toolbar logo launches the camera activity for a result tagged
        // CODE_CREATE_ORDER.
        mLogoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PepsellCameraActivity.class);
                startActivityForResult(intent, CODE_CREATE_ORDER);
            }
        });


        mTotalBalance = findViewById(R.id.tv_total_balance_toolbar);
        // Needs mTotalBalance assigned on the line above, because updateTotalBalance writes
        // straight into it.
        updateTotalBalance();

        mViewPager = findViewById(R.id.main_view_pager);
        mTabLayout = findViewById(R.id.main_tabs);
        // Read from the launching intent before the adapter is built, so a task id from a tapped
        // push can be handed to ViewPagerAdapterMain; plain launches leave focusId null.
        NotificationClickEvent event = getNotificationEvent();
        String focusId = null;
        if (event != null && event.getAction().equals("MAIN_ACTION_FOCUS_TASK")) {
            Log.d("NotificationNN", event.toString());
            focusId = event.getEntry().getTaskId();
        }

        pagerAdapter= new ViewPagerAdapterMain(getSupportFragmentManager(), focusId);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Page 2 is the partners page, matching the icon order in setUpTabs; back handling and
        // most drawer items return to it.
        mViewPager.setCurrentItem(2);
        // A limit of 3 keeps all four pages alive, because from any page the other three are at
        // most three steps away.
        mViewPager.setOffscreenPageLimit(3);
        // Must follow setupWithViewPager, because the tabs it decorates exist only once the
        // TabLayout is bound to the pager.
        setUpTabs(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                 }
             });


             // FCM registration starts only when Google Play services report SUCCESS; on devices
             // without them the service is not started.
             if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                 startService(new Intent(this, FCMRegistrationIntentService.class));
             }

             // The isRegistered guard avoids EventBus's exception for registering the same
             // subscriber twice.
             if (!EventBus.getDefault().isRegistered(this)) {
                 EventBus.getDefault().register(this);
             }

             forceUpdate();

        // Posted only after register, so this activity's own NotificationClickEvent subscriber
        // receives it; with the default posting thread mode it runs synchronously here, after the
        // pager exists.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }



    /**
     * Builds a focus event only for task, status or pay pushes, identified by the PUSH_TYPE extra,
     * and returns null for plain launches and other push types. Every extra is copied as a string
     * into a map and PushParser parses the map again after each key, so the entry kept is the one
     * parsed from the complete map. Extras that are not strings become null values through
     * getString.
     */
    private NotificationClickEvent getNotificationEvent() {
        Bundle extras = getIntent().getExtras();
        ChatEntry chatEntry = null;
        NotificationClickEvent event = null;
        if (extras != null) {
            String pushType = extras.getString("PUSH_TYPE", "");

            if (pushType.equals(PushMessageType.PUSH_TYPE_TASK.name()) || pushType.equals(PushMessageType.PUSH_TYPE_STATUS.name()) || pushType.equals(PushMessageType.PUSH_TYPE_PAY.name())) {
                Set<String> keys = getIntent().getExtras().keySet();
                Map<String, String> dataFromPush = new HashMap<>();
                for (String key : keys) {
                    dataFromPush.put(key, getIntent().getExtras().getString(key));
                    chatEntry = PushParser.getPushEntry(dataFromPush);
                }
                event = new NotificationClickEvent("MAIN_ACTION_FOCUS_TASK");
                event.setEntry(chatEntry);
            }
        }

        return event;
    }

    /**
     * Moves to the messenger page, index 3, and if the adapter returns a page there, focuses it on
     * the event's task id and reloads its entries. The cast assumes page 3 is a MessengerFragment,
     * and the event must carry an entry because getTaskId is called on it without a check.
     */
    @Subscribe
    public void onEvent(NotificationClickEvent event) {
        Log.d("NotificationClickEvent", "event :" + event);
        mViewPager.setCurrentItem(3);

        MessengerFragment page = (MessengerFragment) ((ViewPagerAdapterMain) mViewPager.getAdapter()).getItem(3);
        if (page != null) {
            page.setFocusEntryId(event.getEntry().getTaskId());
            page.getListEntries();
        } else {
            Log.d("NotificationClickMNULL", "event :" + event);
        }
    }

    /**
     * Passes the installed versionName and this activity to ForceUpdateAsync; if the package info
     * cannot be read, the stack trace is printed and no check is started.
     */
    public  void forceUpdate(){
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String currentVersion = packageInfo.versionName;
        new ForceUpdateAsync(currentVersion,this).execute();
    }


    /**
     * Fills the drawer header from stored preferences. The profile image loads only when an
     * Image_path is stored and both storage permissions are granted, while an empty path switches
     * the phone and name text to black. A stored path without permission leaves both the image and
     * the text colours unchanged. Finally the menu titles are localized through setupLangMenu.
     */
    public void initNavPanel(){

        View headerView = navigationView.getHeaderView(0);
        // A null tint list keeps each menu icon's own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);
        navImage = headerView.findViewById(R.id.nav_header_image);
        mainMenuPhone = headerView.findViewById(R.id.main_menu_phone);
        mainMenuUsername = headerView.findViewById(R.id.main_menu_username);

        String uri = SharedPreferencesHelper.getInstance().getStringValue("Image_path");
        if (!uri.equals("")) {
            if(WriteStorageUtility.checkPermission(this) && ReadStorageUtility.checkPermission(this)){
            Glide.with(this).load(uri).into(navImage);}
        } else{
            mainMenuPhone.setTextColor(Color.BLACK);
            mainMenuUsername.setTextColor(Color.BLACK);
        }

        mainMenuPhone.setText(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        mainMenuUsername.setText(SharedPreferencesHelper.getInstance().getStringValue("User_mame"));
        Menu menu = navigationView.getMenu();
        setupLangMenu(menu);
    }



    @Override
    protected void onResume() {
        super.onResume();
        checkUnreadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering to a destroyed activity
        // and holds no reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Back behaviour depends on the current pager page. On a PartnerListContainer page, the first
     * attached IBaseFragment handles back, and the default runs only if none is attached. A
     * WebViewFragment first steps back in its history and returns to page 2 when it cannot. Every
     * other page returns to page 2, so from those pages back never finishes the activity.
     */
    @Override
    public void onBackPressed() {
        final Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof PartnerListContainer) {
            IBaseFragment baseFragment = null;
            // Takes the first match in getFragments() order, so when several IBaseFragment
            // instances are attached only that one sees the back press.
            for (Fragment attached : mFragmentManager.getFragments()) {
                if (attached instanceof IBaseFragment) {
                    baseFragment = (IBaseFragment) attached;
                    break;
                }
            }

            if (baseFragment != null) {
                baseFragment.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else if (fragment instanceof WebViewFragment) {
             if(!((WebViewFragment) fragment).goBack()){mViewPager.setCurrentItem(2);}
        } else {
            mViewPager.setCurrentItem(2);
        }
    }


    /**
     * Like navigator, but without animations and also switching the pager to page 2 after
     * committing. If a fragment tagged TAG is already visible, nothing is stacked, and a visible
     * MessengerFragment is only asked to reload its entries.
     */
    public void navigatorMessenger(Fragment fragment,final String TAG) {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentByTag != null && fragmentByTag.isVisible()) {
            if (fragmentByTag instanceof MessengerFragment) {
              ((MessengerFragment) fragmentByTag).getListEntries();
            }
        } else if(mFragmentManager != null){
            // The fragment is registered under its own getCurrentTag() and the back-stack entry is
            // named TAG; the callers in this class pass the same value for both, which keeps the
            // visibility check above matching.
            mFragmentManager.beginTransaction()
                    .add(fragment, ((IBaseFragment) fragment).getCurrentTag())
                    .replace(R.id.fragment_main_container, fragment)
                    .addToBackStack(TAG)
                    .commit();
            mViewPager.setCurrentItem(2);
        }

    }

    /**
     * Stacks fragment into fragment_main_container with slide animations unless a fragment tagged
     * TAG is already visible. commit() is asynchronous, so a lookup by tag right after this call
     * may not find the new fragment yet.
     */
    public void navigator(Fragment fragment,final String TAG) {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentByTag != null && fragmentByTag.isVisible()) {
            if (fragmentByTag instanceof MessengerFragment) {
                ((MessengerFragment) fragmentByTag).getListEntries();
            }
        } else if(mFragmentManager != null){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit; the last two play when
            // this back-stack entry is popped.
            transaction.setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter_animation, R.anim.pop_exit_animation);
            transaction.add(fragment, ((IBaseFragment) fragment).getCurrentTag())
                    .replace(R.id.fragment_main_container, fragment)
                    .addToBackStack(TAG)
                    .commit();

        }
    }

    /**
     * fromRight true uses the forward slide pair, while false plays the pop animations for the
     * forward move too, so the screen appears to come from the other side. Unlike the two-argument
     * form, it does not check mFragmentManager, so onCreate must have run.
     */
    public void navigator(Fragment fragment,final String TAG,boolean fromRight) {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentByTag != null && fragmentByTag.isVisible()) {
            if (fragmentByTag instanceof MessengerFragment) {
               ((MessengerFragment) fragmentByTag).getListEntries();
            }
        } else {

                FragmentTransaction transaction = mFragmentManager.beginTransaction();

                if(fromRight) {
                    transaction.setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter_animation, R.anim.pop_exit_animation);
                }else{
                    transaction.setCustomAnimations(R.anim.pop_enter_animation, R.anim.pop_exit_animation, R.anim.pop_enter_animation, R.anim.pop_exit_animation);
                }
                transaction.add(fragment, ((IBaseFragment) fragment).getCurrentTag())
                        .replace(R.id.fragment_main_container, fragment)
                        .addToBackStack(TAG)
                        .commit();
        }
    }


    /**
     * Removes fragment and puts the fragment already registered under the partners list tag back
     * into the container, with the animation pairs swapped relative to navigator. The tag comes
     * from a throwaway PartnersListFragment instance. No back-stack entry is added, so the back
     * button cannot undo this swap.
     */
    public void navigatorBackPressed(Fragment fragment) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.pop_enter_animation, R.anim.pop_exit_animation, R.anim.enter_animation, R.anim.exit_animation);
            transaction.remove(fragment).replace(R.id.fragment_main_container,getSupportFragmentManager().findFragmentByTag(PartnersListFragment.newInstance().getCurrentTag())).commit();


    }
    /**
     * The same swap with an explicit target: removes ft and shows fc in fragment_main_container,
     * again without a back-stack entry.
     */
    public void navigatorBackPressedNew(Fragment ft,Fragment fc) {

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.pop_enter_animation, R.anim.pop_exit_animation, R.anim.enter_animation, R.anim.exit_animation);
        transaction.remove(ft).replace(R.id.fragment_main_container,fc).commit();
    }




    /**
     * Renders TOTAL_BALANCE, stored as an integer in hundredths. Two digits of hundredths are kept
     * only while the raw number has at most five characters. For example, 12345 gives 123.45, and
     * 5 gives 0.05 because the remainder 5 is padded to 05. By contrast, 123456 gives 1234 with
     * the fraction dropped.
     */
    public void updateTotalBalance() {
        int balance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
        String kopL = String.valueOf(balance % 100);
        if (kopL.length()<2)kopL = "0"+kopL;
        String res = String.valueOf(balance);
        int resLength = res.length();
        String str;
        if (resLength > 5) str = String.valueOf(balance/100);
        else str = String.valueOf(balance/100)+"."+kopL;
        mTotalBalance.setText(String.format(Locale.ENGLISH, "%s",str));
    }

    /**
     * Closes the drawer first, then routes by id. Screens shown in fragment_main_container switch
     * the pager to page 2 before their fragment is stacked, while payments, studying and messenger
     * only change the page. Returning true marks the item as selected in the NavigationView, and
     * unknown ids return false.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (id) {
            case R.id.nav_home:
                mViewPager.setCurrentItem(2);
                transactionToPartnersListFragment(true);
                break;
            case R.id.nav_profile:
                mViewPager.setCurrentItem(2);
                transactionToRedactFragment();
                break;
            case R.id.nav_pays:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.nav_studying:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.nav_app_settings:
                mViewPager.setCurrentItem(2);
                transactionToApplicationSettingsFragment();
                break;
            case R.id.nav_about_us:
                // Opens a fixed external page in whichever app handles ACTION_VIEW for the URI.
                Uri uri = Uri.parse("http://about.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.nav_messenger:
                mViewPager.setCurrentItem(3);
                break;
            // The terms and privacy pages are built from ApiModule's base URL plus the company_id
            // integer resource and the stored Phone_Number as query parameters, then opened
            // externally.
            case R.id.nav_rules:Uri rules = Uri.parse(ApiModule.getUrl() + "/terms?company_id="+getResources().getInteger(R.integer.company_id)+"&phone="+SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
                Intent rulesIntent = new Intent(Intent.ACTION_VIEW, rules);
                startActivity(rulesIntent);
                break;
            case R.id.nav_privacy:Uri privacy = Uri.parse(ApiModule.getUrl()+"/privacy_policy?company_id="+getResources().getInteger(R.integer.company_id)+"&phone="+SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, privacy);
                startActivity(privacyIntent);
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Looks up each drawer group title and item by id and replaces its title with GreenDaoHelper's
     * translation for a fixed key. Every id has to exist in the menu, because the findItem results
     * are used without a null check. The value returned is super.onPrepareOptionsMenu's result,
     * which initNavPanel ignores.
     */
    public boolean setupLangMenu(Menu menu) {
        // Инициализируем элементы меню
        MenuItem main_category = menu.findItem(R.id.menu_title_main);
        MenuItem main_item = menu.findItem(R.id.nav_home);
        MenuItem messenger_category = menu.findItem(R.id.nav_messenger);
        MenuItem pays_category = menu.findItem(R.id.nav_pays);
        // Устанавливаем значения для элементов меню
        main_category.setTitle(GreenDaoHelper.getLngString(this, "nav_main_cat")); // Установка перевода для пункта меню
        main_item.setTitle(GreenDaoHelper.getLngString(this, "nav_main_item")); // Установка перевода для пункта меню
        messenger_category.setTitle(GreenDaoHelper.getLngString(this, "messenger_category_title")); // Установка перевода для пункта меню
        pays_category.setTitle(GreenDaoHelper.getLngString(this, "menu_transactions")); // Установка перевода для пункта меню

        // Инициализируем элементы меню
        MenuItem studying_category = menu.findItem(R.id.menu_title_studying);
        MenuItem studying_item = menu.findItem(R.id.nav_studying);
        // Устанавливаем значения для элементов меню
        studying_category.setTitle(GreenDaoHelper.getLngString(this, "nav_studying_cat")); // Установка перевода для пункта меню
        studying_item.setTitle(GreenDaoHelper.getLngString(this, "menu_studyind")); // Установка перевода для пункта меню

        // Инициализируем элементы меню
        MenuItem nav_settings_cat = menu.findItem(R.id.menu_title_settings);
        MenuItem redact_profile = menu.findItem(R.id.nav_profile);
        MenuItem setting_list = menu.findItem(R.id.nav_app_settings);
        // Устанавливаем значения для элементов меню
        nav_settings_cat.setTitle(GreenDaoHelper.getLngString(this, "nav_settings_cat")); // Установка перевода для пункта меню
        redact_profile.setTitle(GreenDaoHelper.getLngString(this, "redact_profile_text")); // Установка перевода для пункта меню
        setting_list.setTitle(GreenDaoHelper.getLngString(this, "settings_text")); // Установка перевода для пункта меню

        MenuItem menu_info = menu.findItem(R.id.menu_title_info);
        MenuItem privacy = menu.findItem(R.id.nav_privacy);
        MenuItem rules = menu.findItem(R.id.nav_rules);
        MenuItem about = menu.findItem(R.id.nav_about_us);

        menu_info.setTitle(GreenDaoHelper.getLngString(this, "menu_info"));
        privacy.setTitle(GreenDaoHelper.getLngString(this, "nav_privacy_policy"));
        rules.setTitle(GreenDaoHelper.getLngString(this, "nav_rules_agreenment"));
        about.setTitle(GreenDaoHelper.getLngString(this, "nav_about_us"));

        // Обновляем отображение меню
        return super.onPrepareOptionsMenu(menu);

    }


    /**
     * Popup alternative to the drawer. The profile and settings entries move to page 2 and stack
     * their fragment just as the drawer does, while the payments and page-0 entries only switch
     * pages. Unknown ids return false, so the click is not consumed.
     */
    private void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.popupmenu);


        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu1:
                    mViewPager.setCurrentItem(2);
                    transactionToRedactFragment();
                    return true;
                case R.id.menu2:
                    mViewPager.setCurrentItem(2);
                    transactionToApplicationSettingsFragment();
                    return true;

                case R.id.menu4:
                    mViewPager.setCurrentItem(1);
                    return true;
                case R.id.menu5:
                    mViewPager.setCurrentItem(0);
                    return true;
                default:
                    return false;
            }
        });

        popup.setOnDismissListener(PopupMenu::dismiss);

        popup.show();
    }


    /**
     * Gives each tab an icon view, then adjusts the TabLayout's inner views. The four icons are
     * inflated in page order (web view, payments, partners, messenger), and list index i is used
     * for tab i, so the list has to cover every page the adapter reports.
     */
    private void setUpTabs(final ViewPager viewPager) {
        if (mTabLayout != null) {
            final int pagerItems = pagerAdapter.getCount();
            final TabLayout tabs = mTabLayout;
            final List<ImageView> images = new ArrayList<>();
            images.add((ImageView) LayoutInflater.from(tabs.getContext()).inflate(R.layout.layout_image_tab_web_view, null));
            images.add((ImageView) LayoutInflater.from(tabs.getContext()).inflate(R.layout.layout_image_tab_payaments, null));
            images.add((ImageView) LayoutInflater.from(tabs.getContext()).inflate(R.layout.layout_image_tab_partners, null));
            images.add((ImageView) LayoutInflater.from(tabs.getContext()).inflate(R.layout.layout_image_tab_messenger, null));

            for (int i = 0; i < pagerItems; i++) {
                final TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    final int pos = i;
                    final ImageView imageView = images.get(pos);
                    // The custom view would otherwise take the tap itself, so its click listener
                    // selects the tab at the captured position.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final TabLayout.Tab tab = tabs.getTabAt(pos);
                            tab.select();
                        }
                    });

                    tab.setCustomView(imageView);
                }
            }

            // Relies on TabLayout's internal layout, with child 0 being a LinearLayout strip whose
            // children are LinearLayout tab views; the casts assume that structure. Text views
            // lose their top margin, and image views get square tab_icon_size params with no
            // bottom margin.
            LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                LinearLayout vTab = (LinearLayout) tabStrip.getChildAt(i);

                for (int j = 0; j < vTab.getChildCount(); j++) {
                    if (vTab.getChildAt(j) instanceof TextView) {
                        TextView tabTextView = (TextView) vTab.getChildAt(j);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabTextView.getLayoutParams();
                        layoutParams.topMargin = 0;
                        tabTextView.setLayoutParams(layoutParams);
                    } else if (vTab.getChildAt(j) instanceof ImageView) {
                        ImageView tabImageView = (ImageView) vTab.getChildAt(j);

                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.tab_icon_size),
                                getResources().getDimensionPixelSize(R.dimen.tab_icon_size)
                        );
                        layoutParams.bottomMargin = 0;
                        tabImageView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }



    /**
     * Each transactionTo helper builds a fresh fragment and passes its getCurrentTag() as both the
     * lookup tag and the back-stack name; when a fragment with that tag is already visible, the
     * new instance is simply discarded.
     */
    public void transactionToTransactionsFragment() {
        final TransactionsFragment transactionsFragment = TransactionsFragment.newInstance();
        navigator(transactionsFragment, transactionsFragment.getCurrentTag());
    }

    public void transactionToTransactionsFragment(boolean fromRight) {
        final TransactionsFragment transactionsFragment = TransactionsFragment.newInstance();
        navigator(transactionsFragment, transactionsFragment.getCurrentTag(),fromRight);
    }

    private void transactionToRedactFragment() {
        final RedactProfileFragment redactProfileFragment = RedactProfileFragment.newInstance();
        navigator(redactProfileFragment, redactProfileFragment.getCurrentTag());
    }
    private void transactionToApplicationSettingsFragment() {
        final ApplicationSettingsFragment applicationSettingsFragment = ApplicationSettingsFragment.newInstance();
        navigator(applicationSettingsFragment, applicationSettingsFragment.getCurrentTag());
    }

    private void transactionToMessengerFragment() {
        final MessengerFragment messengerFragment = MessengerFragment.newInstance();
        navigator(messengerFragment, messengerFragment.getCurrentTag());
    }

    public void transactionToMessengerFragment(boolean fromRight) {
        final MessengerFragment messengerFragment = MessengerFragment.newInstance();
        navigator(messengerFragment, messengerFragment.getCurrentTag(),fromRight);
    }
    public void transactionToPartnersListFragment(boolean fromRight) {
        final PartnersListFragment partnersListFragment = PartnersListFragment.newInstance();
        navigator(partnersListFragment, partnersListFragment.getCurrentTag(),fromRight);
    }
    /**
     * Profile screens go through navigatorMessenger, so opening one also switches the pager to
     * page 2.
     */
    public void transactionToUserProfileFragment(String chatId, String chatName) {
        final UserProfileFragment userProfileFragment = UserProfileFragment.newInstance(chatId, chatName);
        navigatorMessenger(userProfileFragment, userProfileFragment.getCurrentTag());

    }


    /**
     * Shows a long top snackbar on the decor view, using the default warning text when message is
     * null. Its height is the toolbar height plus the status-bar height, so the bar spans the
     * status bar and toolbar area. Each call replaces the stored mSnackbar.
     */
    public void showWarning(String message) {
        mSnackbar = TopSnackbar.make(getWindow().getDecorView(), message == null ? getDefaultWarningMessage() : message, Snackbar.LENGTH_LONG);

        View snackbarView = mSnackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getStatusBarHeight(this);
        snackbarView.setLayoutParams(params);
        snackbarView.setBackgroundResource(R.color.colorAccent);

        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.white));
        snackbarTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
        snackbarTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.button_padding));
        snackbarTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        mSnackbar.show();
    }
    /**
     * Protected so a subclass can supply another default text for showWarning.
     */
    protected String getDefaultWarningMessage() {
        return getString(R.string.default_warning_message);
    }


    /**
     * On API 26 and above, registers the high-importance channel with lights in colorPrimary and
     * vibration; below API 26 nothing happens. Creating a channel whose id already exists does not
     * reset settings the user has changed, so repeating this on each onCreate keeps the user's
     * choices.
     */
    private void prepareNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                final String channelName = getString(R.string.ic_channel_name);
                final String channelDescription = getString(R.string.ic_channel_description);

                NotificationChannel notificationChannel = new NotificationChannel(
                        NOTIFICATION_SOUND_CHANNEL_ID,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(getColor(R.color.colorPrimary));
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }



    /**
     * Clears the stored unread count, then re-checks on the UI thread, because the event may be
     * posted from a background thread.
     */
    @Subscribe
    public void onEvent(ResetUnreadMessagesCountEvent event) {
        SharedPreferencesHelper.getInstance().putIntValue("UNREAD_MESSAGES_COUNT", 0);
        runOnUiThread(this::checkUnreadMessages);
    }

    /**
     * If the messenger fragment, looked up with its class name as the tag, is visible, the unread
     * count is zeroed because the messages are on screen; otherwise the count is checked. The work
     * runs on the UI thread for the same reason as in the reset handler.
     */
    @Subscribe
    public void onEvent(RefreshUnreadMessagesCountEvent event) {
        runOnUiThread(() -> {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(MessengerFragment.newInstance().getClass().getName());
            if (fragment != null && fragment.isVisible()) {
                SharedPreferencesHelper.getInstance().putIntValue("UNREAD_MESSAGES_COUNT", 0);
            } else {
                checkUnreadMessages();
            }
        });
    }

    /**
     * Stores the balance from the pay push, reads it back and formats it the same way as
     * updateTotalBalance, so 250 becomes 2.50. It runs on the UI thread because it writes to
     * mTotalBalance.
     */
    @Subscribe
    public void onEvent(PayMesaageFromPushReceived event) {
        runOnUiThread(() -> {
            SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", event.getPayMessage().getBalance());
            int balance = SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE");
            String kopL = String.valueOf(balance % 100);
            if (kopL.length()<2)kopL = "0"+kopL;
            String res = String.valueOf(balance);
            int resLength = res.length();
            String str;
            if (resLength > 5) str = String.valueOf(balance/100);
            else str = String.valueOf(balance/100)+"."+kopL;
            mTotalBalance.setText(String.format(Locale.ENGLISH, "%s",str));
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles NFC intents delivered to the running activity. Only the first NDEF message is
        // read, and a non-empty text result is posted as SendTdTaskEvent. Intents without NDEF
        // messages post nothing.
        Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String ndefMessageString = "";
        if (parcelables != null && parcelables.length > 0) {
            ndefMessageString = readTextFromMessage((NdefMessage) parcelables[0]);
        }
        // The null check matters because getTextFromNdefRecord returns null when the encoding is
        // unsupported.
        if (ndefMessageString != null && !ndefMessageString.isEmpty()) {
            SendTdTaskEvent sendTdTaskEvent  = new SendTdTaskEvent(ndefMessageString);
            EventBus.getDefault().post(sendTdTaskEvent);
        }
        super.onNewIntent(intent);
    }

    /**
     * Decodes only the first record. A record of type T is parsed as an NDEF text record, and any
     * other type's payload becomes a String in the platform default charset. An empty record array
     * shows a toast and returns an empty string.
     */
    private String readTextFromMessage(NdefMessage ndefMessage) {

        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        String tagContent = "";
        if (ndefRecords != null && ndefRecords.length > 0) {
            NdefRecord ndefRecord = ndefRecords[0];
            if (new String(ndefRecord.getType()).equals("T")) {
                tagContent = getTextFromNdefRecord(ndefRecord);
            } else {
                tagContent = new String(ndefRecord.getPayload());
            }
        } else {
            Toast.makeText(this, "No NDEF records found!", Toast.LENGTH_LONG).show();
        }
        return tagContent;
    }

    /**
     * Parses an NDEF text payload in which the status byte's top bit chooses UTF-16 over UTF-8 and
     * a language code follows the status byte. The text starts after that code, so with a status
     * byte of 2 and a two-letter code the text begins at index 3. Empty or too-short payloads give
     * an empty string, and an unsupported encoding is logged and returns null.
     */
    public String getTextFromNdefRecord(NdefRecord ndefRecord) {
        String tagContent = null;
        try {
            byte[] payload = ndefRecord.getPayload();
            if (payload == null || payload.length == 0) {
                return "";
            }
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            // Low six bits of the status byte hold the language code length
            int languageSize = payload[0] & 0x3F;
            // Rejects a declared language length that runs past the payload, which would otherwise
            // make the String constructor throw on a negative length; a length that ends exactly
            // at the payload's end yields an empty string.
            if (languageSize + 1 > payload.length) {
                return "";
            }
            tagContent = new String(payload, languageSize + 1, payload.length - languageSize - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("getTextFromNdefRecord", e.getMessage(), e);
        }
        return tagContent;
    }

    /**
     * Adds a pushed barcode, on the UI thread, to the partners list fragment found by its tag; if
     * that fragment is not attached, the barcode is dropped.
     */
    @Subscribe
    public void onEvent(BarCodeMessageFromPushReceived event) {
        runOnUiThread(() -> {

            PartnersListFragment partnersListFragment = (PartnersListFragment) getSupportFragmentManager().findFragmentByTag(PartnersListFragment.newInstance().getCurrentTag());
            if (partnersListFragment != null) {
                Log.e("event BC:","aadasdasdasdasdasd");
                partnersListFragment.addBarcode(event.getBarCode());
            }
        });
    }

    private void checkUnreadMessages() {
    }

    /**
     * Public hook for fragments to switch pages by index, from 0 to 3.
     */
    public void setViewPagerItem(int index){
        mViewPager.setCurrentItem(index);
    }

    /**
     * Assumes page 3 of the adapter is the MessengerFragment and asks it to filter by the given
     * task id.
     */
    public void filterMessengerByTask(int taskID){
        ((MessengerFragment)pagerAdapter.getItem(3)).filterByTask(taskID);
    }

    /**
     * Sets the disallow-intercept flag on the pager and its parents, so the pager stops taking
     * over the current gesture for paging; the flag clears at the next touch-down.
     */
    public void disableScrolling(boolean fromRight) {
       mViewPager.requestDisallowInterceptTouchEvent(true);
    }
}
