/*
 * Bridges calls from the H5 game page to native code: each @ExposedMethod takes string arguments
 * from JavaScript and turns them into ad loads, EventBus events, activity launches, location or
 * device queries, update checks, shares and vibration. Results reach the page in one of three
 * ways: a direct return value, an event such as JsResponseEvent posted on EventBus, or a push
 * through EgretGameManager to the qfqPassiveSendToJS handler. The hosting activity is held weakly.
 * Many UI paths call isActivityDestroyed first, and the video and pop-window methods answer the
 * page with an error when it fails. Numeric and flag arguments arrive as strings and each method
 * parses its own.
 */
package vip.egret.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ads.stats.AdManager;

import org.greenrobot.eventbus.EventBus;

import ad.sdk.lib.core.util.DeviceMetrics;
import lib.util.ImageLoaderHelper;
import lib.util.PrefsUtils;
import app.bridge.location.LocationHelper;
import app.bridge.location.EgretGameManager;
import app.valvoria.annotation.ExposedMethod;
import app.notch.NotchHelper;
import app.net.http.HttpClient;
import sdk.bridge.game.util.FromUrlHolder;
import lib.util.JsonUtils;
import sdk.common.core.update.UpdateChecker;
import sdk.common.core.util.AdCache;
import app.sdk.core.util.NavigationHelper;
import sdk.common.core.share.ShareSender;

import vip.egret.common.event.AutoClickedPosEvent;
import vip.egret.common.event.InitGameFinishEvent;
import vip.egret.common.event.JsResponseEvent;
import vip.egret.common.event.KeyBackPressEvent;
import vip.egret.common.event.ShowAdvertViewEvent;
import vip.egret.common.moneybox.MoneyBoxActivity;
import vip.egret.common.share.ShareBoardActivityV2;
import vip.egret.common.storage.EgretRequest;
import vip.egret.common.web.MyWebViewActivity;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.sdk.QfqManager;

public class JsEvent {
    /**
     * Device JSON, cached after the first getDeviceInfo call for the lifetime of this bridge.
     */
    private String                 deviceInfo;
    /**
     * Weak, so the activity can be collected once it goes; get then returns null.
     */
    private WeakReference<Activity> activityRef = null;

    public JsEvent(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return this.activityRef.get();
    }

    private Context getContext() {
        return this.activityRef.get().getApplicationContext();
    }

    /**
     * True when no reference is held, the activity was collected, or it is finishing; on API 17
     * and later a destroyed activity also counts.
     */
    private boolean isActivityDestroyed() {
        Activity activity = null;
        if (this.activityRef == null) {
            activity = null;
        } else {
            activity = this.getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        //This API was introduced in API 17
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed())
                return true;
        }

