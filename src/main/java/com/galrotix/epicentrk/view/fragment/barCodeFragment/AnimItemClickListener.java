/*
 * Callback that receives the adapter position of a tapped barcode card.
 */
package com.galrotix.epicentrk.view.fragment.barCodeFragment;

public interface AnimItemClickListener{
    public void onItemClick(final int position);
}
