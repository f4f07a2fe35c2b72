package com.solvalia.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class FragmentUtils {

    /**
     * Shows the fragment over the activity's content and puts it on the back stack, so Back or
     * popBackStack closes it.
     */
    public static void appendToRoot(FragmentManager manager, Fragment fragment, String tag) {
        manager.beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
