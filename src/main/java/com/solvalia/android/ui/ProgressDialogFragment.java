/*
 * Shows an indeterminate progress dialog with a message and stays on the Bus from onCreate to
 * onDestroy. Whoever finishes the work can then close it by posting a CloseProgressDialogEvent,
 * without holding a reference to the fragment.
 */
package com.solvalia.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.solvalia.android.util.Bus;

/**
 * A progress dialog with the given message, closed when a CloseProgressDialogEvent is posted.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();

    public static ProgressDialogFragment instance(String message) {
        Bundle args = new Bundle();
        args.putString("MessageKey", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate, before the dialog exists, means a close event posted at any
        // point while the fragment lives is received.
        Bus.register(this);
    }

    @Override
    public void onDestroy() {
        Bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("MessageKey"));
        dialog.setIndeterminate(true);
        return dialog;
    }

    public void onEventMainThread(CloseProgressDialogEvent event) {
        // dismissAllowingStateLoss is used because the event can arrive after the activity has
        // saved its state, when a plain dismiss would throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    /**
     * Carries no data; one post closes every ProgressDialogFragment registered at that moment.
     */
    public static class CloseProgressDialogEvent {
    }
}
