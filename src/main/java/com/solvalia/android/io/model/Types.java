/*
 * Maps message type codes to states and UI resources: "0" and "2" are scheduled, "1" and "3" are
 * their paused partners, "2" and "3" are Gv, "0" to "3" are texts, and "4" is a draft.
 */
package com.solvalia.android.io.model;

import com.solvalia.android.titanmessage.R;

public final class Types {

    /**
     * Toggles between scheduled and paused within the same pair, for example "3" to "2" and "0" to
     * "1". Any other code, including "4", yields "0".
     */
    public static String getChangedTypeState(String type) {
        if (type.equals("3")) {
            return "2";
        }
        if (type.equals("2")) {
            return "3";
        }
        if (type.equals("1")) {
            return "0";
        }
        if (type.equals("0")) {
            return "1";
        }
        return "0";
    }

    public static boolean isText(String type) {
        // String.matches must match the whole string, so "01" and "" are not texts.
        return type.matches("[0-3]");
    }

    public static boolean isRegularText(String type) {
        return type.matches("[0-1]");
    }

    public static boolean isScheduledText(String type) {
        return type.matches("[0]|[2]");
    }

    public static boolean isGvText(String type) {
        return type.matches("[2-3]");
    }

    public static boolean isDraft(String type) {
        return type.equals("4");
    }

    public static int getToggleStateResourceId(String type) {
        return type.matches("[0]|[2]") ?
                R.string.pause : R.string.schedule;
    }

    public static int getMessageStateIconBy(String type) {
        return type.matches("[0]|[2]") ?
                R.drawable.row_icon_message_scheduled : R.drawable.row_icon_message_paused;
    }
}
