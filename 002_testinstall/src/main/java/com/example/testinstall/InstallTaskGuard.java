/*
 * Persists a single "install running" flag with its start time, so only one install task runs at a
 * time. A flag older than two hours counts as stale, which stops a task that never finished from
 * blocking all later starts. tryStart claims the flag, isRunning checks it with the same rules,
 * and markFinished clears it.
 */
package com.example.testinstall;

import android.content.Context;
import android.content.SharedPreferences;

final class InstallTaskGuard {
    private static final String PREFS = "install_task_guard";
    private static final String KEY_RUNNING = "running";
    private static final String KEY_STARTED_AT = "started_at";
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    private static final long MAX_RUNNING_AGE_MILLIS = 2 * 60 * 60 * 1000L;

    private InstallTaskGuard() {}

    /**
     * Synchronized with a blocking commit, so within this process the check and the claim cannot
     * interleave. The result is the commit's result, so a failed write also reports false.
     */
    static synchronized boolean tryStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long startedAt = prefs.getLong(KEY_STARTED_AT, 0L);
        boolean running = prefs.getBoolean(KEY_RUNNING, false);
        if (running && startedAt > 0L && System.currentTimeMillis() - startedAt < MAX_RUNNING_AGE_MILLIS) {
            return false;
        }
        return prefs.edit()
                .putBoolean(KEY_RUNNING, true)
                .putLong(KEY_STARTED_AT, System.currentTimeMillis())
                .commit();
    }

    static boolean isRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long startedAt = prefs.getLong(KEY_STARTED_AT, 0L);
        boolean running = prefs.getBoolean(KEY_RUNNING, false);
        return running && startedAt > 0L && System.currentTimeMillis() - startedAt < MAX_RUNNING_AGE_MILLIS;
    }

    static void markFinished(Context context) {
        // Clearing removes both keys, so isRunning and tryStart then see no running task.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
    }
}
