/*
 * Checks whether the app holds storage access and the right to install from unknown sources and,
 * when one is missing, requests it or sends the user to a settings screen. The has methods only
 * query state, while the open methods act. Each open method tries candidate intents in order
 * through start, which stops the chain at the first launch that does not throw. openFilePermission
 * asks for the legacy read and write grants first with request code REQ_STORAGE and returns. Only
 * once those grants are held does it open the all-files screen on Android 11 and later, so the
 * caller has to call it again after the user answers.
 */
package com.example.testinstall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检测与跳转工具。
 *
 * 这个类只负责“检查权限 + 打开设置页”，不负责安装 APK。
 */
final class PermissionHelper {
    private static final boolean PERMISSION_TRIM_LEGACY_STORAGE = false;
    private static final boolean PERMISSION_TRIM_WRITE_STORAGE = false;

    // 传统存储权限请求码。
    static final int REQ_STORAGE = 1001;

    private PermissionHelper() {
    }

    /**
     * For example, on API 29 with both legacy grants this returns true without asking about
     * all-files access. On API 30 and later, all-files access must also be on.
     */
    static boolean hasFilePermission(Activity act) {
        // 先看传统存储权限，Android 10 及以前主要靠它；Android 11 及以后还要看全部文件访问。
        if (!hasTraditionalStoragePermission(act)) {
            // Short-circuits, so Environment.isExternalStorageManager is never consulted while a
            // legacy grant is missing.
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    static boolean hasTraditionalStoragePermission(Activity act) {
        // 检查旧版读写存储权限，只要有一个缺失就返回 false。
        boolean canRead = ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean canWrite = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        return canRead && canWrite;
    }

    /**
     * Below API 26 the method returns true without any check.
     */
    static boolean hasInstallPermission(Activity act) {
        // Android 8.0 以后，应用能否安装还取决于每个安装器包名的“允许来自此来源的应用”。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return act.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * The order of steps matters: the runtime dialog comes first, and the all-files screen is
     * opened only when both legacy grants already exist.
     */
    static void openFilePermission(Activity act) {
        if (!hasTraditionalStoragePermission(act)) {
            ActivityCompat.requestPermissions(
                    act,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQ_STORAGE
            );
            Toast.makeText(act, "请先允许文件读写权限", Toast.LENGTH_LONG).show();
            // Returning here keeps the settings screen from opening on top of the runtime
            // permission dialog.
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent appSpecific = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            appSpecific.setData(Uri.parse("package:" + act.getPackageName()));
            appSpecific.addCategory(Intent.CATEGORY_DEFAULT);
            // start returns false when no activity handles the app-specific screen. The code then
            // falls back to the generic list, where the user has to find the app by hand.
            if (start(act, appSpecific, "请打开文件管理开关，然后按返回键")) {
                return;
            }

            Intent generic = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            start(act, generic, "请在列表里找到本安装器并打开文件管理开关");
            return;
        }

        // This is reached only below API 30 and only when both legacy grants are already held.
        ActivityCompat.requestPermissions(
                act,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQ_STORAGE
        );
    }

    static void openInstallPermission(Activity act) {
        // Below API 26 this does nothing, which matches hasInstallPermission reporting true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String pkg = act.getPackageName();

        // 先尝试直接打开设置里的“允许来自此来源的应用”详情页，失败再依次尝试后面的候选页面。
        Intent miuiLikeSubSettings = new Intent();
        // This targets an explicit component inside the settings app and asks it, through the
        // show_fragment extra, to show the external-sources page. If that component is not
        // present, startActivity throws and the next candidate is tried.
        miuiLikeSubSettings.setClassName("com.android.settings", "com.android.settings.SubSettings");
        miuiLikeSubSettings.putExtra(":settings:show_fragment",
                "com.android.settings.applications.appinfo.ExternalSourcesDetails");
        miuiLikeSubSettings.putExtra(":settings:source_metrics", 808);
        addPackageExtras(miuiLikeSubSettings, pkg);
        if (start(act, miuiLikeSubSettings, "请打开本安装器的“允许来自此来源的应用”")) {
            return;
        }

        Intent systemUnknownSources = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // This uses the standard action pinned to an explicit settings activity class, so the
        // system does not resolve the action here.
        systemUnknownSources.setClassName("com.android.settings", "com.android.settings.Settings$ManageExternalSourcesActivity");
        systemUnknownSources.setData(Uri.parse("package:" + pkg));
        systemUnknownSources.addCategory(Intent.CATEGORY_DEFAULT);
        addPackageExtras(systemUnknownSources, pkg);
        if (start(act, systemUnknownSources, "请打开本安装器的“允许来自此来源的应用”")) {
            return;
        }

        // The same action with only the package URI lets the system pick any activity that handles
        // it.
        Intent normalUnknownSources = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + pkg));
        normalUnknownSources.addCategory(Intent.CATEGORY_DEFAULT);
        addPackageExtras(normalUnknownSources, pkg);
        if (start(act, normalUnknownSources, "请打开本安装器的“允许来自此来源的应用”")) {
            return;
        }

        // This is the last resort. Its start result is ignored because nothing follows it.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.setData(Uri.parse("package:" + pkg));
        start(act, details, "请在应用详情里打开安装未知应用权限");
    }

    private static void addPackageExtras(Intent intent, String pkg) {
        // 以多种 extra 名字附上包名，供不同的设置页识别。
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, pkg);
        intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
        intent.putExtra("package", pkg);
        intent.putExtra("package_name", pkg);
    }

    /**
     * Returns true as soon as startActivity returns, and the toast appears only then. Catching
     * every Exception, such as ActivityNotFoundException or SecurityException, lets callers chain
     * fallbacks instead of crashing.
     */
    private static boolean start(Activity act, Intent intent, String msg) {
        // 统一处理跳转成功和失败两种情况，失败时只记录日志，交给下一个候选 Intent 继续尝试。
        try {
            act.startActivity(intent);
            Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            Log.w("PermissionHelper", "权限页跳转失败: " + intent + "；原因="
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
}
