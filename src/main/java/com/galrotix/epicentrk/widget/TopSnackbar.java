package com.galrotix.epicentrk.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar shown at the top of the window. Callers pass the window's decor view, so the bar is
 * laid out in that FrameLayout with FrameLayout.LayoutParams, which they resize to cover the
 * toolbar and status bar. Its text view is R.id.snackbar_text.
 */
public class TopSnackbar {

    private final Snackbar mSnackbar;

    private TopSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    /**
     * duration is a Snackbar duration: LENGTH_SHORT, LENGTH_LONG or LENGTH_INDEFINITE (-2).
     */
    public static TopSnackbar make(View view, String text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // Sliding in from the bottom edge would cross the screen; the bar fades in place instead.
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
        View barView = snackbar.getView();
        ViewGroup.LayoutParams params = barView.getLayoutParams();
        FrameLayout.LayoutParams topParams = params instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) params
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.gravity = Gravity.TOP;
        barView.setLayoutParams(topParams);
        return new TopSnackbar(snackbar);
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }
}
