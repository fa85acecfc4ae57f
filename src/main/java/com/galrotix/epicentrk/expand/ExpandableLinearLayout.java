/*
 * Animates the layout's height between zero and its measured content height, writing each step
 * into the LayoutParams and asking for a new layout. At the end it restores WRAP_CONTENT and sets
 * VISIBLE or GONE before calling the listener.
 */
package com.galrotix.epicentrk.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that opens and closes with a height animation. The caller sets the wanted state
 * with setExpanded and then calls toggle, which animates toward that state and reports the end
 * to the ExpandListener.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private static final long DURATION = 200;

    private boolean expanded;
    private ExpandListener expandListener;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void toggle() {
        // toggle never flips expanded itself: true means open and false means close, so two calls
        // without setExpanded in between run the same direction twice.
        final boolean opening = expanded;
        // Measuring at the parent's exact width with unbounded height gives the height the content
        // needs when open; the parent must be a View already laid out, or the width used is 0.
        measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int fullHeight = getMeasuredHeight();
        // Closing starts from the present height, not the measured one, so a view now 120 px tall
        // shrinks from 120 to 0.
        ValueAnimator animator = opening ? ValueAnimator.ofInt(0, fullHeight) : ValueAnimator.ofInt(getHeight(), 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(opening ? VISIBLE : GONE);
                if (expandListener != null) {
                    if (opening) expandListener.onExpandComplete();
                    else expandListener.onCollapseComplete();
                }
            }
        });
        // Zero height is set before VISIBLE so the first frame shows no content instead of a flash
        // at full size.
        if (opening) {
            getLayoutParams().height = 0;
            setVisibility(VISIBLE);
        }
        animator.start();
    }
}
