/*
 * Base launcher activity that runs app startup. It checks privacy consent, waits for the SDK start
 * callback, requests the basic permissions, then starts the splash ad once and hands control to
 * subclasses through startMainFlow, loadAds and onSplashFinished. showSplashAd is reached from
 * onCreate, the SDK callback, the privacy screen result and any EventBus MessageEvent, and a lock
 * with flags lets the splash start only once. A permission denial shows a dialog that either asks
 * again or opens this app's settings page. The window is kept full screen, and layout is extended
 * into the display cutout once the notch height has been measured.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ads.stats.SensorsHelper;
import lib.event.EventBuilder;
import sdk.base.core.dialog.CommonDialog;
import sdk.base.core.event.MessageEvent;
import sdk.base.core.event.PermissionGrantedEvent;
import sdk.core.core.splash.SplashListener;
import app.notch.NotchHelper;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;
import lib.util.ResourceUtils;

import vip.qqf.common.my.R;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqPrivacyActivity;
import vip.qqf.component.splash.QfqSplashManager;

/**
 * 开屏页作为启动页
 */
public abstract class BaseLauncherActivity extends BaseFullScreenActivity {

    public static boolean sLaunchFlag;

    public View rootView;

    /**
     * Weak reference to this activity, handed to the splash manager and to permission requests.
     */
    public WeakReference<AppCompatActivity> activityRef;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 70: the privacy screen; agreeing goes on like QfqSplashActivity does, declining leaves.
        if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                // Agreeing starts the SDK and analytics. The splash itself still waits until the
                // SDK callback has set splashReady.
                QfqManager.getInstance().startSdk(getApplication());
                SensorsHelper.initSensors(getApplication(), new SAConfigOptions());
                showSplashAd();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 若当前是启动 页面，则继续;否则返回主页面
        setContentView(getLayoutId());
        // When this activity is not the task root, it closes at once and skips all startup;
        // isTaskRootValid records that case.
        if (!isTaskRoot()) {
            isTaskRootValid = false;
            finish();
            return;
        }

        // Created here, so any hideSystemUiDelayed call before this point does nothing because
        // handler is still null.
        handler = new Handler();

        activityRef = new WeakReference<>(this);
        EventBuilder.create("welcomeCount").send();
        rootView = findViewById(R.id.root);
        setupSystemUi();
        // app启动流程
        if (QfqPrivacyActivity.isAgreed(this)) {
            // With consent already given this call runs now. It requests permissions and registers
            // for events, but it starts no splash until splashReady is true.
            showSplashAd();
        }
        // The splash ad waits for the SDK start (ad SDK and login) to report its result.
        QfqManager.getInstance().addCallback(success -> {
            // The success value is ignored: any reported result, failed or not, marks the splash
            // as ready.
            splashReady = true;
            showSplashAd();
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key presses are consumed here and never reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any MessageEvent retries the start. The splash still starts only once, but each call
        // requests permissions again.
        showSplashAd();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.PermissionStatus status = PermissionHelper.getPermissionResult(PermissionRequest.wrap(this), requestCode, permissions, grantResults);
        // Every denial status shows the dialog. DENIED_TO_SETTING also sets the flag that makes
        // the dialog's button open the settings page.
        switch (status) {
            case DENIED:
            case ONLY_STORAGE_DENIED:
            case ONLY_PHONE_STATE_DENIED:
                showPermissionDialog();
                break;
            case DENIED_TO_SETTING:
                permissionDeniedToSetting = true;
                showPermissionDialog();
                break;
            default:
                break;
        }

        // Posts one PermissionGrantedEvent when storage or phone state was granted in this result
        // and all basic permissions are now held. The break stops a second post.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED
                        && (PermissionHelper.PermissionType.STORAGE.stringValue().equals(permission) || PermissionHelper.PermissionType.PHONE_STATE.stringValue().equals(permission)) && PermissionHelper.hasAllBasicPermissions(getApplicationContext())) {
                    EventBus.getDefault().post(new PermissionGrantedEvent(""));
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUiDelayed(0);
    }

    /**
     * splashReady is set by the SDK callback, splashShown makes the splash start only once, and
     * splashFinished is set when the splash reports its end.
     */
    public boolean isTaskRootValid = true;
    public boolean splashReady = false;
    public boolean splashShown = false;
    public boolean permissionDeniedToSetting = false;
    public boolean splashFinished = false;

    public CommonDialog permissionDialog;

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        applyCutoutMode(params);
    }

    /**
     * Acts only on API 28 and up. It returns when the requested mode equals the last applied one,
     * so the onWindowAttributesChanged call triggered by setAttributes returns at once instead of
     * repeating.
     */
    public final void applyCutoutMode(WindowManager.LayoutParams attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (appliedCutoutMode == attrs.layoutInDisplayCutoutMode) {
            return;
        }
        Window window = getWindow();
        // notchHeight stays -1 until initNotchHeight runs after the first layout pass, so earlier
        // attribute changes leave the mode untouched.
        if (notchHeight >= 0) {
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            appliedCutoutMode = attrs.layoutInDisplayCutoutMode;
            window.setAttributes(attrs);
        }
    }

    /**
     * Starts at -1 so the first attribute change is never skipped as a repeat.
     */
    public int appliedCutoutMode = -1;

    public int notchHeight = -1;

    public Object splashLock = new Object();

    public Handler handler;
    public FrameLayout splashContainer = null;
    public ImageView splashBottomImage = null;

