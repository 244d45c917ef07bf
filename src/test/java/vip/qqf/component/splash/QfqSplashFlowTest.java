/*
 * Robolectric tests cover the splash launch flow against a stub server that serves fixed replies
 * from src/test/resources/launch. The cases are denied permissions leading to the settings page,
 * retries while the server is down, a full login with a splash ad, a warm-start splash after a
 * long background stay, and a cached config overriding the passed one. The class runs under
 * InstallProvidersRunner, so the manifest's content providers exist before the application starts.
 * setUp grants the storage and phone permissions and marks the privacy prompt as agreed. It also
 * resets the shared QfqManager result and the callback and listener queues, and shortens the
 * splash load timeout to 1000 ms.
 */
package vip.qqf.component.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.StandInAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import lib.util.PrefsUtils;
import stub.server.StubServer;
import vip.qqf.component.R;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.lifecycle.InstallProvidersRunner;
import vip.qufenqian.crayfish.function.launcher.LaunchFlowTest;

@RunWith(InstallProvidersRunner.class)
public class QfqSplashFlowTest {
    private StubServer server;
    private Application app;
    private QfqSplashConfig config;

    @Before
    public void setUp() {
        // A fixed resource folder, so these tests cannot change the replies.
        server = StubServer.start(new File("src/test/resources/launch"));
        System.setProperty("qfq.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PrefsUtils.putBoolean(app, QfqPrivacyActivity.KEY_AGREED, true);
        QfqManager.getInstance().sdkInitResult = null;
        QfqManager.getInstance().callbacks.clear();
        QfqSplashManager.getInstance().listeners.clear();
        // This is the singleton's shared config object, so any change made here lasts until it is
        // reset.
        config = QfqSplashManager.getInstance().getConfig();
        config.setLoadSplashTimeout(1000);
    }

    @After
    public void tearDown() {
        server.stop();
        // needPermission is reset because the config is shared across tests.
        config.setNeedPermission(false);
    }

    @Test
    public void neededPermissionsDeniedForGoodLeadToTheSettingsPage() {
        // Withdraws the three permissions granted in setUp, so the activity must ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        config.setNeedPermission(true);
        QfqSplashActivity activity = Robolectric.buildActivity(QfqSplashActivity.class).setup().get();
        // Reuses the exact list the activity requested, so the faked reply matches its request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Delivers a reply in which every permission is denied.
        activity.onRequestPermissionsResult(70, asked, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog is expected to open this app's details page in system settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No request may go out while the permissions are refused.
        assertTrue(server.requests().isEmpty());
    }


    @Test
    public void serverDownShowsRetriesThenErrorAndTapRetries() throws Exception {
        // The server is stopped before the activity starts, so every load attempt fails.
        server.stop();
        // With the choreographer paused, frame callbacks run only as the test advances the looper.
        ShadowChoreographer.setPaused(true);
        QfqSplashActivity activity = Robolectric.buildActivity(QfqSplashActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.tv_status);
        List<String> texts = new ArrayList<>();
        LaunchFlowTest.runUntil(() -> {
            // Strips a trailing percentage such as "45%" so progress ticks do not count as new
            // stages.
            String text = status.getText().toString().replaceAll("\\d+%$", "");
            // Records a text only when it differs from the last one, so each stage appears once
            // and in order.
            if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text)) {
                texts.add(text);
            }
            return text.equals("加载失败，点击重试");
        }, 8);
        // Expected stages: the initial loading text, two retry texts, then the tap-to-retry
        // failure text.
        assertEquals(List.of("正在加载资源…", "正在重试加载第1次…", "正在重试加载第2次…", "加载失败，点击重试"), texts);

        // The new server gets a new address, so the property must be updated before the retry.
        server = StubServer.start(new File("src/test/resources/launch"));
        System.setProperty("qfq.server", server.url());
        activity.findViewById(R.id.ll_progress_container).performClick();
        // The tap removes its own listener.
        assertFalse(activity.findViewById(R.id.ll_progress_container).hasOnClickListeners());
        LaunchFlowTest.runUntil(() -> !server.requests().isEmpty(), 2);
        // After the manual retry, the status again shows the second-retry text.
        assertTrue(status.getText().toString().startsWith("正在重试加载第2次"));
        // The retry starts again from the init request.
        assertEquals("init", server.requests().get(0).path);
    }

    @Test
    public void serverUpLogsInShowsSplashAdAndFinishes() throws Exception {
        QfqSplashActivity activity = Robolectric.buildActivity(QfqSplashActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        // Waits until the splash ad view has been added to the container.
        LaunchFlowTest.runUntil(() -> container.getChildCount() > 0, 5);
        assertEquals("开屏广告 887001", ((StandInAdView) container.getChildAt(0)).label.getText().toString());
        assertTrue(QfqManager.getInstance().isSdkInitSuccess());
        assertTrue(server.requests().toString().contains("binduser"));

        // After the ad the activity is expected to finish on its own.
        LaunchFlowTest.runUntil(activity::isFinishing, 7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longBackgroundStayOpensWarmStartSplash() throws Exception {
        // Marks the SDK as already started, so only the background time decides the outcome.
        QfqManager.getInstance().sdkInitResult = true;
        // A 200 ms limit for time spent in the background.
        config.setMaxTimeout(200);
        ActivityController<QfqPrivacyActivity> controller = Robolectric.buildActivity(QfqPrivacyActivity.class).setup();

        // A short stop and restart, well under 200 ms, starts nothing.
        controller.pause().stop();
        controller.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.pause().stop();
        // 300 ms is more than the 200 ms limit, so the next restart should open the splash.
        Thread.sleep(300);
        controller.restart();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(QfqSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The warm-start splash is told apart by the "splash2" code extra.
        assertEquals("splash2", splash.getStringExtra("code"));
    }

    @Test
    public void cachedConfigWinsOverThePassedOne() {
        // Config cached in preferences as JSON; the test expects its maxTimeout of 5 to win over
        // the defaults of the config passed in.
        PrefsUtils.putString(app, "qfq_splash_config", "{\"maxTimeout\": 5}");
        // A fresh manager, so loading does not touch the shared singleton.
        QfqSplashManager manager = new QfqSplashManager();
        manager.loadConfig(app, new QfqSplashConfig());
        assertEquals(5, manager.getConfig().getMaxTimeout());
    }
}
