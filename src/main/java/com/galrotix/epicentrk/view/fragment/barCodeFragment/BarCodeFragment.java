package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.barCodePresenter.IBarCodePresenter;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;

/**
 * Hosts either the card registration form or the barcode list in barcode_container_fragments,
 * chosen by the partner's active value.
 */
public class BarCodeFragment extends Fragment {

    private static final String ARG_PARTNER = "param0";

    private BarCodeListFragment barCodeListFragment = null;
    private static ResponsePartnerPojo mIncomingPojo;
    private IBarCodePresenter mPresenter;
    private ResponsePartnerPojo mPojo;
    private FrameLayout flContainer;

    public BarCodeFragment() {
    }

    /**
     * The pojo goes into the arguments bundle so that onCreate can read it back under ARG_PARTNER,
     * including after the fragment is recreated.
     */
    public static BarCodeFragment newInstance(ResponsePartnerPojo pojo) {
        mIncomingPojo = pojo;
        BarCodeFragment fragment = new BarCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARTNER, pojo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);

        if (getArguments() != null) {
            mPojo = getArguments().getParcelable(ARG_PARTNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_bar_code, container, false);
        flContainer = root.findViewById(R.id.barcode_container_fragments);

        // Active value 2 shows the registration form built from the first barcode entry, so the
        // list must hold at least one entry here.
        if (getChildFragmentManager().findFragmentById(R.id.barcode_container_fragments) != null) {
            // A recreated view keeps the form, list or detail that the child manager holds.
        } else if(mPojo.getActive() == 2) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.barcode_container_fragments, BarCodeRegisterFragment.newInstance(mPojo.getDiscColor(), mPojo.getBarcodes().get(0).getBarcode(), mPojo.getBarcodes().get(0).getBalance(), false))
                    .commit();
        } else {
            // Kept in a field so setPojo can forward updates. The tag lets the fragment manager
            // find it by BarCodeListFragment.TAG.
            barCodeListFragment = BarCodeListFragment.newInstance(mPojo);
            Log.i("barCodeListFragment", "TAG = " + barCodeListFragment.getTag());
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.barcode_container_fragments, barCodeListFragment, BarCodeListFragment.TAG)
                    .commit();
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Does nothing while the registration form is shown, before onCreateView has created the list
     * or when the list was kept from an earlier instance.
     */
    public void setPojo(ResponsePartnerPojo pojo) {
        if(barCodeListFragment == null) {
            return;
        }
        barCodeListFragment.setPojo(pojo);
    }
}
