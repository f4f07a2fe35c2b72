/*
 * Wraps the app's default SharedPreferences. It gives typed getters with fixed defaults for the
 * settings keys, and static key checks so listeners can tell which setting changed without knowing
 * the key strings. It also stores the Google Voice email and password. Writes use apply, which
 * updates memory at once and writes to disk later.
 */
package com.solvalia.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings of xml/task_preferences and keeps the Google Voice login. The keys and
 * defaults here must match that file.
 */
public class UserPreferences {

    private static final String KEY_DEFAULT_MESSENGER = "default_messenger_google_voice";
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_ADS = "ads_enabled";
    private static final String KEY_NOTIFICATIONS = "notifications_on";
    private static final String KEY_LATE_MESSAGES = "send_late_messages_after_reboot";
    private static final String KEY_GV_EMAIL = "google_voice_email";
    private static final String KEY_GV_PASSWORD = "google_voice_password";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Exposed so a screen can look up or watch this one setting by its key; the other keys are
     * only compared through the is…Key checks.
     */
    public static String getDefaultMessengerKey() {
        return KEY_DEFAULT_MESSENGER;
    }

    /**
     * Calls equals on the constant, so a null key gives false instead of throwing.
     */
    public static boolean isSortOrderKey(String key) {
        return KEY_SORT_ORDER.equals(key);
    }

    public static boolean isAdsKey(String key) {
        return KEY_ADS.equals(key);
    }

    public boolean areNotificationsOn() {
        // This default, like the others below, applies only while the key has never been written.
        return preferences.getBoolean(KEY_NOTIFICATIONS, true);
    }

    public boolean shouldLateMessagesBeSentAfterReboot() {
        return preferences.getBoolean(KEY_LATE_MESSAGES, false);
    }

    public boolean isAdsEnabled() {
        return preferences.getBoolean(KEY_ADS, true);
    }

    /**
     * The ORDER BY clause that the chosen sort order stands for.
     */
    public String getSortingPreference() {
        // The default orders by DBHelper's date column, earliest first; a stored value must
        // likewise be a valid ORDER BY clause over the reminders columns.
        return preferences.getString(KEY_SORT_ORDER, "reminder_date_time ASC");
    }

    public boolean isDefaultMessengerGoogleVoice() {
        return preferences.getBoolean(KEY_DEFAULT_MESSENGER, false);
    }

    /**
     * Called only after the login was accepted, so a saved email means a verified account.
     */
    public void saveGoogleVoiceLogin(String email, String password) {
        // One editor carries both strings, so apply stores the email and password together and
        // never one without the other.
        preferences.edit().putString(KEY_GV_EMAIL, email).putString(KEY_GV_PASSWORD, password).apply();
    }

    public void removeGoogleVoiceLogin() {
        preferences.edit().remove(KEY_GV_EMAIL).remove(KEY_GV_PASSWORD).apply();
    }

    public String getGoogleVoiceEmail() {
        return preferences.getString(KEY_GV_EMAIL, "");
    }

    public String getGoogleVoicePassword() {
        return preferences.getString(KEY_GV_PASSWORD, "");
    }

    /**
     * True after saveGoogleVoiceLogin with a non-empty email. False once removeGoogleVoiceLogin
     * runs, since the email then falls back to its empty default.
     */
    public boolean isGoogleVoiceVerified() {
        return !getGoogleVoiceEmail().isEmpty();
    }

    /**
     * SharedPreferences holds registered listeners only weakly, so the caller must keep its own
     * reference or the listener can stop getting calls.
     */
    public void registerSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
