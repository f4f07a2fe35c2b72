/*
 * Shows the frequency labels from a string array resource as a plain list and posts a
 * FrequencySetEvent carrying the tapped position. Receivers get only that zero-based index, so
 * they must read it against the same frequency_labels array order.
 */
package com.solvalia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;

/**
 * Dialog to pick a message frequency.
 */
public class FrequencyDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = FrequencyDialogFragment.class.getName();

    public FrequencyDialogFragment() {
    }

    public static FrequencyDialogFragment instance() {
        return new FrequencyDialogFragment();
    }

    @Override
    String getFragmentTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.frequency_labels, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bus.post(new FrequencySetEvent(which));
    }

    /**
     * Carries the index of the chosen row; for example, tapping the third label gives 2.
     */
    public static class FrequencySetEvent {

        int positionInList;

        public FrequencySetEvent(int which) {
            this.positionInList = which;
        }

        public int getFrequencyPositionInList() {
            return positionInList;
        }
    }

}
