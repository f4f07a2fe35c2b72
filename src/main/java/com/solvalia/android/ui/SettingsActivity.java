/*
 * Shows the preference screen from its XML resource, with an up arrow that closes it. Changes to
 * the sort-order key or the ads key are turned into sticky bus events, so screens that are not
 * running can act on them later. A change to the default messenger is refused with a toast until
 * Google Voice credentials are verified. The change listener is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.solvalia.android.ui;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.UiUtils;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private UserPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.task_preferences);
        setActionBar();

        preferences = TitanApp.from(this).preferences();
        // The listener lives as long as the activity, and onDestroy unregisters it so the
        // preferences object stops calling back into a finished activity.
        preferences.registerSharedPreferenceChangeListener(this);

        final String key = UserPreferences.getDefaultMessengerKey();
        final Preference preference = findPreference(key);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Returning false rejects the new value, so the stored preference keeps its old
                // value.
                boolean setIt = true;

                if (!preferences.isGoogleVoiceVerified()) {
                    UiUtils.showToast(preference.getContext(), R.string.google_voice_credentials_are_not_set);
                    setIt = false;
                }

                return setIt;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setActionBar() {
        // getActionBar is called only on Honeycomb or later; older versions get no up arrow.
        if (UiUtils.isAtleastHoneyComb()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes settings, returning to whichever screen is beneath it.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        preferences.unregisterSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (UserPreferences.isSortOrderKey(key)) {
            // Posted sticky so that ScheduledFragment can find it on its next resume, reload once,
            // and then remove it.
            Bus.postSticky(new SortOrderChangedEvent());
        } else if (UserPreferences.isAdsKey(key)) {
            Bus.postSticky(new AdsChangedEvent());
        }
    }

    /**
     * Both events are markers that carry no data; only their type matters to subscribers.
     */
    public static class AdsChangedEvent {
    }

    public static class SortOrderChangedEvent {
    }
}
