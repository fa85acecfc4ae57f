package com.galrotix.epicentrk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.galrotix.epicentrk.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version published on the app's store page and, when it differs from the installed
 * one, asks the user to update in a dialog that cannot be dismissed. Without a connection or a
 * version on the page nothing is shown.
 */
public class ForceUpdateAsync extends AsyncTask<String, String, String> {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?hl=en&id=";
    private static final Pattern VERSION = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]");
    private static final int TIMEOUT_MS = 15000;

    private final String currentVersion;
    private final Context context;

    public ForceUpdateAsync(String currentVersion, Context context) {
        this.currentVersion = currentVersion;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(STORE_PAGE + context.getPackageName()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = VERSION.matcher(line);
                    if (matcher.find()) {
                        return matcher.group(1);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ForceUpdateAsync", String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(String latestVersion) {
        if (latestVersion != null && !latestVersion.equals(currentVersion)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.update_title)
                    .setMessage(context.getString(R.string.update_message, latestVersion))
                    .setCancelable(false)
                    .setPositiveButton(R.string.update_button, (dialog, which) -> context.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))))
                    .show();
        }
    }
}
