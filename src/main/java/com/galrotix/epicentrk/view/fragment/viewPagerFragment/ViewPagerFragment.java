/*
 * Shows one partner's detail screen. It colours the header and tab strip with the partner's colour
 * and shows a bundled or downloaded logo. A pager holds pages chosen from the partner's flags: a
 * replenish page (mobile or card), an optional barcode page, then a map page. The partner arrives
 * as a parcelable argument. Replenish pages are given this fragment, whose gotoBarCode can add the
 * barcode page later or switch to it. Back navigation returns to a new partners list.
 */
package com.galrotix.epicentrk.view.fragment.viewPagerFragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.FontTabLayout;
import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.tools.UserIdChecker;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.BarCodeFragment;
import com.galrotix.epicentrk.view.fragment.mapViewFragment.MapFragment;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.replenishCardFragment.ReplenishCardFragment;
import com.galrotix.epicentrk.view.fragment.replenishMobileCardFragment.ReplenishMobileCardFragment;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.adapter.ViewPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerFragment extends Fragment implements IViewPagerFragment {

    /**
     * Argument key for the partner parcelable; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARTNER = "param1";

    /**
     * onCreateView dereferences this without a null check, so the fragment needs arguments set
     * through newInstance.
     */
    private ResponsePartnerPojo mPojo;

    private ImageView mIvLogo;
    private ImageView mIvMock;

    private FontTabLayout mTabLayout;
    private ViewPagerAdapter adapter;
    /**
     * Stays null until a barcode page is built, either in onCreateView or in gotoBarCode.
     */
    private BarCodeFragment barCodeFragment;
    private ViewPager mViewPager;
    private FragmentManager fragmentManager;
    /**
     * Page order for the pager; the same list is passed to the adapter and extended by
     * gotoBarCode.
     */
    private ArrayList<Fragment> mFrags;
    private LinearLayout mLlHeader;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ViewPagerFragment() {
    }

    public static ViewPagerFragment newInstance(ResponsePartnerPojo pojo) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARTNER, pojo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPojo = getArguments().getParcelable(ARG_PARTNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);

        mViewPager = view.findViewById(R.id.vp);

        mTabLayout = view.findViewById(R.id.tb);

        mIvLogo = view.findViewById(R.id.iv_logo);

        mLlHeader = view.findViewById(R.id.ll_header_fragment_view_pager);

        mIvMock = view.findViewById(R.id.mock_image);

        // Color.parseColor throws IllegalArgumentException for an unparseable string, so a
        // malformed partner colour fails view creation.
        mLlHeader.setBackgroundColor(Color.parseColor(mPojo.getDiscColor()));

        mTabLayout.setBackgroundColor(Color.parseColor(mPojo.getDiscColor()));

        // Linking the tabs before the adapter is set is allowed; tab titles follow the adapter
        // once it is attached.
        mTabLayout.setupWithViewPager(mViewPager);


        // Partner ids the checker recognises use a bundled drawable, and every other partner's
        // large logo is fetched by Picasso.
        if (UserIdChecker.checkId(mPojo.getPartnerId())) {
            mIvLogo.setImageResource(UserIdChecker.getVewPagerFragLogoOutOfDrawable(mPojo.getPartnerId()));
        } else {
            Picasso.get().load(mPojo.getBigDiscLogo()).into(mIvLogo);
        }
        mFrags = new ArrayList<>();
        // A mobileOperator of 1 selects the mobile replenish page; any other value selects the
        // card page.
        if (mPojo.getMobileOperator()==1) {
            mFrags.add(ReplenishMobileCardFragment.newInstance(mPojo, this));
        } else {
            mFrags.add(ReplenishCardFragment.newInstance(mPojo, this));
        }

        // Examples: mobileOperator 0 with discrete "1" gives card, barcode, map; discrete "3"
        // gives card, map; mobileOperator 1 gives mobile, map. Writing "3".equals keeps a null
        // discrete from throwing.
        if (mPojo.getMobileOperator()==0 && !"3".equals(mPojo.getDiscrete())) {
            barCodeFragment = BarCodeFragment.newInstance(mPojo);
            mFrags.add(barCodeFragment);
        }
        mFrags.add(MapFragment.newInstance(mPojo.getPartnerId() + "", mPojo.getMapLogo()));

        // This is the manager that holds this fragment, not its child manager.
        fragmentManager = getFragmentManager();

        adapter = new ViewPagerAdapter(getContext(), fragmentManager, mFrags);
        mViewPager.setAdapter(adapter);

        // Index 1 is the barcode page when one was added above; otherwise it is the map.
        if (mPojo.getActive() == 2) {
            mViewPager.setCurrentItem(1);
        }


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the soft keyboard on every page change, so a keyboard opened on one page
                // does not stay over the next.
                InputMethodManager imm = (InputMethodManager)
                        requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        });

        Picasso.get().load(mPojo.getMapLogo()).noPlaceholder().resize(10, 10).into(mIvMock);

        return view;
    }

    @Override
    public void onBackPressed() {

        mViewPager.destroyDrawingCache();

        ((MainActivity) getActivity()).navigatorBackPressed(PartnersListFragment.newInstance());
    }

    @Override
    public String getCurrentTag() {
        return this.getClass().getName();
    }


    @Override
    public void init(View view) {

    }

    @Override
    public void gotoBarCode(ResponsePartnerPojo pojo) {
        // A barcode page added here goes after the map, at index 2, and the pager moves to it.
        // With three pages, the existing barcode page gets the new partner and the tab strip and
        // pager move to it.
        if (!mFrags.contains(barCodeFragment)) {
            // With no barcode page built, barCodeFragment is null, contains returns false and this
            // branch runs.
            barCodeFragment = BarCodeFragment.newInstance(pojo);
            mFrags.add(barCodeFragment);
            Log.i("bar pojo", pojo.toString());
            // The adapter gets the list again and is notified, so the pager picks up the new page
            // count before moving to it.
            adapter.setFragments(mFrags);
            adapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mFrags.indexOf(barCodeFragment));
        } else if (mFrags.size() == 3) {
            barCodeFragment.setPojo(pojo);
            // The tab strip's indicator is moved explicitly, alongside the pager's page change.
            mTabLayout.setScrollPosition(mFrags.indexOf(barCodeFragment), 0, true);
            mViewPager.setCurrentItem(mFrags.indexOf(barCodeFragment));
        }
    }
}
