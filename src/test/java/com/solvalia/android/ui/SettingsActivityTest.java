/*
 * These tests walk from the home screen into SettingsActivity and back, change preferences there,
 * and check the effect on the home list, the ad banner and the notifications. openSettings only
 * checks that the menu item asked for SettingsActivity. It then stops home itself and builds the
 * settings activity separately, so the test can hold that activity. backHome destroys that
 * activity and restarts home, so the two calls must alternate. home must be set by startHome
 * before openSettings.
 */
package com.solvalia.android.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.service.GvSmsService;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends TitanTestBase {

    private HomeActivity home;
    /**
     * Kept between openSettings and backHome so the same settings activity can be torn down.
     */
    private ActivityController<SettingsActivity> settings;

    /** Goes from the home screen to the settings, as its menu item does. */
    private SettingsActivity openSettings() {
        clickMenu(home.findViewById(R.id.homeToolbar), R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Home is paused and stopped, then later restarted and resumed, which follows the
        // lifecycle of a real trip to settings and back.
        homeController.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        return settings.get();
    }

    private void backHome() {
        settings.pause().stop().destroy();
        homeController.restart().resume();
        idle();
    }

    private static boolean tap(CheckBoxPreference preference) {
        // CheckBoxPreference.onClick flips the value only if its change listener accepts the new
        // value, so the returned state tells whether the click was kept.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        return preference.isChecked();
    }

    private int banners() {
        // Child count of the ad container: 1 while ads are on, 0 after they are turned off.
        return ((ViewGroup) home.findViewById(R.id.adLayout)).getChildCount();
    }

    @Test
    public void refusesGoogleVoiceUntilVerified() {
        home = startHome();
        SettingsActivity screen = openSettings();
        CheckBoxPreference messenger = (CheckBoxPreference) screen.findPreference("default_messenger_google_voice");
        // With no Google Voice login saved, the click is refused: the box stays unchecked and the
        // credentials toast shows.
        assertFalse(tap(messenger));
        assertEquals(screen.getString(R.string.google_voice_credentials_are_not_set), ShadowToast.getTextOfLatestToast());

        app.preferences().saveGoogleVoiceLogin("me@example.com", "secret");
        assertTrue(tap(messenger));
        assertTrue(app.preferences().isDefaultMessengerGoogleVoice());
    }

    @Test
    public void reordersTheListAndTogglesAdsAndNotifications() {
        long now = System.currentTimeMillis();
        // Two one-time texts, one and two hours ahead. The starting order puts the earlier "first"
        // on top.
        schedule("0", now + HOUR, "Once", "first", ANN);
        schedule("0", now + 2 * HOUR, "Once", "second", ANN);
        home = startHome();
        ListView list = (ListView) home.findViewById(R.id.messageListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("first", ((Message) list.getAdapter().getItem(0)).getMessage());
        assertEquals(1, banners());

        SettingsActivity screen = openSettings();
        ((ListPreference) screen.findPreference("sort_order")).setValue("reminder_date_time DESC");
        // false means ads are now off; after backHome the banner is gone.
        assertFalse(tap((CheckBoxPreference) screen.findPreference("ads_enabled")));
        backHome();
        waitFor(() -> ((Message) list.getAdapter().getItem(0)).getMessage().equals("second"));
        assertEquals(0, banners());

        screen = openSettings();
        assertTrue(tap((CheckBoxPreference) screen.findPreference("ads_enabled")));
        assertFalse(tap((CheckBoxPreference) screen.findPreference("notifications_on")));
        backHome();
        assertEquals(1, banners());

        // Type "2" is a scheduled Google Voice text dated now. Its id is passed under "Idkey", the
        // same extra the native send uses. With notifications off, handling it must post no
        // notification.
        Message gv = schedule("2", now, "Once", "quiet", ANN);
        GvSmsService service = Robolectric.buildService(GvSmsService.class).create().get();
        service.onHandleIntent(new android.content.Intent().putExtra("Idkey", gv.getId()));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
