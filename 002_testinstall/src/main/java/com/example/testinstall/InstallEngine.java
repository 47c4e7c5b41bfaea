/*
 * Reads game.properties from the assets: the package, versionCode, apk and obb list. Each listed
 * OBB asset is copied into the game's obb directory, and the new OBB set is recorded for later
 * cleanup. The APK asset is then streamed into a PackageInstaller session and committed with a
 * broadcast PendingIntent aimed at InstallResultReceiver. start runs all of this on its own thread
 * and posts every callback to the main handler, so status messages arrive in order before
 * onFinished or onError. readBundle, obbNames, assetSize and toUserErrorMessage are shared with
 * MainActivity.
 */
package com.example.testinstall;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Installs the game that rides in the assets: game.properties names it and its files. The OBB files
 * are copied to Android/obb/<package>/ on external storage, then the APK goes through a
 * PackageInstaller session whose result reaches InstallResultReceiver.
 */
final class InstallEngine {
    static final String BUNDLE = "game.properties";

    interface Listener {
        void onStatus(String message);

        void onFinished();

        void onError(Exception error);
    }

    private InstallEngine() {}

    /**
     * The work runs on its own thread; the listener is called on the main thread.
     */
    static void start(Context context, Listener listener) {
        // The application context is kept so the worker thread does not hold on to the calling
        // activity.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Status messages and onFinished go through the same main-thread handler, so every
                // status posted during install is delivered before onFinished.
                install(app, message -> main.post(() -> listener.onStatus(message)));
                main.post(listener::onFinished);
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }, "install-engine").start();
    }

    private interface Status {
        void report(String message);
    }

    private static void install(Context context, Status status) throws IOException {
        Properties game = readBundle(context);
        String packageName = game.getProperty("package");
        String versionCode = game.getProperty("versionCode");
        ArrayList<String> obbNames = obbNames(game);

        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        // An existing directory is reused. A plain file at this path makes mkdirs fail and lands
        // here, which the error test relies on.
        if (!obbDir.isDirectory() && !obbDir.mkdirs()) {
            throw new IOException("无法创建数据包目录: " + obbDir);
        }
        for (int i = 0; i < obbNames.size(); i++) {
            String name = obbNames.get(i);
            // The counter is 1-based: the second of three files reports "(2/3)".
            status.report("正在写入数据包 (" + (i + 1) + "/" + obbNames.size() + ") " + name);
            // A missing asset makes open throw FileNotFoundException. An existing file with the
            // same name in the directory is overwritten.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(new File(obbDir, name))) {
                copy(in, out);
            }
        }
        // Recorded only after every OBB is copied and before any session exists, so a failed copy
        // leaves nothing recorded and creates no session.
        InstallResultReceiver.rememberPendingObbCleanup(context, packageName, versionCode, obbNames);

        status.report("正在写入安装包");
        String apk = game.getProperty("apk");
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        // The session id doubles as the PendingIntent request code below, giving each session its
        // own PendingIntent. The tests find it again with the same id.
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = context.getAssets().open(apk);
                 OutputStream out = session.openWrite("base.apk", 0, -1)) {
                copy(in, out);
                // fsync makes sure the written bytes are persisted before commit hands the session
                // to the system.
                session.fsync(out);
            }
            Intent callback = new Intent(context, InstallResultReceiver.class)
                    .putExtra(InstallResultReceiver.EXTRA_TARGET_PACKAGE, packageName)
                    .putStringArrayListExtra(InstallResultReceiver.EXTRA_CURRENT_OBB_FILES, obbNames)
                    .putExtra(InstallResultReceiver.EXTRA_FORWARD_CONFIRM_TO_ACTIVITY, true);
            // Mutable, so that the installer can add its status to the broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, callback,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // commit returns at once; the outcome arrives later as a broadcast with the status
            // filled into the callback intent. The session is then closed by the try block.
            session.commit(pendingIntent.getIntentSender());
        }
        // Means only that the APK was submitted; the result comes later through
        // InstallResultReceiver.
        status.report("安装包已提交，请按系统提示完成安装");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    static Properties readBundle(Context context) throws IOException {
        Properties game = new Properties();
        // Reading through a UTF-8 Reader lets non-ASCII values such as the game name load;
        // Properties.load on a raw stream would decode ISO-8859-1.
        try (Reader reader = new InputStreamReader(context.getAssets().open(BUNDLE), StandardCharsets.UTF_8)) {
            game.load(reader);
        }
        return game;
    }

    /** The comma-separated obb entry, trimmed, blanks dropped. */
    static ArrayList<String> obbNames(Properties game) {
        ArrayList<String> names = new ArrayList<>();
        // A missing key splits "" into one blank and gives an empty list. "a.obb, ,b.obb" gives
        // [a.obb, b.obb].
        for (String name : game.getProperty("obb", "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /** The byte length of an asset, counted through its stream (a packed asset has no file size). */
    static long assetSize(Context context, String name) throws IOException {
        // Reads the whole asset to count it, so the cost grows with the asset's size.
        long size = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = context.getAssets().open(name)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                size += read;
            }
        }
        return size;
    }

    /**
     * A short message for the screen: no space left, a file missing from the bundle, no
     * permission, else the error's own message.
     */
    static String toUserErrorMessage(Exception error) {
        // With no message, the simple class name, such as "IOException", is matched and shown.
        String detail = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
        if (detail.contains("ENOSPC") || detail.contains("No space left")) {
            return "存储空间不足，请清理手机空间后重新安装";
        }
        // Checked before the FileNotFoundException case, so a FileNotFoundException whose message
        // contains EACCES gets the permission text, as the tests expect.
        if (error instanceof SecurityException || detail.contains("EACCES") || detail.contains("Permission denied")) {
            return "没有权限写入数据或安装应用，请先开启所需权限";
        }
        if (error instanceof FileNotFoundException) {
            return "安装包缺少文件: " + detail;
        }
        return "安装失败: " + detail;
    }
}
