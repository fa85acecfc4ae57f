package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnerListContainer.PartnerListContainer;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.google.android.material.tabs.TabLayout;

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
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof PartnerListContainer);
        // The login stored the server's balance of 100000 hundredths: six digits show the whole part.
        assertEquals("1000", ((TextView) activity.findViewById(R.id.tv_total_balance_toolbar)).getText().toString());

        PartnersListFragment list = (PartnersListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PartnersListFragment.class.getName());
        RecyclerView partners = list.getView().findViewById(R.id.rv_frag_partners);
        LoggedIn.await(() -> partners.getAdapter() != null && partners.getAdapter().getItemCount() == 5);
    }
}
