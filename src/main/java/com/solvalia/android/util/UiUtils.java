/*
 * Small UI helpers: toasts, showing and hiding the soft keyboard, and detecting a delete-key
 * release according to API level. It also shows a color-picker dialog whose picks are posted on
 * Bus as LabelColorChangeEvent for any subscriber to apply.
 */
package com.solvalia.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.commonsware.cwac.colormixer.ColorMixer;
import com.commonsware.cwac.colormixer.ColorMixerDialog;
import com.solvalia.android.titanmessage.R;

public final class UiUtils {

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void openKeyboard(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so calling it while the keyboard is open hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void closeKeyboard(Context ctx, View view) {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies the window whose keyboard is hidden.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Checks whether a delete key was released.
     *
     * @param keyCode the int value to represent the key coded used
     * @param event   KeyEvent with the action performed
     * @return true if delete (or forward delete on Honeycomb and later) was released
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean userUsedEditKeys(int keyCode, KeyEvent event) {
        boolean used = false;
        // KEYCODE_FORWARD_DEL only exists from Honeycomb onward, so older versions check
        // KEYCODE_DEL alone. Key-down events never count.
        if (isAtleastHoneyComb()) {
            used = (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL));
        } else {
            used = (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL);
        }
        return used;
    }

    public static boolean isAtleastHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAtleastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The dialog returns nothing. Each onColorChange callback instead posts the chosen ARGB value
     * as an event.
     */
    public static void showColorMixerDialog(Activity activity, int labelColor) {
        ColorMixerDialog dialog = new ColorMixerDialog(activity, labelColor,
                new ColorMixer.OnColorChangedListener() {

                    @Override
                    public void onColorChange(int argb) {
                        Bus.post(new LabelColorChangeEvent(argb));
                    }
                });

        dialog.setTitle(R.string.choose_a_label_color);
        dialog.show();
    }

    public static class LabelColorChangeEvent {
        private int labelColor;

        public LabelColorChangeEvent(int labelColor) {
            this.labelColor = labelColor;
        }

        public int getLabelColor() {
            return labelColor;
        }
    }
}
