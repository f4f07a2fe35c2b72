/*
 * Shows a dialog fragment through a fragment manager, tagged with whatever getFragmentTag returns
 * in the subclass.
 */
package com.solvalia.android.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {
    abstract String getFragmentTag();

    public void show(FragmentManager fm) {
        show(fm, getFragmentTag());
    }
}
