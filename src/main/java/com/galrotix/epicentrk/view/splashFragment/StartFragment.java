/*
 * Shows a splash screen whose progress bar fills over time, then moves on to registration.
 * onAttach stores the hosting AuthActivity. onCreateView inflates the layout, finds the bar, and
 * starts a background thread that advances it. It then checks connectivity once and posts a
 * delayed runnable on the main thread. After the delay that runnable navigates through the
 * activity to RegistrationFragment and interrupts the bar thread. Going offline only adds a toast;
 * navigation happens either way.
 */
package com.galrotix.epicentrk.view.splashFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.tools.InternetConnection;
import com.galrotix.epicentrk.view.activity.AuthActivity;
import com.galrotix.epicentrk.view.fragment.registrationFragment.RegistrationFragment;

/**
 * fragment to show splash screen and analyze network state
 */
public class StartFragment extends Fragment implements ISplashFragment {
    /**
     * Delay before navigating. Filling the bar from 0 to 100 at 25 ms a step takes about 100 × 25
     * = 2500 ms, so the bar normally fills before this ends.
     */
    private static final int SPLASH_TIME_MS = 3000;
    private AuthActivity authActivity;
    private ProgressBar progressBar;
    /**
     * Holds the connectivity state from view creation, not from the moment of navigation.
     */
    private boolean isConnected;

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        init(view);
        // Runs until the bar reads exactly 100, adding one step after each 25 ms sleep.
        Thread thread = new Thread(() -> {
            while (progressBar.getProgress() != 100) {
                try {
                    Thread.sleep(25);
                    progressBar.setProgress(progressBar.getProgress() + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Checked once, here; the delayed runnable reads this stored result.
        isConnected = InternetConnection.internetConnectionChecking(getContext());
        // A fragment removed or recreated meanwhile no longer navigates; its successor does.
        Runnable runnable = () -> {
            if (isAdded()) networkTasksHandling(isConnected);
            thread.interrupt();
        };

        // A Handler built without a Looper binds to the calling thread's looper, which is the main
        // thread inside onCreateView, so the runnable runs there.
        new Handler().postDelayed(runnable, SPLASH_TIME_MS);

        return view;
    }

    /**
     * Shows a short toast when offline but navigates to registration in both cases. It relies on
     * authActivity having been set in onAttach.
     */
    public void networkTasksHandling(boolean isConnected) {
        if (!isConnected) {
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        RegistrationFragment fragment = RegistrationFragment.newInstance();
        authActivity.navigator(fragment, fragment.getCurrentTag());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AuthActivity; any other host throws
        // ClassCastException on attach.
        authActivity = (AuthActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses so the splash cannot be left early.
        return;
    }

    @Override
    public String getCurrentTag() {
        // The tag is the fully qualified class name.
        return this.getClass().getName();
    }

    @Override
    public void init(View v) {
        // Must run before the progress thread starts, because that thread reads progressBar.
        progressBar = v.findViewById(R.id.progress_bar);
    }
}
