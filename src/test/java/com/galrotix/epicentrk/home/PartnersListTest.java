/*
 * Drives the partners page of MainActivity under Robolectric, with a new LoggedIn session made in
 * setUp and closed in tearDown for each test. Each test starts MainActivity through app.startMain,
 * and the list helper then finds the PartnersListFragment by its class-name tag and waits for five
 * partners before anything is touched. The tests cover the layout switch and search, how the
 * stored DB_VERSION decides whether map points are replaced, the advertising dialog and its
 * partner link, the support links, and a refresh whose reply arrives after the activity is gone.
 * The four tests that do not look at the advert first store 0 as ADVERTIZEMENT_ID in
 * SharedPreferencesHelper.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.AppDictionary;
import com.galrotix.epicentrk.repository.data.DaoPartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.ViewPagerFragment;
import com.galrotix.epicentrk.widget.DialogAdvertising;
import com.galrotix.epicentrk.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The partners page of the main screen (issue 7 items 1, 2 and 8). */
@RunWith(RobolectricTestRunner.class)
public class PartnersListTest {
    /**
     * Session for one test: it gives the tests their server, context, model and started
     * activities, and it must be closed in tearDown.
     */
    private LoggedIn app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns the page's fragment only once its adapter holds exactly 5 partners, so later counts
     * such as the single search match start from the full list. Tests call it again after back or
     * recreate to get the new fragment instance.
     */
    private PartnersListFragment list(MainActivity activity) throws Exception {
        PartnersListFragment list = (PartnersListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PartnersListFragment.class.getName());
        RecyclerView partners = list.getView().findViewById(R.id.rv_frag_partners);
        // The null check comes first so the wait does not throw while the adapter is not yet
        // attached.
        LoggedIn.await(() -> partners.getAdapter() != null && partners.getAdapter().getItemCount() == 5);
        return list;
    }

    @Test
    public void switchesLayoutSearchesAndRefreshesBalanceAndMapPoints() throws Exception {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.putIntValue("ADVERTIZEMENT_ID", 0);
        MainActivity activity = app.startMain().get();
        PartnersListFragment list = list(activity);
        RecyclerView partners = list.getView().findViewById(R.id.rv_frag_partners);
        // Nothing stored opens the grid; the list switcher keeps the choice in LAYOUT_TYPE.
        assertTrue(partners.getLayoutManager() instanceof GridLayoutManager);
        // One click is enough to leave the grid: the switcher toggles the layout and stores the
        // new choice at once.
        list.getView().findViewById(R.id.is_rec_view_switcher).performClick();
        assertFalse(partners.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, prefs.getIntValue("LAYOUT_TYPE"));

        ((EditText) list.getView().findViewById(R.id.et_fragment_partners_search)).setText("fISH");
        // Setting the text alone runs the filter, with no extra call: "fISH" leaves one of the
        // five partners.
        assertEquals(1, partners.getAdapter().getItemCount());

        // The list load brought the map points: all of the server's version 3, stored per partner.
        LoggedIn.await(() -> prefs.getIntValue("DB_VERSION") == 3);
        // Partner "4" has the 3 points of the server's set once DB_VERSION reads 3.
        assertEquals(3, GreenDaoHelper.getListMapPartners("4").size());

        // Zeroing the stored balance first makes the wait below prove that the refresh wrote it
        // again, not that the login value was simply left in place.
        prefs.putIntValue("TOTAL_BALANCE", 0);
        list.onRefresh();
        TextView balance = activity.findViewById(R.id.tv_total_balance_toolbar);
        // The toolbar shows whole units of a value kept in hundredths: 100000 / 100 gives "1000".
        LoggedIn.await(() -> prefs.getIntValue("TOTAL_BALANCE") == 100000);
        assertEquals("1000", balance.getText().toString());
    }

    @Test
    public void mapPointsAreReplacedOnlyByANewerVersion() throws Exception {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.putIntValue("ADVERTIZEMENT_ID", 0);
        // Version 3 is already stored and one point (key 1, partner "4") is put in by hand. The
        // server's version 3 is not newer, so the load must leave that single row.
        prefs.putIntValue("DB_VERSION", 3);
        App.getDaoSession().getDaoPartnerPojoDao().insertOrReplace(new DaoPartnerPojo(1L, "4", 1.0, 2.0));
        MainActivity activity = app.startMain().get();
        list(activity);
        // When nothing is replaced there is no change to wait for, so the test sleeps and then
        // idles to give a wrong replacement time to happen before it counts.
        Thread.sleep(500);
        LoggedIn.idle();
        assertEquals(1, GreenDaoHelper.getListMapPartners("4").size());

        // Version 2 stored: the server's version 3 wipes the table and adds its full set.
        prefs.putIntValue("DB_VERSION", 2);
        // onRefresh asks for the map points again; list() is called first so the refresh runs on a
        // fully loaded page.
        list(activity).onRefresh();
        LoggedIn.await(() -> prefs.getIntValue("DB_VERSION") == 3);
        assertEquals(3, GreenDaoHelper.getListMapPartners("4").size());
        // The hand-made row with key 1 is gone, so a newer version clears the table instead of
        // merging into it.
        assertTrue(App.getDaoSession().getDaoPartnerPojoDao().load(1L) == null);
    }

