package com.solvalia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvalia.android.util.Bus;

/**
 * A fragment that is on the Bus from onCreate to onDestroy, so its onEventMainThread methods get
 * the results it asks for, including those asked for in onCreateView.
 */
public abstract class BusFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.register(this);
    }

    @Override
    public void onDestroy() {
        Bus.unregister(this);
        super.onDestroy();
    }
}
