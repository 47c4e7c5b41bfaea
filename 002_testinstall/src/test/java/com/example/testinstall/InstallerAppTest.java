/*
 * Runs the installer app under Robolectric with a session shadow that records the bytes written
 * into it. Each test launches MainActivity on the bundled assets: one game package, game.apk and a
 * single OBB. Tests grant permissions through shadows, tap the main button and run the started
 * service themselves, then poll the main looper until InstallTaskGuard is released. The system
 * installer's answers and the PACKAGE_ADDED broadcast are played by sending straight to
 * InstallResultReceiver. Together the tests cover the path from button to commit, result handling
 * afterwards, and deletion of older OBB files.
 */
package com.example.testinstall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallerAppTest.RecordingSession.class)
public class InstallerAppTest {
    private static final String GAME = "com.example.samplegame";
    private static final String OBB = "main.1.com.example.samplegame.obb";
    /**
     * A file the tests create before installing, to check that earlier OBBs of the game are
     * deleted or kept at the right moments.
     */
    private static final String OLD_OBB = "main.0.com.example.samplegame.obb";

    /** Keeps what the installer session is given (Robolectric's own session drops it). */
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static because Robolectric creates the shadow instances; launch resets it so tests don't
         * see each other's bytes.
         */
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            // Only write(int) is overridden because FilterOutputStream's array write calls
            // write(int) for each byte, so every byte is recorded whichever write the engine uses.
            return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
                @Override
                public void write(int b) throws IOException {
                    written.write(b);
                    super.write(b);
                }
            };
        }
    }

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        RecordingSession.written.reset();
        // Gives getExternalStorageDirectory a writable directory for the OBB copies.
        ShadowEnvironment.addExternalDir("sdcard");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void resetInstallSource() {
        // Cleared after each test so an install grant does not carry into the next.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private void grantFiles() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants both the runtime storage permissions and the all-files app op, so the file
        // permission reads as held under older and newer storage rules.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private void grantAll() {
        grantFiles();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private File obbDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + GAME);
    }

    private File oldObb() throws IOException {
        File old = new File(obbDir(), OLD_OBB);
        old.getParentFile().mkdirs();
        // Only the file's existence matters; the three bytes are arbitrary.
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        return old;
    }

    /** Taps the main button and runs the service it starts until the install task is done. */
    private void runInstall() throws InterruptedException {
        click(R.id.btn_main);
        // startForegroundService is only recorded under Robolectric, so the test builds and starts
        // the service from that intent itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(InstallWorkerService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1.
        Robolectric.buildService(InstallWorkerService.class, service).create().startCommand(0, 1);
        finishTask();
    }

    /** Runs the main looper until the install task has released its guard. */
    private void finishTask() throws InterruptedException {
        // Polls for up to ten seconds. The engine's thread runs for real, and idling the looper
        // delivers its posts; if time runs out, the assertions decide.
        long end = System.currentTimeMillis() + 10_000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (InstallTaskGuard.isRunning(app) && System.currentTimeMillis() < end);
    }

    private List<PackageInstaller.SessionInfo> sessions() {
        return app.getPackageManager().getPackageInstaller().getAllSessions();
    }

    /** Plays the system installer's part: answers the committed session with a status. */
    private void systemAnswers(Intent fillIn) throws Exception {
        // FLAG_NO_CREATE returns the existing PendingIntent with this request code and an intent
        // matching by filterEquals, which ignores extras. That is the one the engine committed
        // with.
        PendingIntent callback = PendingIntent.getBroadcast(app, sessions().get(0).getSessionId(),
                new Intent(app, InstallResultReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The fill-in intent adds the status extras to the stored intent, as the system does when
        // it answers.
        callback.send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the system's PACKAGE_ADDED broadcast. Robolectric registers a manifest receiver's filter
     * without its data scheme, so the broadcast is addressed to the receiver.
     */
    private void packageAdded(String packageName) {
        // The data URI carries the package name as "package:<name>".
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(app, InstallResultReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installGame(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.setLongVersionCode(versionCode);
        // Set a second ahead of the clock, so it is later than any time taken earlier in the test.
        info.lastUpdateTime = System.currentTimeMillis() + 1000;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void screenShowsTheBundledGameAndMissingPermissions() throws IOException {
        assertEquals("示例游戏", text(R.id.tv_game_name_value));
        assertEquals(GAME, text(R.id.tv_package_value));
        assertEquals("1.0 (1)", text(R.id.tv_version_value));
        // Expected sizes come from reading the same assets, so they follow whatever files are
        // bundled.
        assertEquals(Formatter.formatFileSize(app, asset("game.apk").length), text(R.id.tv_apk_size_value));
        assertEquals(Formatter.formatFileSize(app, asset(OBB).length), text(R.id.tv_data_size_value));
        assertTrue(text(R.id.tv_action_sd).contains("未开启"));
        assertTrue(text(R.id.tv_action_install).contains("未开启"));
    }

    @Test
    public void storagePermissionIsRequestedThenTheAllFilesPageOpens() {
        click(R.id.btn_main);
        // With neither permission held, the button first asks for the runtime storage permissions.
        List<String> requested = List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(requested.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertTrue(requested.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.tv_action_sd);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.getAction());
        // Points at the installer's own package.
        assertEquals("package:com.example.testinstall", page.getDataString());
    }

    @Test
    public void installSourceChainMovesToTheNextPageWhenOneCannotStart() {
        grantFiles();
        // With activity checking on, starting an unresolved intent throws. Only the second
        // settings page is registered, so the first attempt must fail and the chain move on.
        shadowOf(app).checkActivities(true);
        ComponentName second = new ComponentName("com.android.settings",
                "com.android.settings.Settings$ManageExternalSourcesActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(second);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(second, filter);

        click(R.id.btn_main);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, page.getComponent());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.getAction());
        // Exactly one page is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installCopiesTheObbAndCommitsTheApk() throws Exception {
        grantAll();
        // Pausing and resuming reruns onResume so the permission rows redraw after the grant.
        controller.pause().resume();
        assertTrue(text(R.id.tv_action_sd).contains("已开启"));

        runInstall();

        assertArrayEquals(asset(OBB), Files.readAllBytes(new File(obbDir(), OBB).toPath()));
        assertArrayEquals(asset("game.apk"), RecordingSession.written.toByteArray());
        assertEquals(GAME, sessions().get(0).getAppPackageName());
        assertEquals("安装包已提交，请按系统提示完成安装", text(R.id.tv_status_main));
        assertFalse(InstallTaskGuard.isRunning(app));
    }

    @Test
    public void aSecondStartWhileOneRunsOnlyReportsIt() throws Exception {
        grantAll();
        // Taking the guard first makes the service find a task already running.
        assertTrue(InstallTaskGuard.tryStart(app));

        runInstall();

        assertEquals("安装任务正在进行，请不要重复点击", text(R.id.tv_status_main));
        // No session is created by the refused start.
        assertTrue(sessions().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aSecondStartInTheSameServiceLeavesTheRunningTaskInTheForeground() throws Exception {
        grantAll();
        click(R.id.btn_main);
        InstallWorkerService worker = Robolectric.buildService(InstallWorkerService.class,
                shadowOf(app).getNextStartedService()).create().get();
        // Two direct starts with ids 1 and 2, as a double tap would give, on one service instance.
        worker.onStartCommand(null, 0, 1);
        worker.onStartCommand(null, 0, 2);

        assertFalse(shadowOf(worker).isForegroundStopped());
        assertFalse(shadowOf(worker).isStoppedBySelf());
        finishTask();
        assertEquals(1, sessions().size());
        // Foreground ends only after the single task finishes, and stopSelf uses the latest start
        // id, 2.
        assertTrue(shadowOf(worker).isForegroundStopped());
        assertEquals(2, shadowOf(worker).getStopSelfId());
    }

    @Test
    public void anErrorReachesTheScreenAndFreesTheGuard() throws Exception {
        grantAll();
        obbDir().getParentFile().mkdirs();
        // An empty file where the directory should be makes mkdirs fail inside the engine.
        Files.write(obbDir().toPath(), new byte[0]);

        runInstall();

        // The engine's IOException falls through to toUserErrorMessage's general case and gets its
        // prefix.
        assertTrue(text(R.id.tv_status_main).startsWith("安装失败: 无法创建数据包目录"));
        assertFalse(InstallTaskGuard.isRunning(app));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void errorsBecomeShortMessages() {
        assertEquals("存储空间不足，请清理手机空间后重新安装",
                InstallEngine.toUserErrorMessage(new IOException("write failed: ENOSPC (No space left on device)")));
        assertEquals("安装包缺少文件: game.apk", InstallEngine.toUserErrorMessage(new FileNotFoundException("game.apk")));
        assertEquals("没有权限写入数据或安装应用，请先开启所需权限",
                InstallEngine.toUserErrorMessage(new FileNotFoundException("/sdcard/x: open failed: EACCES (Permission denied)")));
        assertEquals("没有权限写入数据或安装应用，请先开启所需权限",
                InstallEngine.toUserErrorMessage(new SecurityException("denied")));
        assertEquals("安装失败: boom", InstallEngine.toUserErrorMessage(new IOException("boom")));
    }

    @Test
    public void userActionIsForwardedThroughTheConfirmActivity() throws Exception {
        grantAll();
        runInstall();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");

        systemAnswers(new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));

        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmInstallActivity.class.getName(), forwarded.getComponent().getClassName());
        ConfirmInstallActivity step = Robolectric.buildActivity(ConfirmInstallActivity.class, forwarded).setup().get();
        // The relay started the carried confirmation intent and is finishing.
        assertEquals(confirm.getAction(), shadowOf(step).getNextStartedActivity().getAction());
        assertTrue(step.isFinishing());
        assertEquals("请在系统安装页继续安装", InstallStatusStore.readRecent(app, 60_000));
    }

    @Test
    public void successDeletesOldObbKeepsTheNewOneAndOpensTheGame() throws Exception {
        grantAll();
        File old = oldObb();
        runInstall();
        // Version 1 matches the versionCode in the bundle.
        installGame(1);
        ComponentName gameActivity = new ComponentName(GAME, GAME + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameActivity, launcher);
        // Cleared so the next started activity read below is the game launch.
        shadowOf(app).clearNextStartedActivities();

        systemAnswers(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));

        assertFalse(old.exists());
        assertTrue(new File(obbDir(), OBB).exists());
        assertEquals("安装完成", ShadowToast.getTextOfLatestToast());
        assertEquals(gameActivity, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void failureShowsTheSystemMessage() throws Exception {
        grantAll();
        runInstall();

        systemAnswers(new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INSUFFICIENT_STORAGE"));

        assertEquals("INSTALL_FAILED_INSUFFICIENT_STORAGE", ShadowToast.getTextOfLatestToast());
        String log = new String(Files.readAllBytes(
                new File(app.getExternalFilesDir(null), "install_debug_log.txt").toPath()), "UTF-8");
        // Each log line is the time to the millisecond, then the message.
        assertTrue(log.matches("(?s).*\\d{2}:\\d{2}:\\d{2}\\.\\d{3} 安装失败: INSTALL_FAILED_INSUFFICIENT_STORAGE\n.*"));
        controller.pause().resume();
        // On return the screen shows a general failure text rather than the system message.
        assertEquals("安装失败，请重新安装或反馈问题", text(R.id.tv_status_main));
    }

    @Test
    public void deferredCleanupRunsOnPackageAddedForTheGameOnly() throws Exception {
        grantAll();
        File old = oldObb();
        runInstall();

        // Broadcasts for other packages must leave the old OBB alone.
        packageAdded("com.example.other");
        assertTrue(old.exists());

        // Version 2 differs from the recorded versionCode 1, so no cleanup yet.
        installGame(2);
        packageAdded(GAME);
        assertTrue(old.exists());

        // With the matching version installed, the old OBB goes and the new one stays.
        installGame(1);
        packageAdded(GAME);
        assertFalse(old.exists());
        assertTrue(new File(obbDir(), OBB).exists());
    }

    @Test
    public void deferredCleanupRunsWhenTheScreenComesBackAfterTheGameIsInstalled() throws Exception {
        grantAll();
        File old = oldObb();
        runInstall();

        controller.pause().resume();
        // Before the game is installed, resuming leaves the old OBB in place.
        assertTrue(old.exists());

        installGame(1);
        controller.pause().resume();
        assertFalse(old.exists());
        assertTrue(new File(obbDir(), OBB).exists());
    }

    @Test
    public void officialSiteRowOpensTheSite() {
        click(R.id.row_official_site);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(app.getString(R.string.official_site_url), site.getDataString());
    }
}
