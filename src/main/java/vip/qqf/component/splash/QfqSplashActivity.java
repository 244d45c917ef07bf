/*
 * Drives the launch screen. Once the privacy agreement is accepted, it obtains storage and
 * phone-state permissions and starts the SDK through QfqManager. It shows a timed progress bar
 * while it waits for a WeChat login result, then loads the primary splash ad through
 * QfqSplashManager and finishes when that flow ends. Control moves in a loop: initSplash requests
 * missing permissions with request code 70, and onRequestPermissionsResult either re-enters
 * initSplash or shows QfqPermissionDialog. The progress animator's end callback re-enters
 * initSplash for up to two reloads before it shows a tap-to-retry error. The flags loadSkipped,
 * reloadCount, animationCancelled and loginSucceeded are shared across these callbacks and decide
 * which branch each re-entry takes.
 */
package vip.qqf.component.splash;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ext.ads.base.base.util.PermissionStats;
import app.ads.stats.SensorsHelper;

import lib.event.EventBuilder;
import lib.util.PrefsUtils;
import sdk.core.base.tool.TimerUtils;
import corelib.sdk.business.config.InitCallback;
import sdk.core.core.splash.SplashListener;
import sdk.core.core.util.ActivityHelper;
import sdk.core.core.util.PermissionReporter;
import app.sdk.core.util.SystemUtils;
import lib.util.ImageLoaderHelper;
import sdk.core.core.wechat.WechatAccountHelper;

import vip.qqf.component.R;
import vip.qqf.component.sdk.QfqManager;

public class QfqSplashActivity extends AppCompatActivity {

    private final static String TAG = QfqSplashActivity.class.getSimpleName();

    /**
     * Receives the splash ad view; its padding is cleared for full-screen configs and for any
     * launch code other than "splash".
     */
    private ViewGroup splashContainer;

    private View progressContainer;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Created on first need and then reused, so its listener is attached only once.
     */
    private QfqPermissionDialog permissionDialog;
    /**
     * Set when every still-missing permission can no longer be requested through the system
     * dialog; it makes the dialog's confirm button open the app settings page instead of asking
     * again.
     */
    private boolean permissionDenied;
    /**
     * Comes from the "code" intent extra and defaults to "splash"; only that value starts the
     * progress animation in initSplash and keeps the ad container's padding.
     */
    private String launchCode;
    /**
     * Counts automatic reloads triggered by the progress animation ending; once it reaches 2, the
     * next timeout shows the error text instead.
     */
    private int reloadCount;
    /**
     * Set by a tap on the retry text so the next initSplash restarts the SDK instead of asking
     * QfqManager for permissions; it is cleared once used.
     */
    private boolean loadSkipped;
    private ValueAnimator progressAnimator;
    /**
     * Kept so it is registered with QfqManager only once and can be removed in onDestroy.
     */
    private InitCallback loginStateListener;
    private ImageView wxLoginButton;
    // 标记是否微信授权成功
    private boolean loginSucceeded = false;
    /**
     * Set after the system settings page is opened, so onResume re-runs the permission check when
     * the user returns.
     */
    private boolean waitingForSettings;
    /**
     * Set by onAnimationCancel, which runs before onAnimationEnd when an animator is cancelled, so
     * the end handler can tell a cancel from a timeout.
     */
    private boolean animationCancelled;

    // 闪屏activity是否显示中
    public static boolean isSplashShowing;

    /**
     * Called by QfqManager with the login result. Success loads the splash ad and binds the share
     * code. On failure, if QfqManager still reports a login in progress, the progress bar is
     * stopped and the WeChat button is offered again; otherwise the button is hidden.
     */
    private void onLoginStateChanged(boolean isSuccess) {
        if (isSuccess) {
            this.loginSucceeded = true;
            this.initSplashAd();
            QfqManager.getInstance().bindShareCode(this.getApplicationContext());
            return;
        }
        boolean inProgress = QfqManager.getInstance().isInProgress();
        if (inProgress) {
            this.hideProgress();
            // showWxLoginFailed checks for state 3 again itself, so the failure text appears only
            // in that state.
            if (3 == QfqManager.getInstance().getState()) {
                this.showWxLoginFailed();
            }
            this.wxLoginButton.setVisibility(View.VISIBLE);
            return;
        }
        this.wxLoginButton.setVisibility(View.GONE);
    }