    @Test
    public void advertShowsOnceAndOpensItsPartner() throws Exception {
        // Unlike the other tests, ADVERTIZEMENT_ID is not reset here, so the list asks for and
        // shows its advert dialog.
        MainActivity activity = app.startMain().get();
        PartnersListFragment list = list(activity);
        // The dialog is added as a child fragment of the list, so the wait watches the list's
        // child fragment manager and not the activity's.
        LoggedIn.await(() -> !list.getChildFragmentManager().getFragments().isEmpty());
        DialogAdvertising dialog = (DialogAdvertising) list.getChildFragmentManager().getFragments().get(0);
        // The seen flag is already "yes" while the dialog is up; the check after going back
        // depends on it.
        assertEquals("yes", SharedPreferencesHelper.getInstance().getStringValue("IS_AVDERT_WAS_SEEN"));
        ImageView banner = dialog.getView().findViewById(R.id.advertImage);
        // The banner picture comes in after the dialog appears, so the tap waits until the image
        // has a drawable.
        LoggedIn.await(() -> banner.getDrawable() != null);

        // Advert 7 is of type 1 for partner 4: a tap opens that partner's card.
        dialog.getView().findViewById(R.id.advertImage).performClick();
        LoggedIn.idle();
        // The partner card opens as a ViewPagerFragment in the main container, and the partner
        // travels as the parcelable argument "param1".
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
        assertTrue(shown instanceof ViewPagerFragment);
        assertEquals("4", ((com.galrotix.epicentrk.repository.data.ResponsePartnerPojo)
                shown.getArguments().getParcelable("param1")).getPartnerId());

        // Back on the card returns to the list, which asks for the advert again but shows none.
        activity.onBackPressed();
        LoggedIn.idle();
        PartnersListFragment again = list(activity);
        // The list must be visible again after back, not merely still present in the fragment
        // manager.
        assertTrue(again.isVisible());
        // Sleeping and then idling gives a second advert request time to answer before the test
        // checks that no dialog came up.
        Thread.sleep(500);
        LoggedIn.idle();
        // Both an empty child manager and a dialog fragment that is no longer added count as no
        // advert shown.
        assertTrue(again.getChildFragmentManager().getFragments().isEmpty() || !again.getChildFragmentManager().getFragments().get(0).isAdded());
    }

    @Test
    public void advertComesBackWhenTheScreenIsTurned() throws Exception {
        ActivityController<MainActivity> controller = app.startMain();
        PartnersListFragment list = list(controller.get());
        LoggedIn.await(() -> !list.getChildFragmentManager().getFragments().isEmpty());
        // recreate rebuilds the activity and its fragments as a screen turn would, so the dialog
        // found afterwards is a restored instance that must still know its partner.
        controller.recreate();
        LoggedIn.idle();
        // The fragment from before the recreate is gone, so the new one is looked up and awaited
        // again.
        PartnersListFragment again = list(controller.get());
        DialogAdvertising dialog = (DialogAdvertising) again.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.advertImage).performClick();
        LoggedIn.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main_container) instanceof ViewPagerFragment);
    }

    @Test
    public void supportLinksOpenTheirAppsAndHideWithoutText() throws Exception {
        SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", 0);
        // Any viber_help entry already in the dictionary is deleted before the text "null" is
        // inserted, so a single value exists. That value counts as no text, and the card is
        // hidden.
        App.getDaoSession().getAppDictionaryDao().queryBuilder().where(
                com.galrotix.epicentrk.repository.data.AppDictionaryDao.Properties.Key.eq("viber_help"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        App.getDaoSession().getAppDictionaryDao().insert(new AppDictionary("viber_help", "null"));
        MainActivity activity = app.startMain().get();
        View page = list(activity).getView();

        assertEquals(View.GONE, page.findViewById(R.id.cv_viber_bot).getVisibility());
        page.findViewById(R.id.ib_hotline).performClick();
        // getNextStartedActivity hands back the started intents one by one in start order, so each
        // click is checked right after it.
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        // The bot link carries the logged-in phone number as its start parameter.
        assertEquals("https://t.me/epicentrk_support_bot?start=" + LoggedIn.PHONE, telegram.getData().toString());
        page.findViewById(R.id.cv_call_hotline).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // getSchemeSpecificPart drops the "tel:" scheme, which leaves the number alone for the
        // comparison.
        assertEquals("+380800300500", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void viberLinkWithoutViberWarnsAndARefreshOutlivedByTheAppIsDropped() throws Exception {
        SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", 0);
        ActivityController<MainActivity> controller = app.startMain();
        MainActivity activity = controller.get();
        PartnersListFragment list = list(activity);
        // With checkActivities(true), Robolectric makes startActivity throw when no installed app
        // handles the intent, as on a phone without that messenger. The page has to catch this and
        // show the default warning in a snackbar.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.getView().findViewById(R.id.cv_viber_bot).performClick();
        LoggedIn.idle();
        // snackbar_text is the Material snackbar's own text view, reached through the window's
        // decor view.
        TextView warning = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.default_warning_message), warning.getText().toString());

        // Closed while the pulled balance is on its way: its reply no longer reaches the screen.
        list.onRefresh();
        // Pause, stop and destroy run in lifecycle order while the pulled balance request is still
        // out.
        controller.pause().stop().destroy();
        // After 1500 ms of idling, during which the late reply arrives, idleCatching must return
        // an empty list.
        assertEquals(Collections.emptyList(), LoggedIn.idleCatching(1500));
    }
}
