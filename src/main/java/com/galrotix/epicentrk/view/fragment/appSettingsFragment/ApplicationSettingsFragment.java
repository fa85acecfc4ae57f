/*
 * Shows the app's general settings screen from an XML preference resource and copies some of the
 * chosen values into SharedPreferencesHelper under its own keys. onCreate loads the preferences
 * and turns the personal-tasks switch on the first time. It then binds four preferences to static
 * change listeners and runs each listener once with the current value, so the copied keys match
 * from the start. onCreateView looks up the categories and preferences once the list view exists
 * and retitles them with language strings from GreenDaoHelper. Back navigation pops the fragment
 * manager's back stack.
 */
package com.galrotix.epicentrk.view.fragment.appSettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;

public class ApplicationSettingsFragment extends PreferenceFragmentCompat implements IApplicationSettingsFragment {




    public static ApplicationSettingsFragment newInstance() {
        return new ApplicationSettingsFragment();
    }

    /**
     * These fields are filled in onCreateView, and setLanguageStrings dereferences them, so it
     * must not run before those lookups.
     */
    private SwitchPreferenceCompat mSPCShowMy;
    private SwitchPreferenceCompat mSPCMiniView;
    private ListPreference mLPSerNum;
    private ListPreference mLPCheckInNum;

    private PreferenceCategory mCatMessenger;
    private PreferenceCategory mCatSerial;
    private PreferenceCategory mCatCheckIn;

