/*
 * Drives the app's sign-up and login end to end under Robolectric: each test starts AuthActivity,
 * or a MainActivity built from the intent a login leaves, types into the real views, clicks, and
 * checks the fragment shown, toasts, SharedPreferences and what the StubServer recorded. One
 * StubServer serves every test of the class; setUp points the config property at it and tearDown
 * destroys each MainActivity kept in mains, closes the key and restores ApiModule's address.
 * Replies come back on Rx threads, so waitFor polls a condition while idling the main looper.
 * registerOnServer and loggedIn put a registered user in place without walking the registration
 * screens.
 */
package com.galrotix.epicentrk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestPartnersPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.appSettingsFragment.ApplicationSettingsFragment;
import com.galrotix.epicentrk.view.fragment.loginFragment.LoginFragment;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.registrationFragment.RegistrationFragment;
import com.galrotix.epicentrk.view.fragment.smsRegistrationFragment.SMSRegistrationFragment;
import com.galrotix.epicentrk.view.splashFragment.StartFragment;
import com.galrotix.epicentrk.widget.DialogAdvertising;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Start, registration and login, from AuthActivity through the app's screens against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {
    /**
     * The full number with its country code: the UA picker plus the local "671112233" typed by
     * fill gives exactly this, as checked against CountryCodePicker.getFullNumber when returning
     * from the SMS screen.
     */
    private static final String PHONE = "380671112233";
    /**
     * Static and started only once, so every test of the class talks to the same server, port and
     * recorded SMS codes, balances and profiles.
     */
    private static StubServer server;
    private Application app;
    /**
     * Each MainActivity a test builds through a controller is added here so tearDown can destroy
     * it.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then carries that port.
        if (server == null) {
            server = StubServer.start(0);
        }
        // Set in every setUp, not only when the server starts, so each test begins with the app's
        // config address on this server whatever ran before.
        System.setProperty("epicentrk.config.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The key store helper is process-wide: forget a PIN opened by an earlier test.
        KeyStoreHelper.getInstance().initialize(app, "");
    }

    @After
    public void tearDown() {
        // MainActivity and its pages stay EventBus subscribers until destroyed, and would answer later tests' events.
        for (ActivityController<MainActivity> main : mains)
            if (!main.get().isDestroyed()) main.pause().stop().destroy();
        // Leave no opened key, nor a server address a test broke, to later tests.
        KeyStoreHelper.getInstance().initialize(app, "");
        ApiModule.setUrl(server.baseUrl());
    }

    @Test
    public void startWithoutPhoneLoadsUrlAndDictionaryShowsSplashThenRegistration() {
        // setup() runs create, start and resume, so the splash screen's start-up requests are
        // made.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The splash first loads the config address and the dictionary over the network, so the
        // screen is polled for rather than checked after one idle.
        waitFor("splash", () -> shown(activity) instanceof StartFragment);
        assertEquals(server.baseUrl(), ApiModule.getUrl());
        // A LANG_VERSION other than "0" shows the dictionary download stored its version.
        assertFalse(SharedPreferencesHelper.getInstance().getStringValue("LANG_VERSION").equals("0"));

        // idleFor moves the looper's clock 3000 ms ahead, so the splash's delayed move to the next
        // screen runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // With no stored phone number the splash hands over to registration.
        assertTrue(shown(activity) instanceof RegistrationFragment);
        // The button's text is the server's dictionary word, not the fallback resource.
        assertEquals("Sign up", text(activity, R.id.btn_registration));
    }

    @Test
    public void startWithStoredPhoneShowsLogin() {
        // A stored phone number is what makes the start screen open login instead of registration.
        SharedPreferencesHelper.getInstance().putStringValue("Phone_Number", PHONE);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor("login", () -> shown(activity) instanceof LoginFragment);

        // No key was made here yet: no PIN opens one, and there is no public key to give.
        ((EditText) activity.findViewById(R.id.et_pin_code_login)).setText("1234");
        // No key pair exists yet, so the PIN opens nothing: the field is cleared, a "PIN code"
        // toast is shown and there is still no public key.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("", text(activity, R.id.et_pin_code_login));
        assertEquals("PIN code", ShadowToast.getTextOfLatestToast());
        assertNull(KeyStoreHelper.getInstance().getStringPublicKey());
    }

    @Test
    public void invalidPinOrPhoneKeepsRegistrationDisabled() {
        // toRegistration waits through the splash, so this starts on the registration screen.
        AuthActivity activity = toRegistration();
        EditText pin = activity.findViewById(R.id.et_pin_code_input);
        // A two-digit PIN is too short: the button stays off and the PIN field gets the
        // GradientDrawable background it shows on error.
        fill(activity, "Ivan", "671112233", "12");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.btn_registration).isEnabled());
        assertTrue(pin.getBackground() instanceof GradientDrawable);

        // Here the PIN is valid but the local number "6711" is too short: the button stays off
        // while the PIN field's background is back to its StateListDrawable.
        fill(activity, "Ivan", "6711", "1234");
        assertFalse(activity.findViewById(R.id.btn_registration).isEnabled());
        assertTrue(pin.getBackground() instanceof StateListDrawable);

        // Name, a nine-digit local number and a four-digit PIN together are what enable the
        // button.
        fill(activity, "Ivan", "671112233", "1234");
        assertTrue(activity.findViewById(R.id.btn_registration).isEnabled());
    }

    @Test
    public void registerWithSmsCodeOpensMainWithBalance() throws Exception {
        // With the permission already granted, the gallery choice starts the picker directly
        // instead of a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        AuthActivity activity = toRegistration();
        // pickPhoto leaves Image_path set, so the later profile upload carries a photo.
        pickPhoto(activity);

        // A number the SMS gateway can't serve is refused and the screen stays.
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("PL");
        // A Polish number is refused by the SMS step with the "Cant send SMS" toast, and
        // registration stays shown.
        fill(activity, "Ivan Petrenko", "512345678", "1234");
        activity.findViewById(R.id.btn_registration).performClick();
        waitFor("refusal", () -> "Cant send SMS".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof RegistrationFragment);

        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("UA");
        // The same form under the UA code gives PHONE, which the server accepts.
        fill(activity, "Ivan Petrenko", "671112233", "1234");
        activity.findViewById(R.id.btn_registration).performClick();
        waitFor("SMS screen", () -> shown(activity) instanceof SMSRegistrationFragment);
        // The server keeps the last code it generated for each number, so the test reads the code
        // a user would get by SMS.
        String code = server.lastSmsCode(PHONE);

        // A wrong code is refused by the server ("Authentification").
        ((EditText) activity.findViewById(R.id.et_sms_reg_fragment_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The typed code always differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        activity.findViewById(R.id.btn_sms_reg_fragment).performClick();
        waitFor("wrong code toast", () -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // startedMain drains every started intent; null here means no MainActivity was launched
        // after the wrong code.
        assertNull(startedMain());

        ((EditText) activity.findViewById(R.id.et_sms_reg_fragment_code)).setText(code);
        activity.findViewById(R.id.btn_sms_reg_fragment).performClick();
        // Only the intent is checked: the SMS step leaves a started MainActivity intent, it
        // doesn't run the activity.
        Intent main = waitForMain();
        int balance = server.balance(PHONE);
        // The balance the server holds for PHONE must be the one saved on this device after
        // registration.
        assertEquals(balance, SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE"));
        assertEquals(PHONE, SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        // A non-empty BCRYPT_KEY shows the SMS step saved a key after the server's reply.
        assertFalse(SharedPreferencesHelper.getInstance().getStringValue("BCRYPT_KEY").isEmpty());

        // reg_profile reached the server with the name and the photo.
        waitFor("profile upload", () -> profile().has("PHOTO"));
        // The profile upload runs after MainActivity starts, so the waitFor above ends once the
        // photo arrived; the name is then checked on the same answer.
        assertEquals("Ivan Petrenko", profile().get("USERNAME").getAsString());
    }

    @Test
    public void registerWithoutAPhotoSendsTheProfileAndTheAdvertShows() {
        // Robolectric doesn't create the manifest's content providers, so PicassoProvider is set
        // up by hand before MainActivity starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AuthActivity activity = toRegistration();
        fill(activity, "Olena Kovalenko", "671112233", "1234");
        activity.findViewById(R.id.btn_registration).performClick();
        waitFor("SMS screen", () -> shown(activity) instanceof SMSRegistrationFragment);
        ((EditText) activity.findViewById(R.id.et_sms_reg_fragment_code)).setText(server.lastSmsCode(PHONE));
        activity.findViewById(R.id.btn_sms_reg_fragment).performClick();
        // The intent the SMS step left is turned into a real MainActivity, kept in mains so
        // tearDown destroys it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, waitForMain()).setup();
        mains.add(controller);
        MainActivity main = controller.get();

        // Each check calls profile(), a full request to the server, until the uploaded name is
        // there.
        waitFor("profile on the server", () -> "Olena Kovalenko".equals(profile().get("USERNAME").getAsString()));
        Fragment partners = main.getSupportFragmentManager().findFragmentByTag(PartnersListFragment.class.getName());
        // The advert is shown as a child fragment of the partners list page once that page has
        // loaded.
        waitFor("advert", () -> !partners.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(partners.getChildFragmentManager().getFragments().get(0) instanceof DialogAdvertising);
    }

    @Test
    public void splashRecreatedOfflineEndsOnRegistration() {
        // A null active network makes the device look offline to the app.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        waitFor("splash", () -> shown(controller.get()) instanceof StartFragment);
        // Recreating while the splash waits must still end on registration, even with no network
        // for the start-up requests.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor("registration", () -> shown(controller.get()) instanceof RegistrationFragment);
    }

    @Test
    public void registrationKeepsItsScreenOnAFailedRequestOrPicture() throws Exception {
        // Both permissions granted so each avatar dialog button starts its picker directly.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        AuthActivity activity = toRegistration();
        // Leaves a gallery result with no file path and a camera that can't start, both of which
        // must leave this screen in place.
        failedPictures(activity, R.id.iv_logo_person_registration);

        // Without the server no SMS is sent, so the SMS step is not opened.
        ApiModule.setUrl("http://127.0.0.1:1/");
        // The address has no server, so the SMS request fails with a connection error toast and
        // the SMS step never opens.
        fill(activity, "Ivan", "671112233", "1234");
        activity.findViewById(R.id.btn_registration).performClick();
        waitFor("connection error", () -> "Ошибка соединения".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof RegistrationFragment);
    }

    @Test
    public void backFromSmsScreenKeepsNamePhoneAndPin() {
        AuthActivity activity = toRegistration();
        fill(activity, "Ivan", "671112233", "4321");
        activity.findViewById(R.id.btn_registration).performClick();
        waitFor("SMS screen", () -> shown(activity) instanceof SMSRegistrationFragment);

        // Back from the SMS step returns to the registration fragment with what was typed.
        activity.onBackPressed();
        waitFor("registration", () -> shown(activity) instanceof RegistrationFragment);
        assertEquals("Ivan", text(activity, R.id.et_name_registration));
        assertEquals("4321", text(activity, R.id.et_pin_code_input));
        // The picker gives back the full number from the country and the local digits, which is
        // PHONE.
        assertEquals(PHONE, ((CountryCodePicker) activity.findViewById(R.id.ccp)).getFullNumber());
        View forward = activity.findViewById(R.id.ic_forward);
        // After coming back, the forward arrow is shown and reopens the SMS step from the same
        // form.
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        waitFor("SMS screen again", () -> shown(activity) instanceof SMSRegistrationFragment);
    }

    @Test
    public void loginWithPinOpensMainWithPushExtras() {
        // Leaves a registered user with a key pair under PIN 1234 and the stored phone, so start
        // opens login.
        registerOnServer("1234");
        // Extras a notification would carry; login must hand them on to MainActivity.
        Intent push = new Intent(app, AuthActivity.class).putExtra("PUSH_TYPE", "PUSH_TYPE_TASK").putExtra("TASK_ID", "77");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, push).setup().get();
        waitFor("login", () -> shown(activity) instanceof LoginFragment);

        // A wrong PIN does not open the key: the field is cleared and nothing is sent.
        ((EditText) activity.findViewById(R.id.et_pin_code_login)).setText("9999");
        // A PIN that doesn't open the key clears the field and shows the "PIN code" toast, with no
        // request sent.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("", text(activity, R.id.et_pin_code_login));
        assertEquals("PIN code", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_pin_code_login)).setText("1234");
        activity.findViewById(R.id.btn_login).performClick();
        Intent main = waitForMain();
        // The push extras are copied onto the MainActivity intent unchanged.
        assertEquals("PUSH_TYPE_TASK", main.getStringExtra("PUSH_TYPE"));
        assertEquals("77", main.getStringExtra("TASK_ID"));
        // Login refreshes the stored balance from the server.
        assertEquals(server.balance(PHONE), SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE"));
        assertFalse(SharedPreferencesHelper.getInstance().getStringValue("BCRYPT_KEY").isEmpty());
    }

    @Test
    public void loginSignedWithAnotherKeyIsRefusedByTheServer() {
        registerOnServer("1234");
        // A new key under the same PIN: the server still holds the old public key.
        KeyStoreHelper.getInstance().initialize(app, "1234");
        KeyStoreHelper.getInstance().generateKeys();
        // Closing the key again means login has to open it from the PIN as a user would.
        KeyStoreHelper.getInstance().initialize(app, "");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor("login", () -> shown(activity) instanceof LoginFragment);

        ((EditText) activity.findViewById(R.id.et_pin_code_login)).setText("1234");
        activity.findViewById(R.id.btn_login).performClick();
        // The signature from the new key fails on the server, shown as this toast, and
        // MainActivity is not started.
        waitFor("refusal", () -> "The server could not verify you".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedMain());
    }

    @Test
    public void userAlreadyInTappingPushGoesToMainWithItsExtras() {
        registerOnServer("1234");
        // As after a login earlier in this process.
        KeyStoreHelper.getInstance().initialize(app, "1234");
        Intent push = new Intent(app, AuthActivity.class).putExtra("PUSH_TYPE", "PUSH_TYPE_TASK").putExtra("TASK_ID", "78");
        // Only the push intent is given; AuthActivity goes straight on to MainActivity with the
        // task id.
        Robolectric.buildActivity(AuthActivity.class, push).setup();
        Intent main = waitForMain();
        assertEquals("78", main.getStringExtra("TASK_ID"));
    }

    @Test
    public void profileEditedFromTheDrawerReachesTheServerAndTheHeader() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        // A real PNG as the stored picture, so saving the profile has a file to upload and the
        // server's profile gets PHOTO.
        SharedPreferencesHelper.getInstance().putStringValue("Image_path", "file://" + photo().getPath());
        MainActivity main = loggedInMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction acts as tapping the drawer item, which opens the profile page.
        drawer.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes from User_mame, which registerOnServer saved.
        assertEquals("Ivan", text(main, R.id.et_name_input_redact));

        ((EditText) main.findViewById(R.id.et_name_input_redact)).setText("Petro Ivanenko");
        ((EditText) main.findViewById(R.id.et_email_input_redact)).setText("petro@example.com");
        main.findViewById(R.id.btn_redact_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast and the drawer header change right after the save, before the server is
        // reached.
        assertEquals("Data saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Petro Ivanenko", ((TextView) drawer.getHeaderView(0).findViewById(R.id.main_menu_username)).getText().toString());
        // The upload runs in the background, so the server's profile is polled until both the
        // photo and the new name are there.
        waitFor("profile on the server", () -> profile().has("PHOTO") && profile().get("USERNAME").getAsString().equals("Petro Ivanenko"));
        assertEquals("petro@example.com", profile().get("EMAIL").getAsString());
    }

    @Test
    public void profileTellsAFailedUploadAndKeepsItsScreenOnAFailedPicture() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = loggedInMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The same failing pictures as on the registration screen, this time from the profile
        // page's photo row.
        failedPictures(main, R.id.ll_frag_redact_photo);

        // Only the upload goes to an address with no server; the screens after it reach the server.
        ApiModule.setUrl("http://127.0.0.1:1/");
        main.findViewById(R.id.btn_redact_save).performClick();
        ApiModule.setUrl(server.baseUrl());
        // The expected toast is the app's own dictionary word for connection_error, so it matches
        // whatever language was loaded.
        String error = GreenDaoHelper.getLngString(main, "connection_error");
        waitFor("connection error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recreatedProfileScreensKeepTheNewPictureAndTheUser() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        // The controller is kept, not just the activity, so the test can recreate MainActivity.
        ActivityController<MainActivity> controller = loggedIn();
        // The advert is closed first: it can't be made again from saved state.
        Fragment partners = controller.get().getSupportFragmentManager().findFragmentByTag(PartnersListFragment.class.getName());
        // The advert is a child fragment of the partners page that appears after its data loads.
        waitFor("advert", () -> !partners.getChildFragmentManager().getFragments().isEmpty());
        ((DialogAdvertising) partners.getChildFragmentManager().getFragments().get(0)).dismiss();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // BUTTON_NEGATIVE is the camera choice; the intent started carries the output URI under
        // MediaStore.EXTRA_OUTPUT.
        IntentForResult shot = choose(controller.get(), R.id.ll_frag_redact_photo, AlertDialog.BUTTON_NEGATIVE);
        // The camera's result is delivered to the recreated activity, so the chosen output URI
        // must outlive recreation.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        // Image_path must hold the very URI handed to the camera, as a string.
        assertEquals(shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).toString(),
                SharedPreferencesHelper.getInstance().getStringValue("Image_path"));

        // Opens another user's profile page for PHONE; recreation must keep which user is shown.
        controller.get().transactionToUserProfileFragment("", PHONE);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // The phone is shown with a leading "+", e.g. "+380671112233".
        waitFor("user profile", () -> ("+" + PHONE).equals(text(controller.get(), R.id.iv_user_phone)));
    }

    @Test
    public void settingsAreStoredAndShownAgainWhenReopened() throws Exception {
        MainActivity main = loggedInMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_app_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the settings fragment is the visible one and returns it.
        ApplicationSettingsFragment settings = settingsShown(main);
        SwitchPreferenceCompat mine = settings.findPreference("show_completed_switch");
        assertTrue(mine.isChecked());
        // The switch starts on; turning it off stores Show_my_tasks as "no".
        mine.performClick();
        ((SwitchPreferenceCompat) settings.findPreference("MINI_VIEW")).performClick();
        // The list's value "12" is stored as the int 12 under Serial_length.
        choose(settings.findPreference("ser_num_list"), "12");
        // The check-in list's value "1" is stored as the name "NFC", not as the value.
        choose(settings.findPreference("Check_in_method"), "1");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        assertEquals("no", prefs.getStringValue("Show_my_tasks"));
        assertTrue(prefs.getBool("MINI_VIEW"));
        assertEquals(12, prefs.getIntValue("Serial_length"));
        assertEquals("NFC", prefs.getStringValue("Check_in_method"));

        // Going home and back builds a new settings fragment, so the values shown must come from
        // storage.
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.getMenu().performIdentifierAction(R.id.nav_app_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ApplicationSettingsFragment again = settingsShown(main);
        assertTrue(again != settings);
        // Each preference shows what was stored: switch off, mini view on, and the lists'
        // summaries "12" and "NFC".
        assertFalse(((SwitchPreferenceCompat) again.findPreference("show_completed_switch")).isChecked());
        assertTrue(((SwitchPreferenceCompat) again.findPreference("MINI_VIEW")).isChecked());
        assertEquals("12", again.findPreference("ser_num_list").getSummary().toString());
        assertEquals("NFC", again.findPreference("Check_in_method").getSummary().toString());
        // Reopening doesn't overwrite the stored values.
        assertEquals("no", prefs.getStringValue("Show_my_tasks"));
        assertEquals("NFC", prefs.getStringValue("Check_in_method"));
    }

    @Test
    public void losingTheNetworkShowsTheOfflineBarAndGettingItBackHidesIt() throws Exception {
        MainActivity main = loggedInMain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept to be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        String offline = app.getString(R.string.the_internet_connection_appears_to_be_offline);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The receiver reads the connectivity broadcast, so both the shadow state and the
        // broadcast are set.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is found by its text anywhere under the window's decor view, where the top
        // snackbar is laid out.
        View bar = findText(main.getWindow().getDecorView(), offline);
        assertTrue(bar != null && bar.isShown());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Two seconds of looper time let the bar's hide animation finish, after which isShown is
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isShown());
    }

    // ---- helpers ----

    private MainActivity loggedInMain() {
        // The activity of a logged-in MainActivity; its controller is kept in mains.
        return loggedIn().get();
    }

    /** Logs in through the login screen and starts MainActivity with the intent the login gives. */
    private ActivityController<MainActivity> loggedIn() {
        // Robolectric doesn't create manifest providers, so PicassoProvider is set up before
        // MainActivity starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        registerOnServer("1234");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor("login", () -> shown(auth) instanceof LoginFragment);
        ((EditText) auth.findViewById(R.id.et_pin_code_login)).setText("1234");
        auth.findViewById(R.id.btn_login).performClick();
        // The login leaves only an intent; MainActivity is built and run from it here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForMain()).setup();
        mains.add(main);
        // Lets the screens MainActivity posts at start be shown before the test uses them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ApplicationSettingsFragment settingsShown(MainActivity main) {
        // Settings fragments are added under their class name as tag.
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag(ApplicationSettingsFragment.class.getName());
        assertTrue(settings.isVisible());
        return (ApplicationSettingsFragment) settings;
    }

    /** As ListPreferenceDialogFragmentCompat does when an entry is picked. */
    private static void choose(ListPreference preference, String value) {
        // The value is set only if the listener accepts it, so a listener that refuses leaves the
        // preference unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static View findText(View view, String text) {
        // contentEquals compares the view's CharSequence, which can be styled text, with the plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first matching view wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same cache file is written on every call, so several calls give the same path.
     */
    private File photo() throws Exception {
        File photo = new File(app.getCacheDir(), "me.png");
        // An 8 by 8 RGB image written with the desktop JVM's ImageIO, which the Robolectric test
        // runs on.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        return photo;
    }

    private AuthActivity toRegistration() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor("splash", () -> shown(activity) instanceof StartFragment);
        // The splash waits before moving on; three seconds of looper time get past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shown(activity) instanceof RegistrationFragment);
        return activity;
    }

    private static void fill(Activity activity, String name, String number, String pin) {
        ((EditText) activity.findViewById(R.id.et_name_registration)).setText(name);
        ((EditText) activity.findViewById(R.id.et_phone_input)).setText(number);
        ((EditText) activity.findViewById(R.id.et_pin_code_input)).setText(pin);
        // Lets the fields' text watchers run, which switch the button and the PIN background.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the avatar, picks the gallery and returns a picture file as the gallery would. */
    private void pickPhoto(AuthActivity activity) throws Exception {
        File photo = photo();
        // BUTTON_POSITIVE is the gallery choice; its started intent is the chooser the result
        // answers.
        Intent chooser = choose(activity, R.id.iv_logo_person_registration, AlertDialog.BUTTON_POSITIVE).intent;
        // The result names the picture by a file URI, from which the app saves Image_path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + photo.getPath(), SharedPreferencesHelper.getInstance().getStringValue("Image_path"));
    }

    /** Taps the avatar and a button of its dialog (gallery or camera); the picker started, or null. */
    private static IntentForResult choose(Activity activity, int avatar, int button) {
        // Drains earlier starts so the intent returned below comes from this tap.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // earlier starts aside
        }
        activity.findViewById(avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started;
        // Permission requests are skipped; null is returned when nothing else was started, as when
        // the camera can't start.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
            // permission requests aside
        }
        return started;
    }

    /** A picked picture whose provider gives no file path column. */
    private static Uri withoutPath() {
        Uri uri = Uri.parse("content://com.example.photos/7");
        // The shadow content resolver returns this cursor for the URI, so the app's query finds no
        // path column.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                // -1 for every column means no file path column exists.
                return -1;
            }

            @Override
            public boolean moveToFirst() {
                // Reports a row so the app goes on to look up the column.
                return true;
            }

            @Override
            public void close() {
            }
        });
        return uri;
    }

    /** The camera's photo folder can't be made: its name links to a path under a plain file. */
    private void noPhotoFolder() throws Exception {
        File blocker = new File(app.getCacheDir(), "blocker");
        // Fails if the file already exists in this test's cache folder.
        assertTrue(blocker.createNewFile());
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        // The app's photo folder under DCIM becomes a link to a path under a plain file, so the
        // folder can't be created.
        Files.createSymbolicLink(new File(dcim, app.getString(R.string.dcimDir)).toPath(), new File(blocker, "x").toPath());
    }

    /** Through the avatar: a gallery picture with no file path, then the camera with no photo folder, which starts nothing. */
    private void failedPictures(Activity activity, int avatar) throws Exception {
        IntentForResult gallery = choose(activity, avatar, AlertDialog.BUTTON_POSITIVE);
        // A content URI whose cursor has no path column, so the gallery pick gives no file.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(withoutPath()));
        noPhotoFolder();
        // With no photo folder the camera choice starts nothing but permission requests, so choose
        // gives null.
        assertNull(choose(activity, avatar, AlertDialog.BUTTON_NEGATIVE));
    }

    /** Registers PHONE on the server with a new key under the PIN, the way the SMS step does. */
    private void registerOnServer(String pin) {
        // Model sends to ApiModule's address, which an earlier test may have moved.
        ApiModule.setUrl(server.baseUrl());
        Model model = new Model();
        // The first request asks the server to send an SMS code to PHONE; the server answers "OK".
        assertEquals("OK", model.sendFirstRequest(new RequestFirstRegistrationPojo("reg_req_1", PHONE)).toBlocking().first().body());
        KeyStoreHelper keys = KeyStoreHelper.getInstance();
        // The key store is opened under the PIN, then a new pair is made in it.
        keys.initialize(app, pin);
        keys.generateKeys();
        // Sends the name, an empty field, the public key and the signed hash of "reg_req_2" plus
        // PHONE with the SMS code just sent.
        JsonObject reply = model.sendUserRegistrationRequest(new RequestSecondRegistrationPojo("reg_req_2", PHONE, "Ivan", "",
                keys.getStringPublicKey(), keys.getEncryptedMd5string("reg_req_2" + PHONE, server.lastSmsCode(PHONE))))
                .toBlocking().first().body().getAsJsonObject();
        assertEquals("OK", reply.get("STATUS").getAsString());
        // What the SMS step saves.
        SharedPreferencesHelper.getInstance().putStringValue("Phone_Number", PHONE);
        SharedPreferencesHelper.getInstance().putStringValue("User_mame", "Ivan");
        // The empty PIN closes the key, so the login screen has to open it again.
        keys.initialize(app, "");
    }

    /** The server's view_profile answer, signed with the device key. */
    private static JsonObject profile() {
        RequestPartnersPojo request = new RequestPartnersPojo("res_user_profile", PHONE, null);
        // The request is signed before sending, as the server checks the signature.
        RequestSignatureManager.sign(request);
        // toBlocking waits on the test thread for the server's answer, so this can be polled in
        // waitFor.
        return new Model().sendUserProfileRequest(request).toBlocking().first().body().getAsJsonObject();
    }

    private static Fragment shown(AuthActivity activity) {
        // The fragment in AuthActivity's container is the screen shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next started MainActivity intent, skipping permission requests and choosers; or null. */
    private Intent startedMain() {
        Intent intent;
        // Each call takes the next intent off the list, so intents passed over here are gone for
        // later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent waitForMain() {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        waitFor("MainActivity", () -> (started[0] = startedMain()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds; replies arrive from Rx threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 20 second deadline, after which the test fails with the last toast to show what the
        // app said.
        long end = System.currentTimeMillis() + 20000;
        // Runs already-posted work first, so a condition met by it passes without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // Gives Rx threads time to post their replies before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
