/*
 * Marker interface for the profile editor's fragment contract.
 */
package com.galrotix.epicentrk.view.fragment.redactProfileFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface IRedactProfileFragment extends IBaseFragment {
}
