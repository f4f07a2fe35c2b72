/*
 * Builds the app-wide preferences and message controller once, in onCreate, so both exist before
 * any component reaches them through from(context). The Voice session is built lazily from the
 * saved login and then shared. Both Voice accessors lock on the app object, so a session set on
 * one thread is the one getVoice returns on another.
 */
package com.solvalia.android;

import android.app.Application;
import android.content.Context;

import com.solvalia.android.database.DataBase;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.MessageScheduler;
import com.techventus.server.voice.Voice;

import java.io.IOException;

/**
 * Holds the app-wide preferences, the one message controller and the Google Voice session.
 */
public class TitanApp extends Application {

    private UserPreferences preferences;
    private MessageController controller;
    private Voice voice;

    /**
     * The cast holds only when this class is the app's Application class; otherwise it throws
     * ClassCastException.
     */
    public static TitanApp from(Context context) {
        return (TitanApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new UserPreferences(this);
        controller = new MessageController(new DataBase(this), new MessageScheduler(this));
    }

    public UserPreferences preferences() {
        return preferences;
    }

    public MessageController getLoadedController() {
        return controller;
    }

    /**
     * Logs in with the saved Google Voice login when no session is held yet.
     */
    public synchronized Voice getVoice() throws IOException {
        if (voice == null) {
            // If the Voice constructor throws IOException, the assignment never happens and voice
            // stays null, so the next call tries to log in again.
            voice = new Voice(preferences.getGoogleVoiceEmail(), preferences.getGoogleVoicePassword());
        }
        return voice;
    }

    /**
     * Passing null drops the session, so the next getVoice logs in with whatever login is saved at
     * that point.
     */
    public synchronized void setVoice(Voice voice) {
        this.voice = voice;
    }
}
