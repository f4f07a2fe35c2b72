/*
 * Hosts the home screen: it sets up the toolbar menu and ads, and it reacts to bus events by
 * showing dialogs or pushing a CreateMessageFragment. The activity stays registered on the bus
 * from onCreate to onDestroy, so its event handlers also run while it is paused. Toolbar items
 * open settings, the Google Voice login dialog prefilled with the stored credentials, or a blank
 * message editor. On each resume the ad state is brought in line with the preferences whenever a
 * sticky AdsChangedEvent is pending.
 */
package com.solvalia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvalia.android.AdLoader;
import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.event.EditMessageEvent;
import com.solvalia.android.service.LoginService;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.FragmentUtils;

public class HomeActivity extends ActionBarActivity implements Toolbar.OnMenuItemClickListener {

    private AdLoader adLoader;
    private UserPreferences preferences;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Bus.register(this);
        setContentView(R.layout.activity_home);

        // Initialize Titan Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.homeToolbar);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(this);
        
        // The loader is given the app preferences directly, because the preferences field is
        // assigned only afterwards.
        adLoader = new AdLoader(this, TitanApp.from(this).preferences());
        adLoader.loadAd();
        
        preferences = TitanApp.from(this).preferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles ad configuration changes.
        SettingsActivity.AdsChangedEvent event = Bus.getStickyEvent(SettingsActivity.AdsChangedEvent.class);
        // The sticky event is removed once seen, so this check runs once per change. The ad is
        // destroyed only if one is loaded and ads are now off. A new loader is made only if none
        // is loaded and ads are now on. In every other case nothing changes.
        if (event != null) {
            Bus.removeStickyEvent(event);
            boolean isAdsEnabled = preferences.isAdsEnabled();
            if (adLoader.isAdsLoaded() && !isAdsEnabled) {
                adLoader.destroyAd();
            } else if (!adLoader.isAdsLoaded() && isAdsEnabled) {
                adLoader = new AdLoader(this, preferences);
                adLoader.loadAd();
            }
        }
        
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown, so no event handler runs on a destroyed activity.
        Bus.unregister(this);
        adLoader.destroyAd();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    public void showDialogLogin(String email, String password) {
        LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(email, password);
        loginDialog.show(getSupportFragmentManager(), LoginDialogFragment.TAG);
    }

    /**
     * Shows a progress dialog while the login service checks the credentials. LoginDialogFragment
     * posts this event just before starting the service.
     */
    public void onEventMainThread(LoginService.LoginStartedEvent event) {
        final String message = getString(R.string.verifying_google_voice_credentials);
        DialogFragment frag = ProgressDialogFragment.instance(message);
        frag.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
    }

    /**
     * Opens the editor for an existing message: the row id goes into the arguments under
     * "RowIdBundleKey", whereas the toolbar path passes no arguments.
     */
    public void onEventMainThread(EditMessageEvent event) {
        Bundle args = new Bundle();
        args.putLong("RowIdBundleKey", event.getMessageId());
        Fragment frag = new CreateMessageFragment();
        frag.setArguments(args);
        FragmentUtils.appendToRoot(getSupportFragmentManager(), frag, CreateMessageFragment.TAG);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Starts as handled, and only an unknown item sets it to false, which tells the toolbar
        // that the click was not consumed.
        boolean clickHandled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 0);
        } else if (itemId == R.id.googleVoiceAccountActionItem) {
            UserPreferences prefs = TitanApp.from(this).preferences();
            showDialogLogin(prefs.getGoogleVoiceEmail(), prefs.getGoogleVoicePassword());
        } else if (itemId == R.id.scheduleMessageActionItem) {
            String tag = CreateMessageFragment.TAG;
            Fragment createMessageFrag = new CreateMessageFragment();
            FragmentUtils.appendToRoot(getSupportFragmentManager(), createMessageFrag, tag);
        } else {
            clickHandled = false;
        }
        return clickHandled;
    }

}