    public ApplicationSettingsFragment() {
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findPreference call below, which finds nothing until this resource
        // has been inflated into the hierarchy.
        addPreferencesFromResource(R.xml.pref_general);

        // Runs only while the marker string is empty: the switch is forced on and the marker is
        // then written, so later creations leave the user's choice alone.
        if(SharedPreferencesHelper.getInstance().getStringValue("SET_ONLY_MY_PREF2").isEmpty()) {
            ((SwitchPreferenceCompat) findPreference("show_completed_switch")).setChecked(true);
            Log.d("show_completed_switch", "SET ENABLED");
            SharedPreferencesHelper.getInstance().putStringValue("SET_ONLY_MY_PREF2","false");
        }

        // Each bind call installs a listener and then fires it once with the stored value, so
        // summaries and copied keys are in step before the user changes anything.
        bindPreferenceSummaryToBoolean(findPreference("show_completed_switch"));
        bindPreferenceSummaryToBooleanMinify(findPreference("MINI_VIEW"));
        bindPreferenceSummaryToValue(findPreference("ser_num_list"));
        bindPreferenceSummaryToValueCheckIn(findPreference("Check_in_method"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super builds the preference list; the lookups below rely on the hierarchy that onCreate
        // loaded.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mCatMessenger = findPreference("cat_messenger");
        mCatSerial = findPreference("cat_serial_reader");
        mCatCheckIn = findPreference("cat_check_in");

        mSPCShowMy = findPreference("show_completed_switch");
        mSPCMiniView = findPreference("MINI_VIEW");

        mLPSerNum = findPreference("ser_num_list");
        mLPCheckInNum = findPreference("Check_in_method");
        setLanguageStrings(getContext());
        return v;
    }

    /**
     * Titles and summaries are fetched by key from GreenDaoHelper.getLngString through the
     * fragment's own context; the context argument is not read.
     */
    public void setLanguageStrings(Context context){
        mCatMessenger.setTitle(GreenDaoHelper.getLngString(getContext(), "messenger_category_title"));
        mCatSerial.setTitle(GreenDaoHelper.getLngString(getContext(), "title_serial_number_settings"));
        mCatCheckIn.setTitle(GreenDaoHelper.getLngString(getContext(), "check_in"));

        mSPCShowMy.setTitle(GreenDaoHelper.getLngString(getContext(), "setting_show_personal"));
        mSPCShowMy.setSummary(GreenDaoHelper.getLngString(getContext(), "setting_show_personsl_sum"));
        mSPCMiniView.setTitle(GreenDaoHelper.getLngString(getContext(), "short_task"));
        mSPCMiniView.setSummary(GreenDaoHelper.getLngString(getContext(),"mini_task_format"));
        mLPSerNum.setTitle(GreenDaoHelper.getLngString(getContext(), "setting_serial_sym_count"));
        mLPCheckInNum.setTitle(GreenDaoHelper.getLngString(getContext(), "setting_auth_mode"));
    }



    @Override
    public void init(View v) {
    }

    @Override
    public void onBackPressed() {
        // Pops one entry when the back stack has any; with an empty stack nothing happens.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public String getCurrentTag() {
        // Returns the fully qualified class name, e.g.
        // com.galrotix.epicentrk.view.fragment.appSettingsFragment.ApplicationSettingsFragment.
        return this.getClass().getName();
    }

    /**
     * Check-in listener: stores "NFC" when the chosen value parses to 1 and "QR" for any other
     * integer, e.g. "1" gives "NFC" and "2" gives "QR". The summary shows the entry label at the
     * value's index, or is cleared when the value is not one of the list's values. Returning true
     * lets the new value be saved.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListenerCheckIn = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);

            SharedPreferencesHelper.getInstance().putStringValue("Check_in_method",   Integer.parseInt(stringValue) == 1 ?  "NFC" : "QR");

            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex]
                    : null);

        } else {
            preference.setSummary(stringValue);
        }
        return true;
    };

        /**
         * Serial-length listener: for a list it stores the value as an int under Serial_length,
         * e.g. "13" becomes 13, and shows the matching entry label. The switch branch writes
         * Show_my_tasks from the switch's checked state.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);

            SharedPreferencesHelper.getInstance().putIntValue("Serial_length", Integer.parseInt(stringValue));
            Log.e("Serial_length", stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex]
                    : null);

        } else if (preference instanceof SwitchPreferenceCompat) {
            SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
            SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks", switchPreference.isChecked() ? "yes" : "no");
            Log.d("SWSHM2", switchPreference.isChecked() + "");
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    };

    /**
     * Copies the switch's new Boolean into Show_my_tasks as "yes" or "no"; the cast requires the
     * value to be a Boolean.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToBooleanListener = (preference, value) -> {
        Boolean checked = (Boolean) value;

     if (preference instanceof SwitchPreferenceCompat) {
            SharedPreferencesHelper.getInstance().putStringValue("Show_my_tasks", checked ? "yes" : "no");
        Log.d("SWSHM1", checked.toString());
        }

        return true;
    };
    /**
     * Copies the new Boolean into the helper's MINI_VIEW flag, then logs the stored flag back for
     * comparison.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceBooleanMinify = (preference, value) -> {
        Boolean checked = (Boolean) value;

        if (preference instanceof SwitchPreferenceCompat) {
            SharedPreferencesHelper.getInstance().setBool("MINI_VIEW", checked);
            Log.d("MINI_VIEW", checked.toString());
            Log.d("MINI_VIEW", "SPF=" + SharedPreferencesHelper.getInstance().getBool("MINI_VIEW"));

        }

        return true;
    };

    /**
     * The starting value is read from the default shared preferences under the preference's key,
     * falling back to the helper's MINI_VIEW flag when that key has no value.
     */
    private static void bindPreferenceSummaryToBooleanMinify(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceBooleanMinify);

        sBindPreferenceBooleanMinify.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(),
                                SharedPreferencesHelper.getInstance().getBool("MINI_VIEW")));


    }

    /**
     * The fallback is true only when Show_my_tasks equals "yes"; any other stored text gives
     * false.
     */
    private static void bindPreferenceSummaryToBoolean(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToBooleanListener);

        sBindPreferenceSummaryToBooleanListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(),
                                SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks").equals("yes")));


    }


    /**
     * Passes the stored string to the listener, which parses it as an integer for a list
     * preference.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));

    }
    /**
     * Same pattern as above for the check-in list, using its own listener.
     */
    private static void bindPreferenceSummaryToValueCheckIn(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListenerCheckIn);

        sBindPreferenceSummaryToValueListenerCheckIn.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));

    }
}
