/*
 * Static helpers behind the page's built-in JS calls. They show ads of a numbered type through
 * QfqAdLoaderUtil, drop cached ads, open mini programs and check the ad config's switch. They also
 * keep a small key-value store in preferences and read the current user's token and id. When
 * AppContext state on the path is missing, the reads return "" or false.
 */
package app.ads.util;

import android.app.Activity;
import android.text.TextUtils;

import com.tortaren.sdk.tool.model.QfqUser;

import ad.sdk.lib.core.UserServiceApi;
import ad.sdk.lib.core.manager.AppContext;
import adlib.sdk.core.api.AdHelper;
import app.ads.stats.AdManager;
import lib.core.core.ad.AdCallback;
import lib.event.EventBuilder;
import lib.util.PrefsUtils;
import sdk.common.core.util.AdCache;
import vip.qqf.component.ad.QfqAdLoaderUtil;

/**
 * 广告与 JS 内置方法的实现
 */
public class AdEngine {
    public static final int TYPE_FEED = 0;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FULL_VIDEO = 3;
    public static final int TYPE_INTERACTION = 4;

    /**
     * 按类型展示广告；展示时发出事件 eventNo
     */
    public static void showAd(int which, String code, Activity activity, final String eventNo) {
        // Only onShow acts, sending the event when eventNo is non-empty; the result callback does
        // nothing.
        QfqAdLoaderUtil.showAd(activity, which, code, new AdCallback() {
            @Override
            public void onResult(boolean success, String message) {
            }

            @Override
            public void onShow() {
                if (!TextUtils.isEmpty(eventNo)) {
                    EventBuilder.create(eventNo).send();
                }
            }
        });
    }

    public static void showWithCode(int type, String code, String eventNo, Activity activity) {
        showAd(type, code, activity, eventNo);
    }

    public static void showDialog(Activity activity, String platId, String code, String positionId, String eventClickNo) {
        // platId selects the type only when it is all digits, so "4" gives TYPE_INTERACTION, while
        // empty or "a1" falls back to TYPE_FEED. A digit string beyond int range makes parseInt
        // throw NumberFormatException.
        int type = !TextUtils.isEmpty(platId) && TextUtils.isDigitsOnly(platId) ? Integer.parseInt(platId) : TYPE_FEED;
        // An empty code falls back to positionId as the ad code.
        AdManager.showDialogAdActivity(activity, type, TextUtils.isEmpty(code) ? positionId : code, eventClickNo);
    }

    public static void showInterstitial(Activity activity, AdCallback callback) {
        QfqAdLoaderUtil.showInterstitial(activity, callback);
    }

    public static void closeAd(String code) {
        AdCache.remove(code);
    }

    /**
     * JS 打开微信小程序（originId, path）
     */
    public static void openMiniProgram(String originId, String path) {
        UserServiceApi.MiniProgramLauncher launcher = AdHelper.getLoginApi().getMiniProgramLauncher();
        // With no launcher from the login API, the call does nothing.
        if (launcher != null) {
            launcher.launch(originId, path);
        }
    }

    public static boolean checkSwitch(boolean switchKey) {
        // True only when the caller's switch is on and the ad config exists and reports its switch
        // on; a missing config counts as off.
        return switchKey && AppContext.getInstance().getAdConfig() != null && AppContext.getInstance().getAdConfig().isSwitchOn();
    }

    public static boolean isReady() {
        return AppContext.getInstance().getAdManager() != null;
    }

    public static boolean isAvailable() {
        // Needs both the ad manager and the ad config to be set.
        return isReady() && AppContext.getInstance().getAdConfig() != null;
    }

    /**
     * JS 读数据（writeData 存下的值）
     */
    public static String readData(Activity activity, String key) {
        // writeData uses the same "qfq_js_" prefix, so key "score" is stored as "qfq_js_score". A
        // missing value reads as "", so this never returns null.
        String value = PrefsUtils.getStringOrNull(activity, "qfq_js_" + key);
        return value == null ? "" : value;
    }

    /**
     * JS 写数据
     */
    public static void writeData(Activity activity, String key, String value) {
        PrefsUtils.putString(activity, "qfq_js_" + key, value);
    }

    /**
     * JS getToken：当前用户的 token
     */
    public static String getToken() {
        QfqUser user = AppContext.getInstance().getCurrentUser();
        // Any missing link among user, ext and token gives ""; getMemberId follows the same rule
        // for user, model and id.
        return user == null || user.getExt() == null || user.getExt().getToken() == null ? "" : user.getExt().getToken();
    }

    public static String getMemberId() {
        QfqUser user = AppContext.getInstance().getCurrentUser();
        return user == null || user.getModel() == null || user.getModel().getId() == null ? "" : user.getModel().getId();
    }
}
