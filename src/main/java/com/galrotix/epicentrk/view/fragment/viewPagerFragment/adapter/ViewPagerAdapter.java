/*
 * Serves the partner card's pages from a fragment list the caller supplies, one page per list
 * entry in list order, and titles each tab by the class of its page. Titles are looked up by key
 * through GreenDaoHelper.getLngString with the adapter's context.
 */
package com.galrotix.epicentrk.view.fragment.viewPagerFragment.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.BarCodeFragment;
import com.galrotix.epicentrk.view.fragment.mapViewFragment.MapFragment;

import java.util.ArrayList;

/**
 * Pages of the partner card (ViewPagerFragment): a replenish page, maybe a barcode page, and the
 * map. Tab titles come from the dictionary by page kind.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private ArrayList<Fragment> mFragments;

    public ViewPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    /**
     * Replacing the list does not update the pager by itself; getCount and getItem read the new
     * list only after the pager is told its data changed.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any page that is neither a barcode nor a map page gets the replenish title. For example,
        // position 0 holding a replenish fragment yields the tab_replenish string.
        Fragment fragment = mFragments.get(position);
        if (fragment instanceof BarCodeFragment) {
            return GreenDaoHelper.getLngString(mContext, "tab_barcode");
        } else if (fragment instanceof MapFragment) {
            return GreenDaoHelper.getLngString(mContext, "tab_map");
        }
        return GreenDaoHelper.getLngString(mContext, "tab_replenish");
    }
}
