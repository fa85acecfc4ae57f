/*
 * Base activity that shows a top snackbar while the device is offline. It registers two receivers
 * for its lifetime: InternetReachabilityReceiver for the system connectivity action, and
 * mBroadcastReceiver for the reachability_ON and reachability_OFF actions. mBroadcastReceiver
 * turns those actions into calls to setOfflineViewVisibility. onResume also checks the connection
 * directly, so the bar is correct after returning to the screen. Subclasses also get helpers for
 * the status bar height and the toolbar logo view.
 */
package com.galrotix.epicentrk.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.receiver.InternetReachabilityReceiver;
import com.galrotix.epicentrk.tools.InternetConnection;
import com.galrotix.epicentrk.widget.TopSnackbar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class NetworkConnectionActivity extends AppCompatActivity {

    private TopSnackbar mOfflineSnack;
    private InternetReachabilityReceiver mInternetReachabilityReceiver = new InternetReachabilityReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers are registered as not exported, so only broadcasts from inside the app
        // reach them; onDestroy unregisters both.
        ContextCompat.registerReceiver(this, mInternetReachabilityReceiver, connectivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.techvision.galrotix.action.reachability_ON");
        filter.addAction("com.techvision.galrotix.action.reachability_OFF");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isConnected = InternetConnection
                .internetConnectionChecking(this);
        setOfflineViewVisibility(isConnected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the receivers when the activity is destroyed
        unregisterReceiver(mInternetReachabilityReceiver);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Online dismisses the snackbar and drops the reference, so the next offline event builds a
     * new one; offline shows it.
     */
    protected void setOfflineViewVisibility(boolean internetIsConnected) {
        if (internetIsConnected) {
            if (mOfflineSnack != null) {
                try {
                    mOfflineSnack.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mOfflineSnack = null;
            }
        } else {
            showOfflineBar();
        }
    }

    /**
     * The snackbar is built only once and reused while mOfflineSnack is set. It stays until
     * dismissed and is sized to cover the toolbar plus the status bar.
     */
    protected void showOfflineBar() {
        if (mOfflineSnack == null) {
            mOfflineSnack = TopSnackbar.make(getWindow().getDecorView(), getString(R.string.the_internet_connection_appears_to_be_offline), Snackbar.LENGTH_INDEFINITE);
            View view = mOfflineSnack.getView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getStatusBarHeight(this);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.color.colorAccent);
            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        mOfflineSnack.show();
    }

    /**
     * Looks up the system status_bar_height dimension and returns 0 if the platform does not
     * define it.
     */
    protected int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * Finds the toolbar's logo view by giving the logo a temporary content description and
     * searching for views with that text. The flag below is true when no description was set. In
     * that case the placeholder is used and cleared afterwards. Returns the first match, or null
     * if none is found.
     */
    protected View getToolbarLogoIcon(Toolbar toolbar) {
        //check if contentDescription previously was set
        boolean hadContentDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
        String contentDescription = String.valueOf(!hadContentDescription ? toolbar.getLogoDescription() : "logoContentDescription");
        toolbar.setLogoDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        //find the view based on it's content description, set programatically or with android:contentDescription
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View logoIcon = null;
        if (potentialViews.size() > 0)
            logoIcon = potentialViews.get(0);
        //Clear content description if not previously present
        if (hadContentDescription)
            toolbar.setLogoDescription(null);
        return logoIcon;
    }

    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored and leaves the bar as it is.
            if ("com.techvision.galrotix.action.reachability_OFF".equals(intent.getAction())) {
                setOfflineViewVisibility(false);
            } else if ("com.techvision.galrotix.action.reachability_ON".equals(intent.getAction())) {
                setOfflineViewVisibility(true);
            }
        }
    };
}