    /**
     * State 2 is set below before authorization starts, so further taps are ignored until
     * QfqManager changes the state. Each of the three failed checks calls onInitFailed and logs
     * its reason instead of starting authorization.
     */
    private void onWxLoginClick(View v) {
        if (QfqManager.getInstance().getState() == 2) {
            return;
        }
        EventBuilder.create("wechatLogin")
                .put("login_state", "登陆点击")
                .send();

        QfqManager.getInstance().setState((byte) 2);
        String weChatAppId = QfqManager.getInstance().getWeChatAppId(getApplicationContext());
        // 校验微信APPId
        if (TextUtils.isEmpty(weChatAppId)) {
            QfqManager.getInstance().onInitFailed();
            ImageLoaderHelper.showTip(this.getApplicationContext(), "请联系客服绑定微信APPId", Toast.LENGTH_SHORT);
            EventBuilder.create("wechatLogin")
                    .put("login_state", "登陆取消,缺少APPID")
                    .send();
            return;
        }
        // 校验是否安装微信
        if (WechatAccountHelper.getWxApi(getApplicationContext(), QfqManager.getInstance().getWeChatAppId(getApplicationContext())) == null) {
            QfqManager.getInstance().onInitFailed();
            EventBuilder.create("wechatLogin")
                    .put("login_state", "登陆取消,没有微信")
                    .send();
            return;
        }
        // 校验账户是否已注销
        boolean accountClosed = PrefsUtils.getBoolean(getApplicationContext(), "logout_close_account", false);
        if (accountClosed) {
            QfqManager.getInstance().onInitFailed();
            ImageLoaderHelper.showTip(this.getApplicationContext(), this.getResources().getString(R.string.qfq_logout), Toast.LENGTH_SHORT);
            EventBuilder.create("wechatLogin")
                    .put("login_state", "登陆取消,账户已注销")
                    .send();
            return;
        }
        this.wxLoginButton.setVisibility(View.GONE);
        // 开始授权
        WechatAccountHelper.bindAccount(this.getApplicationContext(), QfqManager.getInstance().getWeChatAppId(getApplicationContext()));
        // A running animator is reused, so a login started during loading keeps its progress
        // instead of restarting at 1.
        if (this.progressAnimator == null || !this.progressAnimator.isRunning()) {
            this.startProgressAnimation();
        }
    }

    /**
     * The listener is cleared first so repeated taps cannot start several loads; loadSkipped sends
     * initSplash to startSdk once its permission check passes.
     */
    private void onRetryClick(View v) {
        this.progressContainer.setOnClickListener(null);
        this.loadSkipped = true;
        this.initSplash(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 70 is also the permission request code. A cancelled result exits the app, an OK
        // result starts the SDK and analytics and re-runs the permission check, and other result
        // codes are ignored.
        if (requestCode == 70) {
            if (resultCode == RESULT_CANCELED) {
                this.exitApp();
            } else if (resultCode == RESULT_OK) {
                QfqManager.getInstance().startSdk(this.getApplication());
                SensorsHelper.initSensors(this.getApplication(), new SAConfigOptions());
                this.initSplash(true);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        QfqSplashActivity.isSplashShowing = true;
        this.setContentView(R.layout.activity_qfq_splash);
        EventBuilder.create("app_init_w").put("init_state_w", "启动页展示").send();

        this.splashContainer = this.findViewById(R.id.splash_container);
        this.progressContainer = this.findViewById(R.id.ll_progress_container);
        this.progressBar = this.findViewById(R.id.pb_splash);
        this.statusText = this.findViewById(R.id.tv_status);
        this.wxLoginButton = this.findViewById(R.id.btn_wx_login);
        this.wxLoginButton.setOnClickListener(v->onWxLoginClick(v));
        // Full-screen configs drop the layout padding on both the top image and the ad container.
        if (QfqManager.getInstance().getConfig().isFullScreen()) {
            this.findViewById(R.id.iv_splash_top).setPadding(0, 0, 0, 0);
            this.findViewById(R.id.splash_container).setPadding(0, 0, 0, 0);
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            this.launchCode = intent.getStringExtra("code");
        }
        // Covers a missing intent as well as a missing or empty extra.
        if (TextUtils.isEmpty(launchCode)) {
            this.launchCode = "splash";
        }

        // 已经同意隐私协议，才展示闪屏
        if (QfqPrivacyActivity.isAgreed(this)) {
            this.initSplash(true);
        }
    }

    /**
     * Cancelling first stops the end callback from scheduling another reload. The text then
     * becomes a retry button, and a non-empty configured tip takes the place of the built-in text.
     */
    private void showLoadError() {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.cancel();
        }
        // 获取配置的加载页错误提示
        String errorTips = QfqSplashManager.getInstance().getConfig().getLoadSplashErrorTips();
        if (TextUtils.isEmpty(errorTips)) {
            errorTips = "加载失败，点击重试";
        }
        this.statusText.setText(errorTips);
        this.progressContainer.setOnClickListener(v -> this.onRetryClick(v));
    }

    /**
     * Acts only in QfqManager state 3; it stops the animator and fills the bar to 100.
     */
    private void showWxLoginFailed() {
        if (QfqManager.getInstance().getState() != 3) {
            return;
        }
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.cancel();
        }
        this.progressBar.setProgress(100);
        this.statusText.setText("微信登录失败, 点击重试");
    }

    /**
     * Also called from onDestroy: cancelling here sets animationCancelled, so the end callback
     * cannot start a reload after the activity is gone.
     */
    private void hideProgress() {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.cancel();
        }
        this.progressContainer.setVisibility(View.GONE);
    }

