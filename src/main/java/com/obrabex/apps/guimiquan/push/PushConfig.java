package com.obrabex.apps.guimiquan.push;

/**
 * Push message types, as sent under "push_msg_type" and reported to MTA.
 */
public class PushConfig {

    /** The local reminder for a user who has not opened the app for a while (GMQReceiver). */
    private static final int TYPE_WAKEUP_SILENCE_USER = 101;

    /**
     * The label a type is reported under: a name for known types, else the number itself.
     */
    public static String getTypeStr(int type) {
        switch (type) {
        // Only 101 has a name; any other type is reported as its number, e.g. 7 as "7".
        case TYPE_WAKEUP_SILENCE_USER:
            return "wakeup_silence_user";
        default:
            return String.valueOf(type);
        }
    }
}
