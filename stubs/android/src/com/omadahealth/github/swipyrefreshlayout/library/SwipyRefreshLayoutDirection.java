// Stand-in for com.github.omadahealth:swipy (SwipyRefreshLayout, served only by JitPack): the side a refresh was pulled from.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
