/*
 * Supplies four fixed pages to a ViewPager: a web view, transactions, partners and messenger, in
 * that order. Each fragment is created once together with the adapter, and getItem hands back the
 * same instance every time.
 */
package com.galrotix.epicentrk.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrotix.epicentrk.view.fragment.WebViewFragment;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.view.fragment.partnerListContainer.PartnerListContainer;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.TransactionsFragment;

public class ViewPagerAdapterMain extends FragmentStatePagerAdapter {
    Fragment transactions = TransactionsFragment.newInstance();
    Fragment partners = PartnerListContainer.newInstance();
    /**
     * Created in the constructor because it needs the task id.
     */
    Fragment messenger = null;
    Fragment webFragment = WebViewFragment.newInstance();

    public ViewPagerAdapterMain(FragmentManager fm, String taskId) {
        super(fm);
        messenger = MessengerFragment.newInstance(taskId);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return webFragment;
            }
            case 1: {
                return transactions;
            }

            case 2: {
                return partners;
            }
            case 3: {
                return messenger;
            }
        }
        // Positions outside 0 to 3 give null; getCount keeps the pager within that range.
        return null;
    }


    @Override
    public int getCount() {
        // Must match the number of cases in getItem.
        return 4;
    }
}
