/*
 * Checks MainActivity in the logged-in state LoggedIn leaves: its four-page pager and tabs, the
 * balance in the toolbar, page moves from the drawer with back handling, and where the warning bar
 * sits. Each test builds a fresh LoggedIn, starts the activity through startMain, and close()
 * destroys it afterwards.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnerListContainer.PartnerListContainer;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.galrotix.epicentrk.repository.api.ApiModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LoggedIn app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void opensOnThePartnersPageWithFourTabsAndTheBalance() throws Exception {
        MainActivity activity = app.startMain().get();

        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        // Page 2 is the partners page the activity opens on.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof PartnerListContainer);
        // The login stored the server's balance of 100000 hundredths: six digits show the whole part.
        assertEquals("1000", ((TextView) activity.findViewById(R.id.tv_total_balance_toolbar)).getText().toString());

        // The list is found by its class name as tag; its rows arrive from the server on another
        // thread, so the count of five is awaited.
        PartnersListFragment list = (PartnersListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PartnersListFragment.class.getName());
        RecyclerView partners = list.getView().findViewById(R.id.rv_frag_partners);
        LoggedIn.await(() -> partners.getAdapter() != null && partners.getAdapter().getItemCount() == 5);
    }

    @Test
    public void drawerMovesBetweenPagesAndBackReturnsToPartners() throws Exception {
        MainActivity activity = app.startMain().get();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Головне", drawer.getMenu().findItem(R.id.menu_title_main).getTitle().toString());

        // The drawer item is passed straight to the selection handler; nav_pays moves the pager to
        // page 1 and back returns it to page 2.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_pays));
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(2, pager.getCurrentItem());

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_rules));
        // getNextStartedActivity takes the intent the rules item started; its data is the
        // ApiModule URL plus the terms path with company id 1 and the test phone.
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApiModule.getUrl() + "/terms?company_id=1&phone=" + LoggedIn.PHONE, rules.getDataString());

        // Back on the partner list itself leaves the app.
        activity.onBackPressed();
        LoggedIn.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void warningBarShowsAtTheTopOfTheWindow() throws Exception {
        MainActivity activity = app.startMain().get();
        // A null message shows the default warning text.
        activity.showWarning(null);
        LoggedIn.idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.default_warning_message), text.getText().toString());
        // The snackbar text sits two levels below the bar view whose layout params carry the
        // gravity.
        View bar = (View) text.getParent().getParent();
        // Masking keeps only the vertical part, so a horizontal gravity set alongside does not
        // affect the check.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
    }
}
