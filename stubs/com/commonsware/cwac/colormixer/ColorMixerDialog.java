/*
 * Small replacement for the colour mixer dialog: it starts at the given colour and hands the mixed
 * colour to the listener when OK is pressed.
 */
package com.commonsware.cwac.colormixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ColorMixerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final ColorMixer mixer;
    private final ColorMixer.OnColorChangedListener listener;

    public ColorMixerDialog(Activity activity, int color, ColorMixer.OnColorChangedListener listener) {
        super(activity);
        this.listener = listener;
        mixer = new ColorMixer(activity, color);
        setView(mixer);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onColorChange(mixer.getColor());
    }
}
