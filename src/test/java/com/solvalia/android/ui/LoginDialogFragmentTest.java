/*
 * Tests the account login dialog opened from the home toolbar. It covers when the Login button is
 * enabled, a good login, a refused one, one with no network, removing the account, and the create
 * screen's checkbox that needs a login first. logIn does the service's part by building
 * LoginService on the intent the dialog started. Each test must set home before any helper is
 * used.
 */
package com.solvalia.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.service.LoginService;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginDialogFragmentTest extends TitanTestBase {

    private HomeActivity home;

    private FragmentManager fragments() {
        return home.getSupportFragmentManager();
    }

    private Dialog loginDialog() {
        // The dialog belongs to the fragment found by tag; this fails if that fragment is not
        // shown.
        return ((LoginDialogFragment) fragments().findFragmentByTag(LoginDialogFragment.TAG)).getDialog();
    }

    private Dialog openLogin() {
        clickMenu(home.findViewById(R.id.homeToolbar), R.id.googleVoiceAccountActionItem);
        idle();
        return loginDialog();
    }

    /** Types the login, presses Login and runs the service that it starts. */
    private void logIn(Dialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.userNameEditText)).setText(email);
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.findViewById(R.id.loginButton).performClick();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LoginService.class.getName(), start.getComponent().getClassName());
        // The service is built and started by hand, because Robolectric only records the start.
        Robolectric.buildService(LoginService.class, start).create().startCommand(0, 1);
    }

    private void waitForToast(int text) {
        waitFor(() -> home.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInAndRemovesTheAccount() {
        home = startHome();
        Message gv = schedule("2", System.currentTimeMillis() + HOUR, "Once", "gv", ANN);
        Dialog dialog = openLogin();
        View login = dialog.findViewById(R.id.loginButton);
        // Login stays disabled while a field is empty, and a password of only a space does not
        // count.
        assertFalse(login.isEnabled());
        // The remove-account part is hidden while no account is verified.
        assertEquals(View.GONE, dialog.findViewById(R.id.removeAccountLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.userNameEditText)).setText("me@example.com");
        assertFalse(login.isEnabled());
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(" ");
        assertFalse(login.isEnabled());

        logIn(dialog, "me@example.com", "secret");
        // A progress dialog shows while the login runs and is gone once the toast says the account
        // was verified.
        assertNotNull(fragments().findFragmentByTag(ProgressDialogFragment.TAG));
        waitForToast(R.string.account_was_verified);
        waitFor(() -> fragments().findFragmentByTag(ProgressDialogFragment.TAG) == null);
        assertEquals("me@example.com", app.preferences().getGoogleVoiceEmail());
        // A good login saves the email and closes the dialog.
        assertNull(fragments().findFragmentByTag(LoginDialogFragment.TAG));

        dialog = openLogin();
        // With a verified account, removing it clears the login and deletes the scheduled row of
        // type "2" along with its alarm.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.removeAccountLayout).getVisibility());
        dialog.findViewById(R.id.removeAccountButton).performClick();
        assertFalse(app.preferences().isGoogleVoiceVerified());
        waitFor(() -> controller().findMessage(gv.getId()) == null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void refusesABadLoginAndNeedsANetwork() {
        home = startHome();
        // The login "nobody" is refused with a toast, and nothing is marked verified.
        logIn(openLogin(), "nobody", "secret");
        waitForToast(R.string.email_and_password_combo_failed);
        assertFalse(app.preferences().isGoogleVoiceVerified());

        // The dialog stays open after the refusal, so it is reused; the no-network toast text is a
        // literal, not a string resource.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(loginDialog(), "me@example.com", "secret");
        waitFor(() -> "Not connected to internet".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> fragments().findFragmentByTag(ProgressDialogFragment.TAG) == null);
        assertFalse(app.preferences().isGoogleVoiceVerified());
    }

    @Test
    public void tickingGoogleVoiceAsksForTheLoginFirst() {
        home = startHome();
        clickMenu(home.findViewById(R.id.homeToolbar), R.id.scheduleMessageActionItem);
        idle();
        CheckBox googleVoice = (CheckBox) fragments().findFragmentByTag(CreateMessageFragment.TAG)
                .getView().findViewById(R.id.googleVoiceCheckBox);
        // Ticking the box without a verified login leaves it unticked and opens the login dialog.
        googleVoice.performClick();
        idle();
        assertFalse(googleVoice.isChecked());

        logIn(loginDialog(), "me@example.com", "secret");
        // Once the login succeeds, the box becomes ticked.
        waitFor(googleVoice::isChecked);
    }
}
