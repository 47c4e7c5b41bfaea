/*
 * Screen of the installer. onCreate inflates the binding, fills in the bundled game's details and
 * wires the clicks. onResume registers for status broadcasts, runs the deferred OBB cleanup check,
 * redraws both permission rows and shows the latest stored status; onPause unregisters. The main
 * button handles whatever is missing in a fixed order and otherwise starts InstallWorkerService in
 * the foreground. Progress comes back through ACTION_STATUS broadcasts while the screen is
 * visible, and through InstallStatusStore when it returns.
 */
package com.example.testinstall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.testinstall.databinding.ActivityMainBinding;

import java.io.IOException;
import java.util.Properties;

/**
 * The installer's screen: the game in the bundle, the two permissions it needs, the install status
 * and the button that opens what is missing or starts the install.
 */
public class MainActivity extends Activity {
    /** A status older than this is not shown when the screen comes back. */
    private static final long STATUS_MAX_AGE_MILLIS = 10 * 60 * 1000L;

    private ActivityMainBinding binding;

    /**
     * Registered only between onResume and onPause. A message sent while the screen is away is
     * picked up through readRecent on the next resume.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null message leaves the text as it is and only refreshes the progress bar.
            showStatus(intent.getStringExtra(InstallStatusStore.EXTRA_MESSAGE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        showGame();

        View.OnClickListener openFiles = v -> PermissionHelper.openFilePermission(this);
        binding.iconSd.setOnClickListener(openFiles);
        binding.tvActionSd.setOnClickListener(openFiles);
        View.OnClickListener openInstall = v -> PermissionHelper.openInstallPermission(this);
        binding.iconInstall.setOnClickListener(openInstall);
        binding.tvActionInstall.setOnClickListener(openInstall);
        binding.btnMain.setOnClickListener(v -> onMainButton());
        binding.rowOfficialSite.setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.official_site_url)))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(InstallStatusStore.ACTION_STATUS);
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
        // Runs on every resume, so older OBB files are also cleaned up when the user comes back
        // after the game was installed by other means.
        InstallResultReceiver.cleanupPendingObbIfTargetInstalled(this);
        // Re-checked on each resume because the user grants these on settings pages outside the
        // app.
        showPermissions();
        // Stored statuses older than ten minutes (600 000 ms) are not shown.
        showStatus(InstallStatusStore.readRecent(this, STATUS_MAX_AGE_MILLIS));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(statusReceiver);
        super.onPause();
    }

    private void showGame() {
        try {
            // On IOException, fields after the failing step stay empty and the status line shows
            // the short error message.
            Properties game = InstallEngine.readBundle(this);
            binding.tvGameNameValue.setText(game.getProperty("name"));
            binding.tvPackageValue.setText(game.getProperty("package"));
            binding.tvVersionValue.setText(game.getProperty("versionName") + " (" + game.getProperty("versionCode") + ")");
            binding.tvApkSizeValue.setText(Formatter.formatFileSize(this,
                    InstallEngine.assetSize(this, game.getProperty("apk"))));
            // Sums the sizes of all listed OBBs; with none listed it shows the formatted zero.
            long dataSize = 0;
            for (String obb : InstallEngine.obbNames(game)) {
                dataSize += InstallEngine.assetSize(this, obb);
            }
            binding.tvDataSizeValue.setText(Formatter.formatFileSize(this, dataSize));
        } catch (IOException e) {
            binding.tvStatusMain.setText(InstallEngine.toUserErrorMessage(e));
        }
    }

    private void showPermissions() {
        boolean files = PermissionHelper.hasFilePermission(this);
        binding.iconSd.setImageResource(files ? R.drawable.ic_permission_ok : R.drawable.ic_permission_files);
        binding.tvActionSd.setText(files ? "文件读写权限：已开启" : "文件读写权限：未开启，点击开启");
        binding.tvActionSd.setTextColor(getColor(files ? R.color.installer_success : R.color.installer_danger));

        boolean install = PermissionHelper.hasInstallPermission(this);
        binding.iconInstall.setImageResource(install ? R.drawable.ic_permission_ok : R.drawable.ic_permission_install);
        binding.tvActionInstall.setText(install ? "安装应用权限：已开启" : "安装应用权限：未开启，点击开启");
        binding.tvActionInstall.setTextColor(getColor(install ? R.color.installer_success : R.color.installer_danger));
    }

    private void showStatus(String message) {
        // Null or empty leaves the previous text in place.
        if (message != null && !message.isEmpty()) {
            binding.tvStatusMain.setText(message);
        }
        // Visibility follows the task guard rather than the message, so the bar disappears once
        // the task has released it.
        binding.progressBar.setVisibility(InstallTaskGuard.isRunning(this) ? View.VISIBLE : View.GONE);
    }

    /** Opens what is missing first; with both permissions held, starts the install. */
    private void onMainButton() {
        if (!PermissionHelper.hasFilePermission(this)) {
            PermissionHelper.openFilePermission(this);
        } else if (!PermissionHelper.hasInstallPermission(this)) {
            PermissionHelper.openInstallPermission(this);
        } else {
            // Before API 26 ContextCompat falls back to startService; on later versions the
            // service must go foreground soon after starting.
            ContextCompat.startForegroundService(this, new Intent(this, InstallWorkerService.class));
        }
    }
}
