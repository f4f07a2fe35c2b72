package com.solvalia.android.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A piece of work that run() hands to a background thread. Jobs run one at a time, in the order
 * they were started, so a write and the reload after it keep their order.
 */
public abstract class AsyncJob {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract void task();

    public void run() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task();
            }
        });
    }
}
