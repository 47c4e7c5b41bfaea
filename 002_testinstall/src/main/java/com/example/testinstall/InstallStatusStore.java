/*
 * Keeps the last status message and the time it was saved in the "install_status" prefs.
 * readRecent returns "" when nothing was saved or the message is too old. The action and extra
 * constants name the status broadcast that InstallWorkerService sends alongside each save.
 */
package com.example.testinstall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the most recent install progress available to the foreground UI.
 */
final class InstallStatusStore {
    static final String ACTION_STATUS = "com.example.testinstall.ACTION_INSTALL_STATUS";
    static final String EXTRA_MESSAGE = "message";

    static final String PREFS = "install_status";

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_UPDATED_AT = "updated_at";

    private InstallStatusStore() {}

    static void save(Context context, String message) {
        // A null message is stored as "" so readers never get null from a saved entry.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_MESSAGE, message == null ? "" : message)
                .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
                .apply();
    }

    static String readRecent(Context context, long maxAgeMillis) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long updatedAt = prefs.getLong(KEY_UPDATED_AT, 0L);
        // Example: maxAgeMillis 5000 with a save made 6000 ms ago returns "".
        if (updatedAt <= 0L || System.currentTimeMillis() - updatedAt > maxAgeMillis) {
            return "";
        }
        return prefs.getString(KEY_MESSAGE, "");
    }

    static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
