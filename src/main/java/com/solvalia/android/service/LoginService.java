/*
 * Logs in with the email and password extras on a worker thread and reports the outcome as bus
 * events. With no connection it posts NoInternetEvent and stops. Otherwise constructing Voice
 * makes the attempt, and the credentials are saved and the Voice instance handed to the app only
 * if that constructor returns.
 */
package com.solvalia.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.ui.ProgressDialogFragment;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.Network;
import com.techventus.server.voice.Voice;

import java.io.IOException;

public class LoginService extends IntentService {
	public static final String TAG = LoginService.class.getName();
	private TitanApp app;
	private UserPreferences prefs;
	
	// IntentService can perform, e.g. ContentResolver operations on a separate
	// thread.
	public LoginService() {
		super(TAG);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = TitanApp.from(this);
		prefs = app.preferences();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String email = intent.getStringExtra("EmailKey");
		String password = intent.getStringExtra("PasswordKey");
		
		if (new Network(this).notConnected()) {
			Bus.post(new NoInternetEvent());
			// This return comes before the try, so no CloseProgressDialogEvent is posted on this
			// path.
			return;
		}

		try {
			Voice voice = new Voice(email, password);
			prefs.saveGoogleVoiceLogin(email, password);
			app.setVoice(voice);
			Bus.post(new LoginSuccessEvent());
		} catch (IOException e) {
			Bus.post(new LoginFailedEvent());
			e.printStackTrace();
		} finally {
			// Runs after both success and IOException, so the dialog closes either way.
			Bus.post(new ProgressDialogFragment.CloseProgressDialogEvent());
		}
	}

	
	public static class LoginStartedEvent {		
	}
	
	public static class LoginFailedEvent {		
	}
	
	public static class NoInternetEvent {		
	}
	
	public static class LoginSuccessEvent {		
	}
}