        return false;
    }

    /**
     * Reports a video ad outcome to the page as "1" or "0" plus an error string; used by the
     * destroyed-activity exits and by the ad callbacks of both video methods.
     */
    private void sendToJs4OpenVideoAdResult(boolean result, String error) {
        EgretGameManager.getInstance()
                .sendToJsWithArgs(
                        "qfqPassiveSendToJS",
                        "QFQ2019",
                        "openVideoAd",
                        null,
                        result ? "1" : "0",
                        error);
    }

    private void startActivity(Intent intent) {
        if (null != this.activityRef) this.activityRef.get().startActivity(intent);
    }

    /**
     * 自动点击位置
     */
    @ExposedMethod
    public void autoClickPos() {
        EventBus.getDefault().post(new AutoClickedPosEvent());
    }

    @ExposedMethod
    public void cacheFeed(String jsonPosArray) {
        // Each of the four cache methods passes the JSON position array to AdCache without parsing
        // it and without a destroyed-activity check.
        AdCache.cacheFeed(getActivity(), jsonPosArray);
    }

    @ExposedMethod
    public void cacheFullscreen(String jsonPosArray) {
        AdCache.cacheFullscreen(getActivity(), jsonPosArray);
    }

    @ExposedMethod
    public void cacheInteraction(String jsonPosArray) {
        AdCache.cacheInteraction(getActivity(), jsonPosArray);
    }

    @ExposedMethod
    public void cacheVideo(String jsonPosArray) {
        AdCache.cacheVideo(getActivity(), jsonPosArray);
    }

    /**
     * 检查更新
     */
    @ExposedMethod
    public void checkUpdate() {
        if (isActivityDestroyed()) {
            return;
        }
        UpdateChecker.getInstance().checkUpdate(getActivity(), true);
    }

    @ExposedMethod
    public void closeAdvertView() {
        // Uses the boolean ShowAdvertViewEvent constructor, unlike showAdvertView, which sends a
        // position and an ad code.
        EventBus.getDefault().post(new ShowAdvertViewEvent(true));
    }

    /**
     * 获取设备信息
     *
     * @return JSON格式的设备信息
     */
    @ExposedMethod
    public String getDeviceInfo() {
        // Reused after the first build, so screen size and notch height reflect the moment of that
        // first call, e.g. before a rotation.
        if (!TextUtils.isEmpty(deviceInfo)) {
            return deviceInfo;
        }
        // A raw Map of strings, numbers and the ABI array, serialized into one JSON object by
        // JsonUtils.
        Map map = new HashMap();
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("device", Build.DEVICE);
        map.put("supportAbi", Build.SUPPORTED_ABIS);
        map.put("screenHeight", DeviceMetrics.getScreenHeight(activityRef.get()));
        map.put("screenWidth", DeviceMetrics.getScreenWidth(activityRef.get()));
        map.put("density", DeviceMetrics.getDensity());
        map.put(
                "notchBarHeight",
                NotchHelper.getInstance().getNotchHeight(activityRef.get()));
        deviceInfo = JsonUtils.toJson(map);
        return deviceInfo;
    }

    @ExposedMethod
    public String getFromUrl() {
        return FromUrlHolder.getFromUrl();
    }

    /** 获取位置信息，优先返回缓存的首次定位地址 no param */
    @ExposedMethod
    public String getLocationAddress() {
        // Returns empty text when no live activity exists, which the page cannot tell apart from
        // an unknown location.
        if (isActivityDestroyed()) return "";

        // A cached first address ends the lookup at once.
        String jsonCache = PrefsUtils.getStringOrNull(getContext(), "first_location_address");
        if (!TextUtils.isEmpty(jsonCache)) {
            return jsonCache;
        }

        // Every path below returns empty text: whatever LocationHelper does with the lookup, the
        // settings screen (request code 10011) or the permission prompt (request code 10010) is
        // not returned by this call, so the page has to ask again.
        if (LocationHelper.getInstance().checkLocationPermission(getContext())) {
            if (LocationHelper.getInstance().isLocationEnabled(getContext())) {
                LocationHelper.getInstance().getLocationAddress(getContext());
            } else {
                ImageLoaderHelper.showTip(getContext(), "请开启定位服务！", Toast.LENGTH_SHORT);
                LocationHelper.getInstance().openLocationSettings(getActivity(), 10011);
            }
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity(), 10010);
        }
        return "";
    }

    @ExposedMethod
    public int getNotchBarHeight() {
        return NotchHelper.getInstance().getNotchHeight(activityRef.get());
    }

    /** 发起网络请求，结果通过JsResponseEvent回传 */
    @ExposedMethod
    public void httpRequest(String param) {
        // A param that JsonUtils cannot turn into an EgretRequest is dropped with no reply to the
        // page.
        EgretRequest request = JsonUtils.fromJsonClass(param, EgretRequest.class);
        if (request == null) {
            return;
        }
        HttpClient.getInstance()
                .send(
                        request,
                        (response) -> {
                            // The response is serialized to JSON and posted on EventBus under the
                            // tag "httpRequest", so a JsResponseEvent subscriber has to deliver
                            // it.
                            EventBus.getDefault()
                                    .post(
                                            new JsResponseEvent(
                                                    "httpRequest",
                                                    JsonUtils.toJson(response)));
                        });
    }

    @ExposedMethod
    public void loadIntAd(String positionType, String posId, String immediate) {
        // Integer.valueOf throws on a non-numeric positionType; Boolean.valueOf is true only for
        // "true" in any letter case, so "1" gives false.
        QfqAdLoaderUtil.loadIntAd(
                getActivity(), Integer.valueOf(positionType), posId, Boolean.valueOf(immediate));
    }

    @ExposedMethod
    public void logout(String silent) {
        if (isActivityDestroyed()) {
            return;
        }
        // Only "1" requests a silent logout; any other value, null included, does not.
        QfqManager.getInstance().logout(getActivity(), "1".equals(silent));
    }

    @ExposedMethod
    public void onKeyBackPress(String isBack) {

        // Only "1" marks the press as a back action.
        EventBus.getDefault().post(new KeyBackPressEvent("1".equals(isBack)));
    }

    /**
     * H5游戏加载完的回调
     *
     * @return 空JSON对象
     */
    @ExposedMethod
    public String onLoadGameFinished() {
        // The sticky post keeps the event available to subscribers that register afterwards.
        EventBus.getDefault().postSticky(new InitGameFinishEvent());
        return "{}";
    }

    @ExposedMethod
    public void openActivity(String page, String jsonRemark) {
        if (isActivityDestroyed()) return;

        if (TextUtils.isEmpty(page)) return;

        try {

            // Only "moneybox" is recognised; any other page is ignored, and exceptions thrown by
            // the launch are swallowed.
            switch (page) {
                case "moneybox":
                    {
                        Intent intent = new Intent(getContext(), MoneyBoxActivity.class);
                        startActivity(intent);
                        break;
                    }
            }
        } catch (Exception e) {
        }
    }

    @ExposedMethod
    public void openFullVideoAd(String adId, String showPopWindow) {
        if (isActivityDestroyed()) {
            // Answers the page with failure and a null error instead of leaving it waiting.
            sendToJs4OpenVideoAdResult(false, null);
            return;
        }
        // The flag passed to the loader is true only when showPopWindow is "0".
        QfqAdLoaderUtil.showFullVideoAd(
                getActivity(),
                adId,
                "0".equals(showPopWindow),
                (success, error) -> {
                    sendToJs4OpenVideoAdResult(success, error);
                });
    }

    @ExposedMethod
    public void openPopV3Window(String json) {
        if (isActivityDestroyed()) {
            EgretGameManager.getInstance()
                    .sendToJs("qfqPassiveSendToJS", "QFQ2019", "popWindowOnError", "");
            return;
        }
        // Unparsable JSON is tolerated: dialogType falls back to 0 and fromUrl to empty text,
        // while the raw string still goes to the loader.
        JSONObject data = null;
        try {
            data = new JSONObject(json);
        } catch (Exception ignored) {
        }
        int dialogType = data == null ? 0 : data.optInt("dialogType");
        String fromUrl = data == null ? "" : data.optString("fromUrl", "");
        QfqAdLoaderUtil.showPopV3Window(
                getActivity(),
                fromUrl,
                dialogType,
                json,
                result -> {
                    // On close, the original json string is sent back together with the result.
                    EgretGameManager.getInstance()
                            .sendToJsWithArgs(
                                    "qfqPassiveSendToJS",
                                    "QFQ2019",
                                    "popWindowClose",
                                    "",
                                    result,
                                    json);
                });
    }

    @ExposedMethod
    public void openVideoAd(String adId, String showPopWindow) {
        if (isActivityDestroyed()) {
            sendToJs4OpenVideoAdResult(false, null);
            return;
        }
        QfqAdLoaderUtil.showVideoAd(
                getActivity(),
                adId,
                "0".equals(showPopWindow),
                (success, error) -> {
                    sendToJs4OpenVideoAdResult(success, error);
                });
    }

    /** 打开网页 */
    @ExposedMethod
    public void openWebModuleWithType(String type, String url, String pageConfig) {
        if (isActivityDestroyed()) {
            return;
        }
        // Type "0" opens the in-app web view with the URL and an optional page config; any other
        // value is parsed as an integer, e.g. "2" calls showAdWithCode(2, ...), and a non-numeric
        // type throws NumberFormatException.
        if ("0".equals(type)) {
            Intent intent = new Intent(getContext(), MyWebViewActivity.class);
            intent.putExtra("ext_webView_from_url", url);
            if (!TextUtils.isEmpty(pageConfig)) {
                intent.putExtra("ext_webView_pageconfig", pageConfig);
            }
            NavigationHelper.startActivity(getActivity(), intent);
        } else {
            int iType = Integer.parseInt(type);
            AdManager.showAdWithCode(iType, url, pageConfig, getActivity());
        }
    }

    /**
     * 分享
     *
     * @param shareType：分享类型
     * @param shareTitle：分享标题
     * @param shareMsg：分享内容
     * @param shareUrl：分享地址
     * @param shareCoinUrl：分享图标链接
     */
    @ExposedMethod
    public void share(
            String shareType,
            String shareTitle,
            String shareMsg,
            String shareUrl,
            String shareCoinUrl,
            String shareCoinHeight,
            String shareCoinWidth) {
        // "wechat" maps to target 100 and "moment" to 200 for ShareSender; any other type opens
        // the share board activity instead.
        switch (shareType) {
            case "wechat":
            case "moment":
                ShareSender.getInstance()
                        .share(
                                getContext(),
                                QfqManager.getInstance().getWeChatAppId(getContext()),
                                "wechat".equals(shareType) ? 100
                                        : "moment".equals(shareType) ? 200 : 0,
                                shareTitle,
                                shareMsg,
                                shareUrl,
                                shareCoinUrl);
                break;
            default:
                Intent intent = new Intent(getContext(), ShareBoardActivityV2.class);
                intent.putExtra("SHARE_MSG", shareMsg);
                intent.putExtra("SHARE_TITLE", shareTitle);
                intent.putExtra("SHARE_URL", shareUrl);
                intent.putExtra("SHARE_CoinUrl", shareCoinUrl);
                startActivity(intent);
        }
    }

    @ExposedMethod
    public void showAdvertView(String show, String adCode) {
        // Nothing is posted when either argument is empty.
        if (!TextUtils.isEmpty(show) && !TextUtils.isEmpty(adCode)) {
            // show为"0|0|0"格式
            String[] parts = (TextUtils.isEmpty(show) ? null : show.split("\\|"));
            // Each part must be non-empty and all digits, otherwise it counts as 0; e.g. "10|20|5"
            // gives 10, 20 and 5, "10|x" gives 10, 0 and 0, and "-5" gives 0 because the minus
            // sign is not a digit.
            int posX =
                    (parts == null
                            ? 0
                            : (parts.length > 0
                                    ? (!TextUtils.isEmpty(parts[0]) && TextUtils.isDigitsOnly(parts[0])
                                            ? Integer.valueOf(parts[0])
                                            : 0)
                                    : 0));
            int posY =
                    (parts == null
                            ? 0
                            : (parts.length > 1
                                    ? (!TextUtils.isEmpty(parts[1]) && TextUtils.isDigitsOnly(parts[1])
                                            ? Integer.valueOf(parts[1])
                                            : 0)
                                    : 0));
            int margin =
                    (parts == null
                            ? 0
                            : (parts.length > 2
                                    ? (!TextUtils.isEmpty(parts[2]) && TextUtils.isDigitsOnly(parts[2])
                                            ? Integer.valueOf(parts[2])
                                            : 0)
                                    : 0));
            EventBus.getDefault().post(new ShowAdvertViewEvent(posX, posY, margin, adCode));
        }
    }

    @ExposedMethod
    public void showPodAd(String posId) {
        // When the activity is gone, the call returns without any reply to the page.
        if (isActivityDestroyed()) {
            return;
        }
        QfqAdLoaderUtil.showPodAd(getActivity(), posId, true);
    }

    @ExposedMethod
    public void vibrate(String duration) {
        // The duration is parsed before the activity check, so a non-numeric value throws even
        // when no activity is held.
        long milliseconds = Long.parseLong(duration);
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Vibrator vibrator = ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator == null) {
            return;
        }
        if (!vibrator.hasVibrator()) {
            return;
        }
        // API 26 and later use a one-shot VibrationEffect at default amplitude; older versions use
        // the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
