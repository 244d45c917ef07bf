/*
 * Drives the launcher activity under Robolectric against a StubServer that serves the files under
 * src/test/resources/launch. The tests cover privacy consent, runtime permission requests, the
 * splash ad and the hand-off to the game screen. setUp resets the static flag and the singleton
 * SDK and splash state so every test starts from the same point, and tearDown stops the server and
 * unregisters the launcher from EventBus. A test grants permissions or records consent first,
 * builds the activity, then steps the main looper with runUntil until a condition holds, and
 * asserts on started intents, dialogs and views.
 */
package vip.qufenqian.crayfish.function.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.StandInAdView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import lib.util.PrefsUtils;
import stub.server.StubServer;
import vip.qqf.common.my.R;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqPrivacyActivity;
import vip.qqf.component.splash.QfqSplashManager;
import vip.qufenqian.crayfish.function.egret.MainEgretGameActivity;
import vip.qufenqian.crayfish.function.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * The three runtime permissions the launcher asks for, in the same order the tests pass them
     * to onRequestPermissionsResult.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private StubServer server;
    private Application app;
    /**
     * Kept in a field so tearDown can unregister it from EventBus even when an assertion fails
     * midway; it stays null in tests that never assign it.
     */
    private MainSplashActivity launcher;

    @Before
    public void setUp() {
        // The server's URL is published as qfq.server before the SDK starts, because startSdk and
        // the launcher only run later, inside the tests.
        server = StubServer.start(new File("src/test/resources/launch"));
        System.setProperty("qfq.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // These statics and singleton fields outlive a single test in the same JVM, so an earlier
        // test's launch flag, init result or listeners would change this test's flow.
        MainSplashActivity.sLaunchFlag = false;
        QfqManager.getInstance().sdkInitResult = null;
        QfqManager.getInstance().callbacks.clear();
        QfqSplashManager.getInstance().listeners.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        if (launcher != null) {
            // Unregistering again after the first test has destroyed the activity is harmless,
            // because EventBus ignores a subscriber that is not registered.
            EventBus.getDefault().unregister(launcher);
        }
    }

    /**
     * Each step advances the looper clock 100 ms and sleeps 20 ms of real time so background work
     * can progress. It stops once done is true or after seconds*10 steps, so 5 gives at most 50
     * steps, or 5 s of looper time. It never fails on a timeout; callers assert afterwards.
     */
    public static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** What the application does at start for a user who agreed to the privacy policy before. */
    private void agreedUserStarts() {
        // The consent flag is written before startSdk so the SDK starts as it would for a
        // returning user.
        PrefsUtils.putBoolean(app, QfqPrivacyActivity.KEY_AGREED, true);
        QfqManager.getInstance().startSdk(app);
    }

    private Intent awaitGameScreen() throws InterruptedException {
        // Permission requests are started as activities too; they have no component.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            // Each call consumes one queued intent, so permission requests, which have no
            // component, are skipped and dropped here.
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent;
            }
            return next[0] != null;
        }, 12);
        return next[0];
    }

    private void assertSplashAdThenGame() throws InterruptedException {
        // The container may still be null before the launcher has built its views, so it is
        // checked for null before its children are counted.
        runUntil(() -> launcher.splashContainer != null && launcher.splashContainer.getChildCount() > 0, 5);
        assertEquals("开屏广告 887001", ((StandInAdView) launcher.splashContainer.getChildAt(0)).label.getText().toString());
        // The bottom image only has to become visible after the ad is attached, so it gets its own
        // shorter wait.
        runUntil(() -> launcher.splashBottomImage.getVisibility() == View.VISIBLE, 2);
        assertEquals(View.VISIBLE, launcher.splashBottomImage.getVisibility());
        Intent next = awaitGameScreen();
        assertNotNull(next);
        assertEquals(MainEgretGameActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so a missing extra also fails the check; only an explicit
        // false passes.
        assertFalse(next.getBooleanExtra("isLauncherActivity", true));
    }

    @Test
    public void firstLaunchWithPermissionsShowsSplashAdThenGame() throws Exception {
        // Granting all three permissions before setup means no permission request interrupts the
        // flow.
        shadowOf(app).grantPermissions(STORAGE, PHONE, LOCATION);
        agreedUserStarts();
        ActivityController<MainSplashActivity> controller = Robolectric.buildActivity(MainSplashActivity.class).setup();
        launcher = controller.get();

        assertSplashAdThenGame();
        // The joined request log only has to mention binduser somewhere for this to pass.
        assertTrue(server.requests().toString().contains("binduser"));
        assertTrue(EventBus.getDefault().isRegistered(launcher));
        // Driving the lifecycle through destroy checks that the launcher takes itself off
        // EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(launcher));
    }

    @Test
    public void deniedStorageAsksAgainThenGoesOnWhenGranted() throws Exception {
        // Nothing is granted here, so setup makes the launcher request permissions with request
        // code 123.
        agreedUserStarts();
        launcher = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        assertEquals(123, shadowOf(launcher).getLastRequestedPermission().requestCode);
        // The ad becomes ready but is not shown while the permission answer is still pending.
        runUntil(() -> launcher.splashReady, 5);
        assertFalse(launcher.splashShown);

        shadowOf(app).grantPermissions(PHONE, LOCATION);
        // Storage is denied with a rationale to show, so the dialog offers "授权" to ask again
        // instead of sending the user to settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        launcher.onRequestPermissionsResult(123, new String[]{STORAGE, PHONE, LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.btn_dialog_confirm);
        assertEquals("授权", confirm.getText().toString());

        confirm.performClick();
        // Only the denied storage permission is requested again, so it is the first entry of the
        // new request.
        assertEquals(STORAGE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        launcher.onRequestPermissionsResult(123, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertSplashAdThenGame();
    }

    @Test
    public void permanentDenialSendsToSettings() throws Exception {
        // No rationale is set for the denied permissions, so the launcher takes the denial as
        // final and its dialog shows "前往设置".
        agreedUserStarts();
        launcher = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        launcher.onRequestPermissionsResult(123, new String[]{STORAGE, PHONE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm);
        assertEquals("前往设置", confirm.getText().toString());

        confirm.performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Opening settings also finishes the launcher, so returning does not land on a
        // half-started flow.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void newUserAgreesToPrivacyAndTheFlowGoesOn() throws Exception {
        // Consent is not recorded here, so the launcher opens QfqPrivacyActivity for a result with
        // request code 70 before anything else.
        shadowOf(app).grantPermissions(STORAGE, PHONE, LOCATION);
        launcher = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(70, forResult.requestCode);
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(QfqPrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        // The privacy screen is built from the launcher's own intent. Tapping agree must finish it
        // and store consent, and its result code is then handed back to the launcher as a
        // returning activity would.
        Activity screen = Robolectric.buildActivity(QfqPrivacyActivity.class, privacy).setup().get();
        screen.findViewById(vip.qqf.component.R.id.btn_privacy_agree).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(QfqPrivacyActivity.isAgreed(app));
        shadowOf(launcher).receiveResult(privacy, shadowOf(screen).getResultCode(), null);

        assertSplashAdThenGame();
    }

    @Test
    public void declinedPrivacyClosesTheLauncher() {
        // Neither consent nor permissions are set up; the flow has to end at the privacy step.
        launcher = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        Intent privacy = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(QfqPrivacyActivity.class, privacy).setup().get();
        screen.findViewById(vip.qqf.component.R.id.btn_privacy_disagree).performClick();
        shadowOf(launcher).receiveResult(privacy, shadowOf(screen).getResultCode(), null);

        assertFalse(QfqPrivacyActivity.isAgreed(app));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void oldSplashShowsSplash2AndClosesWhenSkipped() throws Exception {
        agreedUserStarts();
        // SplashActivity is only built once SDK init has succeeded, so the ad load is not started
        // against an uninitialised SDK.
        runUntil(() -> QfqManager.getInstance().isSdkInitSuccess(), 5);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        runUntil(() -> container.getChildCount() > 0, 3);
        StandInAdView ad = (StandInAdView) container.getChildAt(0);
        assertEquals("开屏广告 887002", ad.label.getText().toString());

        // Tapping the ad's close button must finish the activity within a second of looper time.
        ad.closeButton.performClick();
        runUntil(splash::isFinishing, 1);
        assertTrue(splash.isFinishing());
    }
}
