/*
 * Keeps one pull-up ABTestConfig for the process, both in a static field and as JSON in the
 * default MMKV store. requestConfig first tries loadConfig, which reads memory and then MMKV and
 * accepts a config only while its expiry lies in the future. On a miss it queues the caller's
 * callback and starts a network fetch unless one is already marked in flight by the fetching flag.
 * When the fetch finishes, the queued callbacks receive the result or an empty fallback, the
 * splash timeout is reapplied, and the queue and flag are reset.
 */
package app.pelrimex;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import lib.util.JsonUtils;
import ad.sdk.lib.core.manager.AppContext;
import app.lib.network.request.ApiRequest;

import vip.qqf.component.ab.ABTestConfig;
import vip.qqf.component.splash.QfqSplashConfig;
import vip.qqf.component.splash.QfqSplashManager;

public class PullUpConfigManager {

    /**
     * Shared by loadConfig, setConfig and the fetch callbacks; volatile so a write on one thread
     * is visible on others.
     */
    public static volatile ABTestConfig config;
    /**
     * Set just before a fetch is enqueued and cleared in onFinish; while it is true, requestConfig
     * only queues callbacks.
     */
    public static boolean fetching;
    /**
     * Callbacks waiting for the in-flight fetch; they are notified and then cleared in onFinish.
     */
    public static final List<ConfigCallback> callbacks = new ArrayList<>();

    public static void requestConfig(ConfigCallback callback) {
        ABTestConfig config = loadConfig();
        if (config != null) {
            if (callback != null)
                callback.onConfigLoaded(config);
            return;
        }
        // A callback that is already queued is not added twice, so it fires once per fetch.
        if (callback != null) {
            if (callbacks.contains(callback))
                return;
            callbacks.add(callback);
        }
        if (fetching)
            return;
        fetching = true;
        ApiRequest.create(AppContext.getInstance().getContext(), "Home/PullUpAppConfigConfig")
                .enqueue(new ApiRequest.Callback<ABTestConfig>(ABTestConfig.class) {
                    @Override
                    public void onSuccess(ABTestConfig value) {
                        super.onSuccess(value);
                        // Stores the fetched value in memory, then persists it with a fresh expiry
                        // through updateConfig.
                        setConfig(value);
                        updateConfig(getConfig());
                    }

                    @Override
                    public void onFinish(boolean success) {
                        super.onFinish(success);
                        // Falls back to an empty ABTestConfig when nothing was stored, so queued
                        // callbacks never receive null; this fallback goes through setConfig only
                        // and is not saved to MMKV.
                        if (getConfig() == null)
                            setConfig(new ABTestConfig());
                        for (ConfigCallback cb : getCallbacks()) {
                            cb.onConfigLoaded(getConfig());
                        }
                        refreshSplashConfig();
                        // The queue is emptied before fetching is reset, so the next requestConfig
                        // miss starts a new queue and a new fetch.
                        getCallbacks().clear();
                        setFetching(false);
                    }
                });

    }

    public static void saveConfig(ABTestConfig config) {
        if (config == null)
            return;
        // 过期时间为12小时后
        PullUpConfigManager.config.setExpiredAt(System.currentTimeMillis() + 43200000);
        // The stamped expiry is serialized with the rest of the config, and loadConfig compares it
        // against the current time.
        String json = JsonUtils.toJson(config);
        if (!TextUtils.isEmpty(json)) {
            MMKV.defaultMMKV().encode("PullUpAppConfigConfig", json);
        }
    }

    public static List<ConfigCallback> getCallbacks() {
        return callbacks;
    }

    public static void updateConfig(ABTestConfig config) {
        saveConfig(config);
    }

    public static ABTestConfig getConfig() {
        return config;
    }

    /**
     * Returns null for a missing or expired config; an accepted one is written back to the field
     * and pushes its splash timeout. An expired in-memory config is not replaced by rereading
     * MMKV, because the disk is read only when the field is null.
     */
    public synchronized static ABTestConfig loadConfig() {
        ABTestConfig cfg = config;
        if (cfg == null) {
            String json = MMKV.defaultMMKV().decodeString("PullUpAppConfigConfig");
            cfg = JsonUtils.fromJsonClass(json, ABTestConfig.class);
        }
        if (cfg != null && cfg.getExpiredAt() > System.currentTimeMillis()) {
            config = cfg;
            applySplashTimeout();
            return cfg;
        }
        return null;
    }

    public static boolean setFetching(boolean fetching) {
        return PullUpConfigManager.fetching = fetching;
    }

    public static void applySplashTimeout() {
        if (config == null)
            return;
        QfqSplashConfig splashConfig = QfqSplashManager.getInstance().getConfig();
        if (splashConfig == null)
            QfqSplashManager.getInstance().config = splashConfig = new QfqSplashConfig();
        // Converts seconds to milliseconds, e.g. 3 becomes 3000, and replaces the splash manager's
        // maximum timeout.
        splashConfig.setMaxTimeout(config.getSplash2Time() * 1000);
    }

    public static void refreshSplashConfig() {
        applySplashTimeout();
    }

    public static ABTestConfig setConfig(ABTestConfig c) {
        PullUpConfigManager.config = c;
        return c;
    }
}
