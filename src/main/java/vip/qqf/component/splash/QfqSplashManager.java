/*
 * Shows a splash ad screen on cold start, and again when the app returns to the foreground after
 * staying in the background longer than the configured limit, then reports one integer result to
 * registered listeners. init loads the configuration and adds a lifecycle observer: it stamps
 * backgroundTime on stop and, on start, calls startSplash when isTimeoutExpired is true.
 * startSplash applies the whitelists and the strategy check, then opens the splash activity.
 * loadSplash arms a main-thread timeout message, shows the ad and falls back once to a backup
 * channel on error. Outcomes end in dispatchResult, which cancels the timeout and notifies and
 * drops each listener.
 */
package vip.qqf.component.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tortaren.sdk.tool.activity.QfqNormalActivity;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import ads.core.ad.splash.SplashAd;
import ads.core.ad.splash.SplashAdLoader;
import lib.util.PrefsUtils;
import lib.util.JsonUtils;
import lib.event.EventBuilder;
import base.sdk.splash.api.lifecycle.AppLifecycleOwner;
import base.sdk.splash.api.SplashStrategy;
import app.ads.stats.SensorsHelper;
import app.sdk.core.util.NavigationHelper;
import app.sdk.core.util.SystemUtils;
import sdk.core.core.splash.SplashListener;

import vip.qqf.common.module.IQfqModule;
import vip.qqf.component.sdk.QfqManager;

/**
 * 冷启动管理
 */
