/*
 * Foreground service that runs one install task through InstallEngine. Each start first posts the
 * notification, then claims InstallTaskGuard; a refused claim is reported to the user, and the
 * instance stops unless its own task is still running. Engine status messages are saved to
 * InstallStatusStore and broadcast to this app only. When the task finishes or fails, the guard is
 * freed and the service stops with the latest start id.
 */
package com.example.testinstall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class InstallWorkerService extends Service {
    private static final String CHANNEL_ID = "obb_install_worker";
    private static final int FOREGROUND_NOTIFICATION_ID = 3322;
    /**
     * Per-instance flag. The guard is persisted, so it can be held while this instance runs no
     * task; in that case a refused start stops the service.
     */
    private boolean taskRunning;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service enters the foreground before anything else, so even the early-return path
        // below has posted its notification before it returns.
        startForeground(FOREGROUND_NOTIFICATION_ID, buildForegroundNotification());
        // stopSelf(int) does nothing if a newer start has arrived, so the id is recorded on every
        // start, including refused ones.
        lastStartId = startId;
        if (!InstallTaskGuard.tryStart(this)) {
            String message = "安装任务正在进行，请不要重复点击";
            InstallStatusStore.save(this, message);
            Intent statusIntent = new Intent(InstallStatusStore.ACTION_STATUS);
            // Setting the package limits delivery of the broadcast to receivers in this app.
            statusIntent.setPackage(getPackageName());
            statusIntent.putExtra(InstallStatusStore.EXTRA_MESSAGE, message);
            sendBroadcast(statusIntent);
            // A task of this instance keeps the service and its notification until it ends.
            if (!taskRunning) {
                finishWorker(startId);
            }
            return START_NOT_STICKY;
        }
        taskRunning = true;
        InstallEngine.start(this, new InstallEngine.Listener() {
            @Override
            public void onStatus(String message) {
                InstallStatusStore.save(InstallWorkerService.this, message);
                Intent statusIntent = new Intent(InstallStatusStore.ACTION_STATUS);
                statusIntent.setPackage(getPackageName());
                statusIntent.putExtra(InstallStatusStore.EXTRA_MESSAGE, message);
                sendBroadcast(statusIntent);
            }

            @Override
            public void onFinished() {
                // The guard is released before stopping, so the next start is accepted.
                // The latest start id also covers starts turned away while this task ran.
                taskRunning = false;
                InstallTaskGuard.markFinished(InstallWorkerService.this);
                finishWorker(lastStartId);
            }

            @Override
            public void onError(Exception error) {
                // The error text is also written to the receiver's last-result key, so both status
                // stores show it.
                String message = InstallEngine.toUserErrorMessage(error);
                getSharedPreferences(InstallResultReceiver.PREFS, MODE_PRIVATE)
                        .edit()
                        .putString(InstallResultReceiver.KEY_LAST_RESULT, message)
                        .apply();
                taskRunning = false;
                InstallTaskGuard.markFinished(InstallWorkerService.this);
                // Saved and broadcast once the guard is free, so the screen shows it as finished.
                onStatus(message);
                finishWorker(lastStartId);
            }
        });
        return START_NOT_STICKY;
    }

    private Notification buildForegroundNotification() {
        createNotificationChannel();
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setPackage(getPackageName());
        // From Android 12 a PendingIntent must state its mutability; FLAG_IMMUTABLE covers that,
        // and tapping the notification opens MainActivity.
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        piFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, piFlags);
        // From Android O a notification needs a channel id; older releases use the constructor
        // without one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        return builder
                .setSmallIcon(R.drawable.ic_permission_install)
                .setContentTitle("正在安装应用")
                .setContentText("正在写入数据包，请不要关闭安装器")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    /**
     * Creating a channel whose id already exists adds no duplicate, so it can run before every
     * notification. Low importance posts it without sound.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "安装进度",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("安装器正在写入数据包");
        manager.createNotificationChannel(channel);
    }

    private void finishWorker(int startId) {
        // Passing true also removes the notification, then the service stops only if startId is
        // still the latest.
        stopForeground(true);
        stopSelf(startId);
    }
}
