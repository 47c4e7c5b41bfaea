/*
 * Handles two kinds of broadcast: system package added or replaced notices, and PackageInstaller
 * status callbacks. A status callback either opens the system confirm page, or on success logs the
 * target's installed state, deletes the target's old .obb files outside a keep list and opens the
 * target app, or on failure reports the system message. A cleanup record saved in the
 * "install_debug" prefs by rememberPendingObbCleanup lets the same OBB cleanup run later, once a
 * package broadcast or cleanupPendingObbIfTargetInstalled finds the expected version installed.
 * Every result is written to prefs, to InstallStatusStore and to a timestamped log file.
 */
package com.example.testinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InstallResultReceiver extends BroadcastReceiver {
    /**
     * Extras that the status callback intent carries: the target package name, the OBB file names
     * to keep, and whether the confirm page goes through ConfirmInstallActivity.
     */
    public static final String EXTRA_TARGET_PACKAGE = "target_package";
    public static final String EXTRA_CURRENT_OBB_FILES = "current_obb_files";
    public static final String EXTRA_FORWARD_CONFIRM_TO_ACTIVITY = "forward_confirm_to_activity";
    /**
     * Public because InstallWorkerService writes its error messages under this same key and prefs
     * file.
     */
    public static final String KEY_LAST_RESULT = "last_result";
    public static final String PREFS = "install_debug";

    /**
     * These four keys form one pending cleanup record; rememberPendingObbCleanup writes them and
     * clearPendingObbCleanup removes them together.
     */
    private static final String KEY_PENDING_PACKAGE = "pending_cleanup_package";
    private static final String KEY_PENDING_VERSION_CODE = "pending_cleanup_version_code";
    private static final String KEY_PENDING_OBB_FILES = "pending_cleanup_obb_files";
    private static final String KEY_PENDING_START_TIME = "pending_cleanup_start_time";
    /**
     * When true, each log line is also appended to a file under the public Downloads folder.
     */
    private static final boolean TEST_LOG_MODE = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry no install status, so they must return before EXTRA_STATUS is
        // read.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            handlePackageChanged(context, intent.getData());
            return;
        }

        // An intent with no status extra defaults to STATUS_FAILURE and so takes the failure
        // branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String systemMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        appendLog(context, "安装回调 status=" + status + " message=" + (systemMessage == null ? "" : systemMessage));

        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The system puts the confirm activity intent here; it must be started or the install
            // session waits.
            Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirmIntent != null) {
                saveResult(context, "请在系统安装页继续安装");
                if (intent.getBooleanExtra(EXTRA_FORWARD_CONFIRM_TO_ACTIVITY, false)) {
                    forwardConfirmToActivity(context, intent);
                } else {
                    // A receiver's context has no activity task, so starting an activity from it
                    // needs NEW_TASK.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmIntent);
                }
            } else {
                appendLog(context, "系统要求用户确认，但没有返回确认页面");
                saveResult(context, "请重新点击开始安装");
            }
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            saveResult(context, "安装成功");
            Toast.makeText(context, "安装完成", Toast.LENGTH_LONG).show();
            // Order matters: log state, clean up with the keep list from this callback, then drop
            // the pending record so a later package broadcast does not run the cleanup again. The
            // record is cleared even when the cleanup was skipped.
            String targetPackage = intent.getStringExtra(EXTRA_TARGET_PACKAGE);
            appendTargetPackageState(context, targetPackage);
            ArrayList<String> currentObbFiles = intent.getStringArrayListExtra(EXTRA_CURRENT_OBB_FILES);
            cleanupOldObbAfterInstall(context, targetPackage, currentObbFiles);
            clearPendingObbCleanup(context);
            if (targetPackage != null && !targetPackage.isEmpty()) {
                // Returns null when the package has no launcher entry, which leads to the "open
                // from desktop" message.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
                if (launchIntent != null) {
                    appendLog(context, "正在打开目标应用: " + targetPackage);
                    saveResult(context, "安装完成，正在打开应用");
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } else {
                    appendLog(context, "安装成功，但没有找到打开入口: " + targetPackage);
                    saveResult(context, "安装完成，请在桌面打开应用");
                }
            }
        } else {
            // A blank system message is replaced with generic text so the log and toast always
            // show something.
            if (systemMessage == null || systemMessage.isEmpty()) {
                systemMessage = "安装失败，系统未返回详细原因";
            }
            appendLog(context, "安装失败: " + systemMessage);
            saveResult(context, "安装失败，请重新安装或反馈问题");
            Toast.makeText(context, systemMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void appendTargetPackageState(Context context, String targetPackage) {
        if (targetPackage == null || targetPackage.isEmpty()) {
            appendLog(context, "目标包安装状态: 包名为空");
            return;
        }
        try {
            // Flags 0 is enough for the version fields; NameNotFoundException means the package is
            // not installed.
            PackageInfo info = context.getPackageManager().getPackageInfo(targetPackage, 0);
            appendLog(context, "目标包安装状态: installed=true package=" + targetPackage
                    + " versionCode=" + getLongVersionCode(info)
                    + " versionName=" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            appendLog(context, "目标包安装状态: installed=false package=" + targetPackage);
        }
    }
    private void forwardConfirmToActivity(Context context, Intent sourceIntent) {
        Intent activityIntent = new Intent(context, ConfirmInstallActivity.class);
        activityIntent.setPackage(context.getPackageName());
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies every extra, including EXTRA_INTENT and the status, so the activity can start the
        // confirm page itself.
        activityIntent.putExtras(sourceIntent);
        activityIntent.putExtra("com.example.testinstall.EXTRA_FOREGROUND_INSTALL_CALLBACK", true);
        appendLog(context, "把系统安装确认页交给透明中转页打开");
        context.startActivity(activityIntent);
    }

    /**
     * Stores the record for a deferred cleanup. A blank package or an empty keep list clears any
     * old record instead, since the cleanup would be skipped anyway. A null version code is stored
     * as "", which turns off the version check in isPendingTargetInstalled.
     */
    static void rememberPendingObbCleanup(Context context, String targetPackage, String targetVersionCode,
                                          List<String> currentObbFiles) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (targetPackage == null || targetPackage.isEmpty() || currentObbFiles == null || currentObbFiles.isEmpty()) {
            clearPendingObbCleanup(context);
            return;
        }
        prefs.edit()
                .putString(KEY_PENDING_PACKAGE, targetPackage)
                .putString(KEY_PENDING_VERSION_CODE, targetVersionCode == null ? "" : targetVersionCode)
                .putString(KEY_PENDING_OBB_FILES, joinObbNames(currentObbFiles))
                .putLong(KEY_PENDING_START_TIME, System.currentTimeMillis())
                .apply();
    }

    static void cleanupPendingObbIfTargetInstalled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String targetPackage = prefs.getString(KEY_PENDING_PACKAGE, "");
        if (targetPackage == null || targetPackage.isEmpty()) {
            return;
        }
        // While the expected version is not yet installed, the record stays so a later package
        // broadcast can retry.
        if (!isPendingTargetInstalled(context, prefs, targetPackage)) {
            appendLogStatic(context, "目标应用安装完成后会自动整理数据包");
            return;
        }
        ArrayList<String> currentObbFiles = splitObbNames(prefs.getString(KEY_PENDING_OBB_FILES, ""));
        // The receiver has no instance fields, so a fresh object can run the instance cleanup
        // method.
        new InstallResultReceiver().cleanupOldObbAfterInstall(context, targetPackage, currentObbFiles);
        clearPendingObbCleanup(context);
    }

    /**
     * For "package:com.x" the scheme-specific part is "com.x". Only a broadcast for the package in
     * the pending record triggers the deferred cleanup, which checks the installed version and time.
     */
    private void handlePackageChanged(Context context, Uri packageUri) {
        // A package broadcast's data is normally a "package:" URI; without one there is no name to
        // match.
        if (packageUri == null) {
            appendLog(context, "跳过清理旧 OBB：系统广播没有包名");
            return;
        }
        String packageName = packageUri.getSchemeSpecificPart();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String targetPackage = prefs.getString(KEY_PENDING_PACKAGE, "");
        if (targetPackage == null || targetPackage.isEmpty() || !targetPackage.equals(packageName)) {
            return;
        }
        cleanupPendingObbIfTargetInstalled(context);
    }

    /**
     * True only if the package is installed, its version code matches the stored one as a string,
     * and it was updated after the record was made. Example: expected "42" with 41 installed gives
     * false; start time 1000 with lastUpdateTime 900 gives false, because the old install is still
     * there. A missing start time (0) skips the time check.
     */
    private static boolean isPendingTargetInstalled(Context context, SharedPreferences prefs, String targetPackage) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(targetPackage, 0);
            String expectedVersionCode = prefs.getString(KEY_PENDING_VERSION_CODE, "");
            if (expectedVersionCode != null && !expectedVersionCode.isEmpty()) {
                String installedVersionCode = String.valueOf(getLongVersionCode(info));
                if (!expectedVersionCode.equals(installedVersionCode)) {
                    return false;
                }
            }
            long startTime = prefs.getLong(KEY_PENDING_START_TIME, 0L);
            return startTime <= 0L || info.lastUpdateTime >= startTime;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    private static long getLongVersionCode(PackageInfo info) {
        // From Android P the long version code also holds the major version bits; older releases
        // only have the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * Deletes every regular file ending in ".obb" (any case) in Android/obb/<package> whose exact
     * name is not in the keep list. Example: keep {main.5.x.obb} with main.4.x.obb, main.5.x.obb
     * and notes.txt present deletes only main.4.x.obb. Subfolders and other files are left alone.
     */
    private void cleanupOldObbAfterInstall(Context context, String targetPackage, ArrayList<String> currentObbFiles) {
        if (targetPackage == null || targetPackage.isEmpty()) {
            appendLog(context, "跳过清理旧 OBB：目标包名为空");
            return;
        }
        // Without a keep list the cleanup is skipped rather than deleting every OBB.
        if (currentObbFiles == null || currentObbFiles.isEmpty()) {
            appendLog(context, "跳过清理旧 OBB：本次没有新版 OBB 保留名单");
            return;
        }

        Set<String> keepNames = new HashSet<>(currentObbFiles);
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + targetPackage);
        File[] files = obbDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if (files == null) {
            appendLog(context, "跳过清理旧 OBB：目录不存在或不可读取");
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".obb")) {
                if (keepNames.contains(file.getName())) {
                    appendLog(context, "保留本次新版 OBB: " + file.getName());
                } else {
                    // The size is read before deleting, because length() returns 0 once the file
                    // is gone.
                    long size = file.length();
                    boolean deleted = file.delete();
                    appendLog(context, "清理旧 OBB: " + file.getName() + " size=" + size + " deleted=" + deleted);
                }
            }
        }
    }

    /**
     * Joins names with newlines and skips null or empty entries, so ["a", "", "b"] becomes "a\nb";
     * splitObbNames reverses this.
     */
    private static String joinObbNames(List<String> obbFiles) {
        StringBuilder builder = new StringBuilder();
        for (String obbFile : obbFiles) {
            if (obbFile == null || obbFile.isEmpty()) continue;
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(obbFile);
        }
        return builder.toString();
    }

    private static ArrayList<String> splitObbNames(String value) {
        ArrayList<String> result = new ArrayList<>();
        if (value == null || value.isEmpty()) return result;
        // Each line is trimmed and blank lines are dropped; an empty string gives an empty list.
        for (String line : value.split("\\n")) {
            if (!line.trim().isEmpty()) {
                result.add(line.trim());
            }
        }
        return result;
    }

    private void saveResult(Context context, String result) {
        saveResultStatic(context, result);
    }

    /**
     * One result goes to three places: the last-result key here, InstallStatusStore with its
     * timestamp, and the log file.
     */
    private static void saveResultStatic(Context context, String result) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_LAST_RESULT, result).apply();
        InstallStatusStore.save(context, result);
        appendLogStatic(context, result);
    }

    /**
     * All four record keys are removed in one edit, so no partial record is left behind.
     */
    private static void clearPendingObbCleanup(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_PENDING_PACKAGE)
                .remove(KEY_PENDING_VERSION_CODE)
                .remove(KEY_PENDING_OBB_FILES)
                .remove(KEY_PENDING_START_TIME)
                .apply();
    }

    private void appendLog(Context context, String message) {
        appendLogStatic(context, message);
    }

    private static void appendLogStatic(Context context, String message) {
        // A new formatter is built on each call; Locale.US keeps the digits ASCII on every device
        // locale.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message;
        writeLogLine(getAppPrivateLogFile(context), line);
        if (TEST_LOG_MODE) {
            writeLogLine(getPublicDownloadLogFile(context), line);
        }
    }

    private static File getAppPrivateLogFile(Context context) {
        try {
            // The external app folder is preferred; it falls back to internal storage when that
            // folder is null or the call throws.
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            return new File(dir, "install_debug_log.txt");
        } catch (Exception ignored) {
            return new File(context.getFilesDir(), "install_debug_log.txt");
        }
    }

    private static File getPublicDownloadLogFile(Context context) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File appDir = new File(downloads, "ApkInstallerAutoPackagerLogs");
        return new File(appDir, context.getPackageName() + "_install_debug_log.txt");
    }

    /**
     * Creates parent folders, then appends one line. Any failure is swallowed so logging cannot
     * break the install flow.
     */
    private static void writeLogLine(File logFile, String line) {
        try {
            File parent = logFile.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (Exception ignored) {
        }
    }
}
