/*
 * Tests the version row of the settings activity against a local update server that runs as a
 * separate java process. A test optionally starts the server, clicks the row and polls the main
 * looper until the row is enabled again, which marks the end of the update task. Results are read
 * from toasts, dialogs, started activities and the lines the server prints. A daemon thread copies
 * the server's output into a thread-safe list, and the server is destroyed after every test. The
 * last two tests cover cancelling a running check through a captured executor and the rules of the
 * version comparison.
 */
package com.transsion.applock.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.transsion.applock.activity.GPSettingsActivity;
import com.transsion.applocknprotect.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The version row of GPSettingsActivity against stubs/update-server/UpdateServer.java, run as its own
 * process on 127.0.0.1:443 (the code's host name resolves there via surefire's jdk.net.hosts.file).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String PKG = "com.transsion.applocknprotect";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process server;
    /**
     * Written by the reader thread while the test thread reads it, hence the copy-on-write list.
     */
    private final List<String> serverLines = new CopyOnWriteArrayList<>();
    private Activity activity;
    private View row;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GPSettingsActivity.class).setup().get();
        // item_08 is the row whose click starts the update check.
        row = activity.findViewById(R.id.item_08);
    }

    @After
    public void stopServer() throws Exception {
        // Tests such as serverDown never start a server, so server may be null.
        if (server != null) {
            server.destroy();
            // Waits up to ten seconds for the process to exit before the next test may start
            // another server.
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    private void startServer(String... versionsFile) throws Exception {
        // Runs the server as a single-file source program with the test's own JDK, from the
        // project base directory; an optional argument names a versions file, as the
        // unknown-package test passes.
        List<String> cmd = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/update-server/UpdateServer.java"));
        cmd.addAll(List.of(versionsFile));
        // redirectErrorStream merges stderr into stdout, so one reader sees every line and the
        // process cannot stall on an unread error pipe.
        server = new ProcessBuilder(cmd).directory(new File(System.getProperty("basedir", ".")))
                .redirectErrorStream(true).start();
        CountDownLatch ready = new CountDownLatch(1);
        // Copies each output line into serverLines and releases the latch when READY appears; the
        // exception handler ends the thread quietly when the stream breaks at destroy.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    serverLines.add(line);
                    if (line.equals("READY")) ready.countDown();
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the test JVM alive if the stream never closes.
        reader.setDaemon(true);
        reader.start();
        // Fails with everything the server printed if READY does not arrive within 60 seconds.
        if (!ready.await(60, TimeUnit.SECONDS)) fail("server not ready: " + serverLines);
    }

    /** Clicks the version row and runs the main looper until the task has finished. */
    private void clickVersionRow() throws InterruptedException {
        row.performClick();
        // The request runs off the main thread, so the loop sleeps 20 ms and then idles the looper
        // to deliver posted results; the row being enabled again signals the end, with a 20-second
        // limit.
        long deadline = System.currentTimeMillis() + 20000;
        while (!row.isEnabled()) {
            if (System.currentTimeMillis() > deadline) fail("update check did not finish");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted just after the row was re-enabled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestToast() {
        // The toast uses a custom view, so its text is read from that view's tv TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv)).getText().toString();
    }

    private Dialog upgradeDialog() {
        // Only the progress dialog is left as the latest one when no upgrade dialog appears, so
        // these checks tell the upgrade case apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog instanceof ProgressDialog);
        return dialog;
    }

    @Test
    public void newerVersion_showsUpgradeDialog_confirmOpensStore_cancelCloses() throws Exception {
        startServer();
        clickVersionRow();
        Dialog dialog = upgradeDialog();
        String text = ((TextView) dialog.getWindow().findViewById(R.id.content_upgrade)).getText().toString();
        // The server's default data offers v1.1 with these two release notes, which is newer than
        // the installed version.
        assertTrue(text, text.startsWith("New version: v1.1") && text.contains("1. Faster unlocking\n2. Bug fixes"));
        // Cancel closes the dialog and opens nothing.
        dialog.getWindow().findViewById(R.id.cancel_upgrade).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickVersionRow();
        dialog = upgradeDialog();
        // Confirm sends the market URI to the store package.
        dialog.getWindow().findViewById(R.id.confirm_upgrade).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + PKG), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // No store app: the web page opens instead.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + PKG);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // The browser is registered only for the web URL. checkActivities(true) makes
        // startActivity fail for any intent that nothing resolves, so the store intent fails and
        // the web page opens instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        clickVersionRow();
        upgradeDialog().getWindow().findViewById(R.id.confirm_upgrade).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void sameOrOlderServerVersion_showsUpToDateToast() throws Exception {
        startServer();
        String upToDate = activity.getString(R.string.applock_update_status_16);
        // Installed versions equal to or newer than the server's 1.1, including the longer 1.1.1,
        // must each give one up-to-date toast and no upgrade dialog.
        for (String installed : new String[] {"1.1", "1.1.1", "2.0"}) {
            // Changes the installed versionName in place before the next check.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).versionName = installed;
            int toasts = ShadowToast.shownToastCount();
            clickVersionRow();
            assertEquals(installed, toasts + 1, ShadowToast.shownToastCount());
            assertEquals(installed, upToDate, latestToast());
            assertTrue(installed, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void unknownPackage_showsToastOfCode405() throws Exception {
        File versions = tmp.newFile("versions.properties");
        // The versions file lists only another package, so the server knows nothing of this app;
        // the app still shows the same status toast as when it is up to date.
        Files.writeString(versions.toPath(), "com.example.other.version=9.0\n");
        startServer(versions.getPath());
        clickVersionRow();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.applock_update_status_16), latestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The server logs before it answers, but its output reaches the reader thread a little later.
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the server's log line appears.
        while (!serverLines.contains("POST " + PKG + " en -> 405") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(serverLines.toString(), serverLines.contains("POST " + PKG + " en -> 405"));
    }

    @Test
    public void noNetwork_showsNoNetworkToast_andSendsNoRequest() throws Exception {
        startServer();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must toast and show no progress dialog, and half a second
        // later the server has still printed nothing but READY, so no request was made.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickVersionRow();
        assertEquals(activity.getString(R.string.applock_update_no_network), latestToast());
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(500);
        assertEquals(List.of("READY"), serverLines);
    }

    @Test
    public void serverDown_showsToastOfCode4004() throws Exception {
        // No server is running here, so the connection fails, and the app reports this with the
        // no-network toast.
        clickVersionRow();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.applock_update_no_network), latestToast());
    }

    @Test
    public void whileRunning_rowDisabledAndProgressShown_backCancels() {
        List<Runnable> pending = new ArrayList<>();
        // Captures the task's background work in a list instead of running it, so the task stays
        // in flight while the UI state is checked.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        row.performClick();
        assertFalse(row.isEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(1, pending.size());

        // Back on the progress dialog cancels the task, closes the dialog and re-enables the row.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.isEnabled());
        assertFalse(progress.isShowing());
        pending.get(0).run(); // cancelled: no request, no result shown
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void isOlderVersion_rules() {
        // Versions compare as dot-separated numbers part by part, so 10 is greater than 2. A
        // missing trailing part counts as older, as in 1.2 against 1.2.1. Equal strings are not
        // older, and a non-numeric part as in 1.x gives false.
        assertTrue(VersionUtils.isOlderVersion("1.0", "1.1"));
        assertTrue(VersionUtils.isOlderVersion("1.2.3", "1.10.0"));
        assertFalse(VersionUtils.isOlderVersion("1.10.0", "1.2.3"));
        assertFalse(VersionUtils.isOlderVersion("1.2", "1.2"));
        assertTrue(VersionUtils.isOlderVersion("1.2", "1.2.1"));
        assertFalse(VersionUtils.isOlderVersion("1.2.1", "1.2"));
        assertFalse(VersionUtils.isOlderVersion("1.x", "1.2"));
    }
}
