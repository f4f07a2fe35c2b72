/*
 * Holds AppWakeLock from onCreate to onDestroy, so the lock spans all intents a subclass handles
 * in between.
 */
package com.solvalia.android.service;

import android.app.IntentService;

public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppWakeLock.acquireLock(this);
	}

	@Override
	public void onDestroy() {
		AppWakeLock.releaseLock(this);
		super.onDestroy();
	}

}
