package com.solvalia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that holds the app's wake lock for as long as it lives.
 */
public abstract class WakefulService extends Service {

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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