public class QfqSplashManager {
    public static final String TAG = QfqSplashManager.class.getSimpleName();
    // 闪屏页白名单(这些页面不弹出闪屏页)
    public static final Set<String> activityWhiteList = new HashSet<String>() {{
        // 内置一些可免疫闪屏页代码
        add(QfqNormalActivity.class.getName());
    }};
    /**
     * Single shared instance; the lifecycle observer, the timeout handler and the static
     * startSplash path all read and write its state.
     */
    public static final QfqSplashManager INSTANCE = new QfqSplashManager();
    /**
     * Listeners are one-shot: dispatchResult removes each one after calling onFinish, so a
     * listener must be added again for every splash, while notifyAdShow leaves them registered.
     */
    public final List<SplashListener> listeners = new ArrayList<>();
    /**
     * System.nanoTime() stamp taken on ON_STOP; 0 means no background period is pending, which
     * isTimeoutExpired treats as not expired.
     */
    public long backgroundTime;
    public QfqSplashConfig config;
    public SplashStrategy strategy;
    /*
     * 闪屏加载超时处理
     * */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 46 is the load timeout armed in loadSplash; when it fires, listeners get
            // result 4, and for that result dispatchResult skips cancelTimeout.
            if (msg.what == 46) {
                dispatchResult(4);
            }
        }
    };

    public static Set<String> getActivityWhiteList() {
        return activityWhiteList;
    }

    public static void addToWhiteList(Collection<String> collection) {
        // Null or empty input is ignored; entries are compared with the top activity's full class
        // name in startSplash.
        if (collection == null || collection.isEmpty()) return;
        activityWhiteList.addAll(collection);
    }

    public static QfqSplashManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开启闪屏页
     *
     * @param context 上下文
     * @param code    广告代码
     */
    public static void startSplash(Context context, String code) {
        // 当前页面在白名单中时不弹出闪屏页
        ComponentName activity;
        // Whitelists apply only to code "splash2", the code the foreground observer passes; the
        // null code from startDefaultSplash skips them.
        if ("splash2".equals(code)) {
            activity = NavigationHelper.getTopActivity(context);

            // If the top activity cannot be found, the splash is not suppressed.
            if (activity != null) {
                String activityName = activity.getClassName();

                for (String name : QfqSplashManager.getActivityWhiteList()) {
                    if (name.equals(activityName)) return;
                }

                for (String name : IQfqModule.splashWhiteList) {
                    if (name.equals(activityName)) return;
                }
            }
        }

        // A null strategy allows every code; an unsupported code ends the flow at once with result
        // 3, so waiting listeners are still notified.
        SplashStrategy strategy = QfqSplashManager.getInstance().getStrategy();
        // 广告策略不支持
        if (strategy != null && !strategy.isSupported(code)) {
            QfqSplashManager.getInstance().dispatchResult(3);
            return;
        }


        // When an activity can be started directly, QfqSplashActivity opens with the code in its
        // extras; otherwise the launcher intent is sent through a PendingIntent.
        if (SystemUtils.canStartActivity(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            Intent intent = new Intent(context, QfqSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(bundle);
            NavigationHelper.startActivity(context, intent);
        } else {
            sendSplashIntent(context, code);
        }

        // Zero animation ids, together with FLAG_ACTIVITY_NO_ANIMATION, switch to the splash
        // screen without a transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void sendSplashIntent(Context context, String code) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent for this package the request is dropped silently and no result
        // is dispatched.
        if (intent == null) return;
        intent.putExtra("code", code);
        // A random request code seeded from nanoTime gives each send its own PendingIntent rather
        // than returning an earlier one with older extras; FLAG_IMMUTABLE is set from API 23.
        PendingIntent pending = PendingIntent.getActivity(context, new Random(System.nanoTime()).nextInt(), intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示冷启动
     *
     * @param context 上下文
     */
    public static void startDefaultSplash(Context context) {
        QfqSplashManager.startSplash(context, null);
    }

    public void init(Application app, QfqSplashConfig config) {
        // 只在用户层级的进程进行进入
        if (!SensorsHelper.isMainProcess(app)) return;

        loadConfig(app, config);

        AppLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onBackground() {
                backgroundTime = System.nanoTime();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onForeground() {
                if (QfqManager.getInstance().isSdkInitSuccess()) {
                    // Checked only after the SDK reports a successful init; a return to foreground
                    // before that never shows a splash.
                    if (isTimeoutExpired()) {
                        // 后台超过最大时效时弹出闪屏广告
                        startSplash(app, "splash2");
                    }
                }

                // Clearing the stamp after every start means a later ON_START without a preceding
                // ON_STOP is never treated as expired.
                backgroundTime = 0;
            }
        });
    }

    @SuppressLint("AllowAllHostnameVerifier")
    public final void loadSplash(final AppCompatActivity activity, final ViewGroup group, final String code, final String backupChannel) {
        final QfqAdSlot qfqAdSlot = new QfqAdSlot.Builder()
                .adCode(code)
                .adViewAcceptedSize(1080, 1920) // 宽高比例 9:16
                .build();
        SplashAd ad;
        // 无备用渠道时加载主渠道
        if (TextUtils.isEmpty(backupChannel)) {
            // While a primary load is waiting on its timeout, a second call returns without
            // loading or notifying anything.
            if (handler.hasMessages(46)) {
                return;
            }
            long timeout;
            // Example: a missing config or a timeout of 0 gives 15000 ms; a configured 5000 arms
            // the message for 5 seconds.
            if (config == null || config.getLoadSplashTimeout() <= 0) {
                timeout = 15000L;
            } else {
                timeout = config.getLoadSplashTimeout();
            }
            // 加载超时处理
            handler.sendEmptyMessageDelayed(46, timeout);

            // Backup loads do not re-arm the timer, so the timeout armed by the primary attempt
            // keeps running across the fallback.
            ad = SplashAdLoader.getInstance().load(qfqAdSlot, activity);
        } else {
            // 加载备用渠道
            ad = SplashAdLoader.getInstance().loadBackup(qfqAdSlot, backupChannel, activity);
        }

        // A loader that returns no ad ends the flow with result 2, which also cancels the pending
        // timeout.
        if (ad == null) {
            dispatchResult(2);
            return;
        }
        EventBuilder.create("appSenseVisitor").send();

        ad.show(group, new SplashAd.Callback() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShow() {
                // Showing the ad cancels the timeout but does not notify onFinish; that still
                // comes from onSkip, onTimeout or onError.
                notifyAdShow(code);
            }

            @Override
            public void onTimeout() {
                dispatchResult(1);
            }

            @Override
            public void onSkip() {
                dispatchResult(0);
            }

            @Override
            public void onError(int errorCode, String message, String otherChannel) {
                Log.e(TAG, "onError:[code=" + errorCode + ", message=" + message + ", otherChannel=" + otherChannel + "]");
                // Fall back to the backup channel once, and only when otherChannel names one. An error
                // while already on the backup, or with no channel given, finishes with result 2.
                // This prevents endless retries.
                if (!TextUtils.isEmpty(backupChannel) || TextUtils.isEmpty(otherChannel)) {
                    dispatchResult(2);
                } else {
                    loadSplash(activity, group, code, otherChannel);
                }
            }
        });
    }

    public void loadPrimarySplash(final AppCompatActivity activity, final ViewGroup group, String code) {
        loadSplash(activity, group, code, null);
    }

    public QfqSplashConfig getConfig() {
        return config;
    }

    /**
     * 是否超过最大时效
     *
     * @return 是否超过最大工作时效
     */
    public boolean isTimeoutExpired() {
        boolean isTimeout = false;
        // With no config, or with the feature switched off, this returns false.
        if (config != null && config.isSupportTimeoutStarted()) {
            // 排除已在前台
            if (backgroundTime == 0) {
                return false;
            }

            // Elapsed nanoseconds become milliseconds; example: stopped 90 s ago gives 90000,
            // which exceeds a max timeout of 60000, so the result is true.
            long backgroundMillis = (System.nanoTime() - backgroundTime) / (1000 * 1000);
            // 超过最大时效
            if (backgroundMillis > config.getMaxTimeout()) {
                isTimeout = true;
            }
        }

        return isTimeout;
    }

    public final void dispatchResult(int result) {
        // Result 4 comes from the timeout message itself, so only the other results need to clear
        // it.
        if (result != 4) {
            cancelTimeout();
        }
        // Removing through the iterator drops each listener during the loop without a
        // ConcurrentModificationException.
        for (Iterator<SplashListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
            SplashListener listener = iterator.next();
            listener.onFinish(result);
            iterator.remove();
        }
    }

    public SplashStrategy getStrategy() {
        return strategy;
    }

    public final void notifyAdShow(String code) {
        cancelTimeout();
        for (SplashListener listener : listeners) {
            listener.onAdShow(code);
        }
    }

    public final void cancelTimeout() {
        if (!handler.hasMessages(46)) return;
        // Removes every message and callback on this handler, not only message 46; nothing else in
        // this class posts to it.
        handler.removeCallbacksAndMessages(null);
    }

    public void addListener(SplashListener listener) {
        if (listener == null) return;
        // Duplicates are rejected by equals, so one listener is notified once per result.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public final void loadConfig(Context context, QfqSplashConfig config) {
        // A config cached as JSON in preferences under qfq_splash_config overrides the one passed
        // in; if both are null, a default QfqSplashConfig is created, so config is never null
        // after this call.
        String configStr = PrefsUtils.getStringOrNull(context, "qfq_splash_config");
        QfqSplashConfig cacheConfig = JsonUtils.fromJsonClass(configStr, QfqSplashConfig.class);
        // 运行时优先级最高
        if (cacheConfig != null) {
            config = cacheConfig;
        }

        // 用户未传配置，创建默认配置
        if (config == null) {
            config = new QfqSplashConfig();
        }

        this.config = config;
    }
}
