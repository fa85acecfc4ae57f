/*
 * Marker type for the profile screen; it declares nothing beyond IBaseFragment.
 */
package com.galrotix.epicentrk.view.fragment.userProfileFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface IUserProfileFragement extends IBaseFragment {
}
