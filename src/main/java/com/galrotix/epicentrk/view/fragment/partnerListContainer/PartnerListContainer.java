package com.galrotix.epicentrk.view.fragment.partnerListContainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;

/**
 * Page 2 of the main pager. Its layout holds R.id.fragment_main_container, into which MainActivity's
 * navigator methods place their fragments through the activity's FragmentManager. It starts with
 * PartnersListFragment, added under the tag MainActivity looks it up by.
 */
public class PartnerListContainer extends Fragment implements IBaseFragment {

    public static PartnerListContainer newInstance() {
        return new PartnerListContainer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partner_list_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @Override
    public void init(View view) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        String tag = PartnersListFragment.class.getName();
        // A restored activity already holds the list (and maybe a fragment over it).
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_main_container, PartnersListFragment.newInstance(), tag)
                    .commit();
        }
    }

    /**
     * MainActivity hands back on this page to the first IBaseFragment it holds, which is this
     * page; back goes on to the fragment shown in the container.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
        if (shown instanceof IBaseFragment) {
            ((IBaseFragment) shown).onBackPressed();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public String getCurrentTag() {
        return getClass().getName();
    }
}
