/*
 * Shows a partner's barcodes as a vertical, bottom-anchored RecyclerView list and opens a detail
 * screen for the tapped one. The partner pojo arrives through the arguments. Blank entries are
 * pruned from its barcode list before the adapter sees it, so adapter positions match indexes into
 * mPojo.getBarcodes(). setPojo, and removeCert with a non-null cert, change that list after
 * onViewCreated and push it to the same adapter, so both need the view to have been created first.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.Barcode;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.tools.ItemDecorator;

import java.util.Iterator;

public class BarCodeListFragment extends Fragment implements AnimItemClickListener {

    public static final String TAG = "BarCodeListFragment";
    private static final String ARG_PARCEL_POJO = "args_parcel_pojo";
    private static final String ARG_HEIGHT = "args_height";
    private ResponsePartnerPojo mPojo;
    private RecyclerView recyclerViewBarcodes;

    public BarCodeListFragment() {
    }

    public static BarCodeListFragment newInstance(ResponsePartnerPojo pojo) {
        BarCodeListFragment fragment = new BarCodeListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARCEL_POJO, pojo);
        fragment.setArguments(args);
        return fragment;
    }

    LinearLayout ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPojo = getArguments().getParcelable(ARG_PARCEL_POJO);
            removeEmpty();
        }
    }

    /**
     * Removes every barcode whose value is null or empty from the list that mPojo.getBarcodes()
     * returns. It works in place through the iterator, so the entries left all have non-empty
     * values that removeCert can compare.
     */
    public void removeEmpty() {
        Iterator<Barcode> iterator = mPojo.getBarcodes().iterator();
        while (iterator.hasNext()) {
            Barcode barcode = iterator.next();
            if (barcode.getBarcode() == null || barcode.getBarcode().equals("")) {
                iterator.remove();
            }
        }
    }

    private BarCodeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_code_list, container, false);
        recyclerViewBarcodes = view.findViewById(R.id.rv_barcode);
        cv = view.findViewById(R.id.cv_bar_code);
        ll = view.findViewById(R.id.ll_item_barcode_sum_container);
        return view;
    }

    CardView cv;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Card height in dp. Below five barcodes it shrinks by a third of 120 split over the
        // count: 3 barcodes give 120 - 120/3/3 = 106.67 dp and 1 gives 80 dp. Five or more use 120
        // dp.
        float height = mPojo.getBarcodes().size() < 5 ? 120 - ((float) 120 / mPojo.getBarcodes().size() / 3) : 120;

        float heightConvert = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // ItemDecorator receives the pixel height, negated and truncated to int.
        recyclerViewBarcodes.addItemDecoration(new ItemDecorator((int) ( - heightConvert)));
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout together with stack-from-end puts position 0 at the bottom and fills the
        // list upward from the bottom edge.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerViewBarcodes.setLayoutManager(linearLayoutManager);
        // The adapter gets the list from mPojo.getBarcodes() and this fragment as its click
        // listener, so the index that onItemClick receives addresses that list.
        adapter = new BarCodeAdapter(mPojo.getBarcodes(), this, mPojo.getDiscLogo(), getContext(), mPojo.getDiscColor());
        recyclerViewBarcodes.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int item) {
        // item is an adapter position, used as an index into mPojo.getBarcodes(). The detail
        // screen receives the entry's colour, value, balance, pass and barcode type, with true as
        // its fourth argument.
        BarCodeDetailFragment barCodeDetailFragment = BarCodeDetailFragment.newInstance(mPojo.getDiscColor(), mPojo.getBarcodes().get(item).getBarcode(), mPojo.getBarcodes().get(item).getBalance(), true, mPojo.getBarcodes().get(item).getPass(), mPojo.getBarcodes().get(item).getBarcodeType());
        // Replaces whatever fills barcode_container_fragments in the manager that holds this
        // fragment and records the change under the back-stack name "dialog", so Back restores the
        // list. BarCodeRegisterFragment.onPause pops by that same name.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack("dialog")
                .replace(R.id.barcode_container_fragments, barCodeDetailFragment)
                .commit();
    }

    /**
     * Takes the new pojo, prunes its blank barcodes and hands its list to the existing adapter.
     * adapter is set only in onViewCreated, so calling this earlier throws NullPointerException.
     */
    public void setPojo(ResponsePartnerPojo pojo) {
        mPojo = pojo;
        removeEmpty();
        adapter.setBarCodeValues(mPojo.getBarcodes());
        adapter.notifyDataSetChanged();
    }

    /**
     * A null cert is ignored. Otherwise every entry whose value equals cert is removed, duplicates
     * included, and the adapter is given the list again and redrawn.
     */
    public void removeCert(String cert) {
        if(cert == null){
            return;
        } else {
            Iterator<Barcode> iterator = mPojo.getBarcodes().iterator();
            while (iterator.hasNext()) {
                Barcode barcode = iterator.next();
                if(barcode.getBarcode().equals(cert)) {
                    iterator.remove();
                }
            }
            adapter.setBarCodeValues(mPojo.getBarcodes());
            adapter.notifyDataSetChanged();
        }
    }
}
