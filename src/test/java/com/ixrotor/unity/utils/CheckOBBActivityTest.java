/*
 * Robolectric tests of CheckOBBActivity, the launcher screen that opens jnwActivity after a
 * one-second splash when the main expansion file exists and otherwise asks to download it. setUp
 * deletes the file before every test, and tests that need it call createObbFile. Each test
 * launches the activity through the package's launch intent, then drives it by clicking the latest
 * dialog's buttons, advancing the main looper, or calling its downloader callbacks directly.
 * pressDownload connects a created ObbDownloadService to bindService, so the licence refusal can
 * be followed from the service back to the screen.
 */
package com.ixrotor.unity.utils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CheckOBBActivityTest {

    private Application app;
    /**
     * Set only by pressDownload; tests that feed the service a start command need it, and the
     * others leave it null.
     */
    private ServiceController<ObbDownloadService> service;
    /** The main expansion file of versionCode 1 of the manifest's package. */
    private File obbFile;

    /**
     * Runs before every test, so each one begins without the expansion file, whatever an earlier
     * test created.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        app = RuntimeEnvironment.getApplication();
        // This name must match the one DownloaderClientMarshaller.startIfRequired checks:
        // main.<versionCode>.<package>.obb, with versionCode 1 here.
        obbFile = new File(app.getObbDir(), "main.1.com.ixrotor.unity.utils.obb");
        obbFile.delete();
    }

    /**
     * mkdirs is needed because the OBB folder may not exist yet, and createNewFile fails the test
     * if the file is already there, so call this once between deletes.
     */
    private void createObbFile() throws Exception {
        obbFile.getParentFile().mkdirs();
        assertTrue(obbFile.createNewFile());
    }

    /** Starts the manifest's launcher activity as Android does. */
    private ActivityController<CheckOBBActivity> launch() {
        // Going through the launch intent also checks that the manifest makes CheckOBBActivity the
        // launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CheckOBBActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so anything shown on
        // launch is already on screen when this returns.
        return Robolectric.buildActivity(CheckOBBActivity.class, intent).setup();
    }

    /**
     * Idling the main looper after the click runs the work the click posts before the test
     * asserts.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(CheckOBBActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Started intents are compared by component class name, because that is all an explicit intent
     * carries to identify its target.
     */
    private void assertStarted(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** Launches without the expansion file and presses Download; the host's part is to bind the service. */
    private ActivityController<CheckOBBActivity> pressDownload() {
        // The service is created but not started; registering its messenger binder means the
        // activity's bindService connects to this instance.
        service = Robolectric.buildService(ObbDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObbDownloadService.class), service.get().onBind(null));
        ActivityController<CheckOBBActivity> controller = launch();
        press(BUTTON_POSITIVE);
        return controller;
    }

    /**
     * The two idle steps bound the splash delay: nothing has started at 900 ms, and the game has
     * started by 1000 ms.
     */
    @Test
    public void withExpansionFileSplashThenGameAfterOneSecond() throws Exception {
        createObbFile();
        CheckOBBActivity activity = launch().get();
        // A null lookup shows the download layout was never set when the file exists.
        assertNull(activity.findViewById(R.id.askDownload));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarted(jnwActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExpansionFileAsksToDownload() {
        CheckOBBActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.askDownload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downLayout).getVisibility());
        assertEquals("Download", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // The dialog message is only printed, not asserted.
        System.out.println("Shown: download screen, dialog: " + shadowOf(dialog).getMessage());
    }

    /**
     * System.exit cannot be caught. Instead, a SecurityManager whose checkExit throws turns it
     * into an exception that carries the status. checkPermission is overridden to allow everything
     * else, including restoring the previous manager.
     */
    @Test
    public void quitExitsTheProcess() {
        launch();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, so the catch can assert an exit with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(BUTTON_NEGATIVE);
            fail("Quit did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests do not run under the exit-blocking manager.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void downloadIsRefusedByLicenceAndAsksAgain() {
        CheckOBBActivity activity = pressDownload().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downLayout).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertStarted(ObbDownloadService.class, started);

        // startCommand runs the licence check, which the shown LicenseChecker always refuses. The
        // resulting STATE_FAILED_UNLICENSED message reaches the activity only through the
        // main-looper handlers, hence the idle.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.downLayout).getVisibility());
        // A new dialog is shown to ask again; the first one is not reused.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void progressShowsPercentSizeAndSpeed() {
        CheckOBBActivity activity = pressDownload().get();
        // Worked numbers: 512 of 2048 bytes is 25 percent. The size text is "0.00MB / 0.00MB"
        // because 512 / 1048576 rounds to 0.00. The speed 3.5f is shown as "3.5KB/S".
        activity.onDownloadProgress(new DownloadProgressInfo(2048, 512, 3.5f));
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Helpers.getDownloadProgressString(512, 2048), text(activity, R.id.downSpd));
        assertEquals("3.5KB/S", text(activity, R.id.downnum));
    }

    @Test
    public void expansionFileThatArrivedLaterLeadsToGame() throws Exception {
        CheckOBBActivity activity = launch().get();
        // STATE_COMPLETED alone does not open the game while the file is missing, so the activity
        // checks the file itself.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        createObbFile();
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertStarted(jnwActivity.class, shadowOf(activity).getNextStartedActivity());

        // If the file appears after launch but before Download is pressed, pressing Download goes
        // straight to the game and starts no service.
        obbFile.delete();
        activity = launch().get();
        createObbFile();
        press(BUTTON_POSITIVE);
        assertStarted(jnwActivity.class, shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopDisconnectsAndResumeReconnects() {
        ActivityController<CheckOBBActivity> controller = pressDownload();
        // The stub's connect keeps a bound flag, so exactly one connection exists, and stop must
        // release it before resume binds again.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        controller.pause().stop();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        controller.restart().resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void alarmRestartsServiceOnlyWhileExpansionFileIsMissing() throws Exception {
        // The broadcast is delivered on the main looper, hence the idle. The service starts only
        // while the file is missing, as startIfRequired decides.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(getMainLooper()).idle();
        assertStarted(ObbDownloadService.class, shadowOf(app).getNextStartedService());

        createObbFile();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void obbUrlLookupIsRefusedByLicenceCheck() {
        // The shown LicenseChecker refuses every check, so exactly one Obb log line, the refusal,
        // is expected, and nothing is logged under obbUrl:.
        CheckOBBActivity.getObbUrl(app, "");
        assertEquals(1, ShadowLog.getLogsForTag("Obb").size());
        assertTrue(ShadowLog.getLogsForTag("Obb").get(0).msg.startsWith("dontAllow:"));
        assertTrue(ShadowLog.getLogsForTag("obbUrl:").isEmpty());
    }
}
