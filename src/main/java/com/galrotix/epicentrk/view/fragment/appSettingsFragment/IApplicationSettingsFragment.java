/*
 * Gives the settings fragment the base fragment contract and adds nothing.
 */
package com.galrotix.epicentrk.view.fragment.appSettingsFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface IApplicationSettingsFragment extends IBaseFragment {
}
