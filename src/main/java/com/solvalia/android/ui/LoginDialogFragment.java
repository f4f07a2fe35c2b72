/*
 * Lets the user enter, verify or remove Google Voice credentials. Pressing login posts a
 * LoginStartedEvent, which HomeActivity answers with a progress dialog, and then starts the login
 * service. The service's outcome comes back as bus events. This fragment receives them only while
 * resumed, because it registers in onResume and unregisters in onPause. The login button is
 * enabled only while both trimmed fields are non-empty, and this is rechecked after every edit.
 * Preferences and the controller come from the application in onAttach, before the dialog is
 * built.
 */
package com.solvalia.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.service.LoginService;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.IntentUtils;
import com.solvalia.android.util.UiUtils;

public class LoginDialogFragment extends DialogFragment implements TextWatcher,
        View.OnClickListener {

    public static final String TAG = LoginDialogFragment.class.getName();
    private EditText emailEditText, passwordEditText;
    private View removeLayout;
    private Button loginButton, removeButton;
    private UserPreferences preferences;
    private MessageController controller;

    public LoginDialogFragment() {
    }

    /**
     * Either value may be absent; onCreateDialog fills the fields with whatever was passed.
     */
    public static LoginDialogFragment newInstance(String email, String password) {
        Bundle args = new Bundle();
        args.putString("GvEmailKey", email);
        args.putString("GvPasswordKey", password);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferences = TitanApp.from(activity).preferences();
        controller = TitanApp.from(activity).getLoadedController();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
    }

    @Override
    public void onPause() {
        Bus.unregister(this);
        super.onPause();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View parent = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_login_dialog, null);

        // Setup remove account viewpoint.
        removeLayout = parent.findViewById(R.id.removeAccountLayout);
        // The remove section is visible, and its button enabled, only when the stored credentials
        // are marked verified.
        removeLayout.setVisibility(preferences.isGoogleVoiceVerified() ? View.VISIBLE : View.GONE);
        removeButton = (Button) parent.findViewById(R.id.removeAccountButton);
        removeButton.setEnabled(preferences.isGoogleVoiceVerified());
        removeButton.setOnClickListener(this);
        // Setup email and password area of dialog.
        emailEditText = (EditText) parent.findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) parent.findViewById(R.id.passwordEditText);

        // Setup email and text listeners.
        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);

        // Initializing login button.
        loginButton = (Button) parent.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        // Fill emails and password if passed in.
        final Bundle args = getArguments();
        if (args != null) {
            emailEditText.setText(args.getString("GvEmailKey"));
            passwordEditText.setText(args.getString("GvPasswordKey"));
        }
        // Sets the initial state explicitly, which also covers the case without arguments, where
        // no text change fires. For example, a stored email with an empty password leaves the
        // button disabled.
        loginButton.setEnabled(!getEmail().isEmpty() && !getPassword().isEmpty());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.row_icon_sms_gv);
        builder.setTitle(R.string.google_voice_login);
        builder.setView(parent);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.loginButton) {
            UiUtils.closeKeyboard(getActivity(), emailEditText);

            // Send login event.
            Bus.post(new LoginService.LoginStartedEvent());
            IntentUtils.startLoginService(getActivity(), getEmail(), getPassword());
        } else if (id == R.id.removeAccountButton) {
            removeAccountAndMessages();
            // Hidden right away because the section is meant only for a verified account, and that
            // account has just been removed.
            removeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the stored login, asks the controller to delete the Google Voice messages, and resets
     * the app's voice object to null.
     */
    private void removeAccountAndMessages() {
        preferences.removeGoogleVoiceLogin();
        controller.deleteGvMessagesAsync();
        TitanApp.from(getActivity()).setVoice(null);
        removeButton.setEnabled(false);
        // Clearing the fields fires afterTextChanged, which disables the login button.
        emailEditText.setText("");
        passwordEditText.setText("");
    }

    private String getEmail() {
        // Trimmed, so whitespace-only input counts as empty for the button and surrounding spaces
        // are not sent to the service.
        return emailEditText.getText().toString().trim();
    }

    private String getPassword() {
        return passwordEditText.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        loginButton.setEnabled(!getEmail().isEmpty() && !getPassword().isEmpty());
    }

    /**
     * A failure only shows a message, and the dialog stays open for another try.
     */
    public void onEventMainThread(LoginService.LoginFailedEvent event) {
        Toast.makeText(getActivity(), R.string.email_and_password_combo_failed, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * On success the dialog closes itself after the toast.
     */
    public void onEventMainThread(LoginService.LoginSuccessEvent event) {
        Toast.makeText(getActivity(), R.string.account_was_verified, Toast.LENGTH_LONG).show();
        dismiss();
    }

    public void onEventMainThread(LoginService.NoInternetEvent event) {
        // Asks the progress dialog, through the bus, to close before telling the user.
        Bus.post(new ProgressDialogFragment.CloseProgressDialogEvent());
        Toast.makeText(getActivity(), "Not connected to internet", Toast.LENGTH_LONG).show();
    }
}
