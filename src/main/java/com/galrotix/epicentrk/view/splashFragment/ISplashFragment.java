/*
 * Marks splash-screen fragments and declares nothing beyond what IBaseFragment requires.
 */
package com.galrotix.epicentrk.view.splashFragment;

import com.galrotix.epicentrk.view.fragment.IBaseFragment;

public interface ISplashFragment extends IBaseFragment {
}