    /**
     * With fromRequest true, any missing permissions are requested with code 70 and the method
     * returns, leaving onRequestPermissionsResult to call back in; with false the check is
     * skipped. After that it starts the progress animation, registers the login listener once, and
     * either restarts the SDK or lets QfqManager request its permissions.
     */
    private void initSplash(boolean fromRequest) {
        if (fromRequest) {
            String[] missingPermissions = this.getMissingPermissions();
            if (missingPermissions != null) {
                // Both storage permissions are always requested together, so this flag reports one
                // storage request per batch; phone state is reported on its own.
                boolean hasReportStorage = false;
                for (String permission : missingPermissions) {
                    if (!hasReportStorage
                            && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))) {
                        PermissionReporter.reportRequest("存储权限");
                        hasReportStorage = true;
                    }
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        PermissionReporter.reportRequest("读手机信息权限");
                    }
                }
                ActivityCompat.requestPermissions(this, missingPermissions, 70);
                return;
            }
        }
        // 启动进度
        if ("splash".equals(this.launchCode)) {
            this.startProgressAnimation();
        }
        if (this.loginStateListener == null) {
            this.loginStateListener = this::onLoginStateChanged;
            QfqManager.getInstance().addCallback(this.loginStateListener);
        }
        // Manual retry and automatic reload paths go straight to startSdk; the first pass hands
        // over to QfqManager unless a login is already running.
        if (this.loadSkipped || this.reloadCount > 0) {
            this.loadSkipped = false;
            QfqManager.getInstance().startSdk(this.getApplication());
        } else {
            if (!QfqManager.getInstance().isInProgress()) {
                QfqManager.getInstance().requestPermissions(this);
            }
        }
    }

    /**
     * Returns false below Android 6.0, where permissions are granted at install. Unless the config
     * needs the permissions, it also returns false once a request was made before and the system
     * would no longer show the dialog, so a permanently denied permission is not requested again in
     * a loop.
     */
    private boolean needsPermissionRequest(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // READ_PHONE_STATE has its own flag; every other permission, here both storage ones,
        // shares the storage flag written in onRequestPermissionsResult.
        String flag = Manifest.permission.READ_PHONE_STATE.equals(permission) ? "request_phone_permission" : "request_storage_permission";
        boolean requested = PrefsUtils.getBoolean(this, flag, false);
        if (requested && !this.shouldShowRequestPermissionRationale(permission)
                && !QfqSplashManager.getInstance().getConfig().isNeedPermission()) {
            return false;
        }
        // Reached on every first request and, when the config needs permissions, even after a
        // permanent denial.
        return this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null rather than an empty array when nothing is missing, and callers test for null.
     * If either storage permission needs asking, both are listed: for example, READ granted and
     * WRITE not yields both names. Phone state is skipped on devices that SystemUtils treats as
     * old.
     */
    private String[] getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        if (this.needsPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || this.needsPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!SystemUtils.isOldDevice() && this.needsPermissionRequest(Manifest.permission.READ_PHONE_STATE)) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    /**
     * Cancel exits the app. Confirm opens the app's system settings page when permissionDenied is
     * set, continuing later through onResume; otherwise it re-enters initSplash(true) to ask
     * again.
     */
    private void showPermissionDialog() {
        if (this.permissionDialog == null) {
            this.permissionDialog = new QfqPermissionDialog();
            this.permissionDialog.setListener(new QfqPermissionDialog.PermissionDialogListener() {
                @Override
                public void onCancel() {
                    QfqSplashActivity.this.exitApp();
                }

                @Override
                public void onConfirm() {
                    if (QfqSplashActivity.this.permissionDenied) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + QfqSplashActivity.this.getPackageName());
                        intent.setData(uri);
                        QfqSplashActivity.this.startActivity(intent);
                        QfqSplashActivity.this.waitingForSettings = true;
                        return;
                    }
                    QfqSplashActivity.this.initSplash(true);
                }
            });
            // Not cancelable, so one of the two buttons must be chosen.
            this.permissionDialog.setCancelable(false);
        }
        this.permissionDialog.show(this.getSupportFragmentManager(), "PermissionDialog");
    }

    private void exitApp() {
        this.sendBroadcast(new Intent("EXIT_APP"));
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before re-entry so that a later resume without a settings visit does not ask
        // again.
        if (this.waitingForSettings) {
            this.waitingForSettings = false;
            this.initSplash(true);
        }
    }

    @Override
    protected void onDestroy() {
        QfqSplashActivity.isSplashShowing = false;
        // Removes the login listener so QfqManager stops calling back into a destroyed activity.
        QfqManager.getInstance().callbacks.remove(this.loginStateListener);
        this.hideProgress();
        super.onDestroy();
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Records that each permission was asked, in the flags needsPermissionRequest reads, and
     * reports the outcome. When the config needs permissions, it loops back until all are granted
     * or shows the dialog; otherwise it notes denials in PermissionStats and goes on without
     * asking again.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 70) {
            // An empty array means the request was interrupted; nothing is recorded and nothing
            // moves on from here.
            if (permissions.length == 0) {
                return;
            }
            boolean storageReported = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    PrefsUtils.putBoolean(this, "request_phone_permission", true);
                    PermissionReporter.reportResult("读手机信息权限", granted);
                }
                if (!storageReported
                        && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]))) {
                    PrefsUtils.putBoolean(this, "request_storage_permission", true);
                    PermissionReporter.reportResult("存储权限", granted);
                    storageReported = true;
                }
            }
            if (QfqSplashManager.getInstance().getConfig().isNeedPermission()) {
                String[] missing = this.getMissingPermissions();
                if (missing == null || missing.length == 0) {
                    this.initSplash(true);
                    return;
                }
                // Counts missing permissions whose rationale is no longer shown. Example: both
                // storage permissions missing without rationale and phone state missing with
                // rationale gives 2 of 3, so the dialog asks again instead of pointing to
                // settings.
                int deniedCount = 0;
                for (String perm : missing) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!this.shouldShowRequestPermissionRationale(perm)) {
                            deniedCount++;
                        }
                    }
                }
                // 如果所有权限都被拒绝，那么说明请求是弹不出来了，需要引导去设置页面
                if (deniedCount == missing.length) {
                    this.permissionDenied = true;
                }
                this.showPermissionDialog();
                return;
            }
            // Only WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE denials are recorded in
            // PermissionStats.
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    PermissionStats.getInstance().setStorageDenied(true);
                }
                if (Manifest.permission.READ_PHONE_STATE.equals(perm)
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    PermissionStats.getInstance().setPhoneStateDenied(true);
                }
            }
            // Passing false skips the permission check, so denied permissions are not asked for
            // again in this pass.
            this.initSplash(false);
        }
    }

    /**
     * Registers a listener that finishes the activity with a fade when the ad flow ends and hides
     * the progress bar once an ad is shown, then loads the ad into splashContainer under
     * launchCode.
     */
    private void initSplashAd() {
        if (!"splash".equals(this.launchCode)) {
            this.splashContainer.setPadding(0, 0, 0, 0);
        }
        QfqSplashManager.getInstance().addListener(new SplashListener() {
            @Override
            public void onFinish(int result) {
                QfqSplashActivity.this.finish();
                QfqSplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAdShow(String code) {
                QfqSplashActivity.this.hideProgress();
            }
        });
        QfqSplashManager.getInstance().loadPrimarySplash(
                this,
                this.splashContainer,
                this.launchCode);
    }

    /**
     * Replaces any running animator. Cancelling it first fires its cancel and end callbacks, and
     * animationCancelled is reset only after the new one starts, so the old end callback returns
     * early instead of reloading.
     */
    private void startProgressAnimation() {
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
            this.progressAnimator = null;
        }
        // Counts from 1 to 99, never 100; a full bar comes only from showWxLoginFailed.
        this.progressAnimator = ValueAnimator.ofInt(1, 99);
        QfqSplashConfig config = QfqSplashManager.getInstance().getConfig();
        this.progressContainer.setVisibility(View.VISIBLE);
        this.progressAnimator.addUpdateListener(animation -> {
            this.updateProgressText(config, animation);
        });
        this.progressAnimator.addListener(new AnimatorListenerAdapter() {

            // Runs both on timeout and after a cancel, and the checks are ordered. A login in
            // progress only updates the failure text, and a cancel or a successful login stops
            // here; otherwise it reloads at most twice. With the 15 s default, reloadCount goes 0,
            // 1, 2 over three runs, so the error appears after about 45 s.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (QfqManager.getInstance().isInProgress()) {
                    QfqSplashActivity.this.showWxLoginFailed();
                    return;
                }
                if (QfqSplashActivity.this.animationCancelled || QfqSplashActivity.this.loginSucceeded) {
                    return;
                }
                // 尝试重试
                if (QfqSplashActivity.this.reloadCount == 2) {
                    QfqSplashActivity.this.showLoadError();
                    return;
                }
                QfqSplashActivity.this.reloadCount++;
                QfqSplashActivity.this.initSplash(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                QfqSplashActivity.this.animationCancelled = true;
            }
        });
        this.progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The duration is in milliseconds: 15 seconds unless the config gives a positive timeout.
        long duration = 15_000;
        if (config != null && config.getLoadSplashTimeout() > 0) {
            duration = config.getLoadSplashTimeout();
        }
        this.progressAnimator.setDuration(duration);
        TimerUtils.reset();
        this.progressAnimator.start();
        this.animationCancelled = false;
    }

    /**
     * Sets the bar value and chooses the status text by state: login in progress, reload or first
     * load. Reload templates receive reloadCount then progress; for example, count 1 at 40 fills
     * the two %d slots with 1 and 40. A null config or a template that String.format rejects falls
     * back to the built-in text.
     */
    private void updateProgressText(
            QfqSplashConfig config,
            ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        this.progressBar.setProgress(progress);
        String message;
        if (QfqManager.getInstance().isInProgress()) {
            message = String.format("微信登录中…%d%%", progress);
        } else if (this.reloadCount > 0) {
            try {
                message = String.format(
                        Locale.getDefault(),
                        TextUtils.isEmpty(config.getReloadSplashTips())
                                ? "正在重试加载第%d次…%d%%" : config.getReloadSplashTips(),
                        this.reloadCount,
                        progress);
            } catch (Exception e) {
                message = String.format(
                        Locale.getDefault(),
                        "正在重试加载第%d次…%d%%",
                        this.reloadCount,
                        progress);
            }
        } else {
            try {
                message = String.format(
                        Locale.getDefault(),
                        TextUtils.isEmpty(config.getLoadSplashTips())
                                ? "正在加载资源…%d%%" : config.getLoadSplashTips(),
                        progress);
            } catch (Exception e) {
                message = String.format(
                        Locale.getDefault(),
                        "正在加载资源…%d%%",
                        progress);
            }
        }
        this.statusText.setText(message);
    }

}
