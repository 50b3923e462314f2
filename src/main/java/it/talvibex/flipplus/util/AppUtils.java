package it.talvibex.flipplus.util;

import android.content.Context;

public class AppUtils {

    /**
     * Reads one of the app's bool settings, e.g. R.bool.allowSubscriptions.
     */
    public static boolean is(Context context, int boolId) {
        return context.getResources().getBoolean(boolId);
    }
}
