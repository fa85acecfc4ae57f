/*
 * Contract for the partner-list screen: it receives partner lists to display as a single-column
 * list or as a two-column grid, and an advert to display as a banner or a dialog.
 */
package com.galrotix.epicentrk.view.fragment.partnersListFragment;

import com.galrotix.epicentrk.repository.data.ResponseAdvertPojo;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.view.fragment.IBaseFragment;

import java.util.List;

public interface IPartnersListFragment extends IBaseFragment {

    @Override
    String getCurrentTag();

    // Показ рекламы: баннер в окне списка партнеров или диалоговое окно.
    void showAdvert(final ResponseAdvertPojo advertPojo);

    void setGridRecyclerView(List<ResponsePartnerPojo> data);

    void setRecyclerViewList(List<ResponsePartnerPojo> responsePartnersPojoList);
}
