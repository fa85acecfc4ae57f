package com.galrotix.epicentrk.view.fragment.viewPagerFragment;

import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface IViewPagerFragment extends IBaseFragment {
    /**
     * Shows the barcode page for this partner, adding it if it is absent.
     */
    void gotoBarCode(ResponsePartnerPojo pojo);
}