    private void initNotchHeight() {
        // Any non-negative height, 0 included, enables the short-edges mode, but only at the next
        // window attribute change, because nothing applies it immediately.
        notchHeight = NotchHelper.getInstance().getNotchHeight(this);
    }

    public final void hideSystemUiDelayed(long delayMillis) {
        if (handler != null) {
            // Every call posts a separate task. Because the handler is created in onCreate,
            // hideSystemUi runs on the main thread.
            handler.postDelayed(() -> hideSystemUi(), delayMillis);
        }
    }

    private void hideSystemUi() {
        // These flags hide the status bar and let the layout extend under it. The navigation bar
        // is not hidden by them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    private void onUiVisibilityChanged(int visibility) {
        // The system bars came back; they are hidden again after 1.5 s.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            hideSystemUiDelayed(1500);
        }
    }

    public final void setupSystemUi() {
        // Posted to rootView so the notch height is read only after the view has been attached and
        // laid out.
        rootView.post(this::initNotchHeight);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> onUiVisibilityChanged(visibility)
        );
    }

    public final void showSplashAd() {
        // Without all basic permissions the whole splash block is skipped and only the permission
        // request below runs; a later call tries again.
        if (PermissionHelper.hasAllBasicPermissions(getApplicationContext())) {
            // The splash and main flow start at most once. splashShown is set under the lock, and
            // splashReady must already be true: the SDK start has reported.
            synchronized (splashLock) {
                if (!splashShown && splashReady) {
                    splashShown = true;
                    // The views are found by resource name at run time. An id of 0 means the
                    // resource does not exist, and the view stays null.
                    int containerId = ResourceUtils.getResId(getApplicationContext(), "splash_container");
                    int bottomImageId = ResourceUtils.getResId(getApplicationContext(), "qfq_splash_bottom");
                    if (containerId != 0) {
                        splashContainer = findViewById(containerId);
                    }
                    if (bottomImageId != 0) {
                        splashBottomImage = findViewById(bottomImageId);
                    }
                    // When no container is found, no splash ad is loaded, yet startMainFlow and
                    // loadAds still run.
                    if (splashContainer != null) {
                        QfqSplashManager.getInstance().addListener(new SplashListener() {
                            @Override
                            public void onAdShow(String code) {
                                if (splashBottomImage != null) {
                                    splashBottomImage.setVisibility(View.VISIBLE);
                                    int bottomRes = ResourceUtils.getResIdentifier(BaseLauncherActivity.this.getApplicationContext(), "qfq_splash_bottom", "drawable");
                                    if (bottomRes != 0) {
                                        splashBottomImage.setBackgroundResource(bottomRes);
                                    }
                                }
                            }

                            @Override
                            public void onFinish(int result) {
                                splashFinished = true;
                                // The container is hidden and emptied only once, but
                                // onSplashFinished is called on every finish report.
                                if (splashContainer.getVisibility() != View.GONE) {
                                    splashContainer.setVisibility(View.GONE);
                                    splashContainer.removeAllViews();
                                    if (splashBottomImage != null) {
                                        splashBottomImage.setVisibility(View.GONE);
                                    }
                                }
                                onSplashFinished();
                            }
                        });
                        QfqSplashManager.getInstance().loadPrimarySplash(activityRef.get(), splashContainer, "splash");
                    }
                    startMainFlow();
                    loadAds();
                }
            }
        }
        // 权限申请
        PermissionHelper.checkAndRequestAll(PermissionRequest.wrap(activityRef.get()), getPermissions());
        // Registers only once. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void showPermissionDialog() {
        // The dialog is built once and reused. Only the confirm text is refreshed on each show,
        // following permissionDeniedToSetting.
        if (permissionDialog == null) {
            permissionDialog = new CommonDialog(this, ResourceUtils.getResIdentifier(getApplicationContext(), "dialog_layout", "layout"));
            int titleRes = ResourceUtils.getResIdentifier(getApplicationContext(), "app_name", "string");
            String title = titleRes != 0 ? getResources().getString(titleRes) + "权限设置" : "权限设置";
            permissionDialog.setTitleText(title);
            permissionDialog.setMessage("需要获取存储空间，电话权限以及地理位置权限，以确保良好的体验和个性化推荐。");
            permissionDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    // After a permanent denial the confirm button opens this app's details
                    // settings page and closes the launcher. Otherwise it asks for the permissions
                    // again.
                    if (permissionDeniedToSetting) {
                        Intent launchIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        launchIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(launchIntent);
                        finish();
                    } else {
                        PermissionHelper.checkAndRequest(PermissionRequest.wrap(BaseLauncherActivity.this));
                    }
                }

                @Override
                public void onNegativeClick() {
                    finish();
                }
            });
            // The dialog cannot be cancelled, so the user must pick a button, and the negative one
            // closes the activity.
            permissionDialog.setCancelable(false);
        }
        String btnText = permissionDeniedToSetting ? "前往设置" : "授权";
        permissionDialog.setConfirmText(btnText);
        permissionDialog.show();
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.default_activity_splash;
    }

    public String[] getPermissions() {
        // Returns null by default. A subclass overrides it to pass its own list to
        // checkAndRequestAll.
        return null;
    }

    /**
     * Called once, inside splashLock on the thread that called showSplashAd, right after the
     * splash load starts, and followed by loadAds.
     */
    public abstract void startMainFlow();

    public abstract void loadAds();

    /**
     * Called each time the splash manager reports the splash has finished, after the splash views
     * are hidden.
     */
    public abstract void onSplashFinished();

}
