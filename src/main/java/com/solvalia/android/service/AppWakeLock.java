package com.solvalia.android.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for the app's sending services. It counts acquires, so it is held until
 * every service that took it has released it.
 */
public final class AppWakeLock {

    private static PowerManager.WakeLock lock;

    public static synchronized void acquireLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppWakeLock.class.getName());
        }
        lock.acquire();
    }

    public static synchronized void releaseLock(Context context) {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
