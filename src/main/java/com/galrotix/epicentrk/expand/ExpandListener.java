package com.galrotix.epicentrk.expand;

/**
 * Callbacks fired once an expand or collapse animation has finished.
 */
public interface ExpandListener {

    void onExpandComplete();

    void onCollapseComplete();
}
