/*
 * Holds what every channel's ad needs: the slot, the configured ad info, an optional app id, a
 * weak reference to the host activity and an event reporter built from the slot and ad info. log
 * writes to logcat and sends the same message through a clone of that reporter. getErrorExtra
 * searches the server ad list for another channel under the same ad code, to pass back with an
 * error.
 */
package ad.provider;

import android.app.Activity;
import android.util.Log;

import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.lang.ref.WeakReference;

import ad.sdk.lib.core.manager.AppContext;

/**
 * 各渠道广告的公共部分：请求、配置的广告位、所在页面与事件上报
 */
public class BaseAd {
    public QfqAdSlot slot;
    public QfqEventReporter eventReporter;
    public String appId;
    public boolean preload;
    private final QfqAdInfo adInfo;
    /**
     * Weak, so an ad kept for preloading does not keep the activity alive; getActivity returns
     * null once the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;

    public BaseAd(QfqAdSlot slot, QfqAdInfo adInfo, Activity activity, boolean preload) {
        this(slot, adInfo, null, activity, preload);
    }

    public BaseAd(QfqAdSlot slot, QfqAdInfo adInfo, String appId, Activity activity, boolean preload) {
        this.slot = slot;
        this.adInfo = adInfo;
        this.appId = appId;
        this.activityRef = new WeakReference<>(activity);
        this.preload = preload;
        this.eventReporter = QfqEventReporter.create(slot, 0, adInfo);
    }

    public QfqAdInfo getAdInfo() {
        return adInfo;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void log(String tag, String method, String msg) {
        Log.d(tag, method + ":" + msg);
        // Cloning keeps the class, method and value set here out of the shared reporter, so each
        // later report starts again from the slot-level fields.
        eventReporter.clone().className(tag).methodName(method).paramValue(msg).report();
    }

    /**
     * 出错时带回的备用渠道：同一广告代码下配置的另一个渠道，没有时为空
     */
    public String getErrorExtra() {
        if (slot == null || adInfo == null || adInfo.getChannel() == null) {
            return "";
        }
        if (AppContext.getInstance().getAdConfig() == null || AppContext.getInstance().getAdConfig().getAds() == null) {
            return "";
        }
        // Returns the first entry in list order whose code matches the slot's ad code and whose
        // channel differs from this ad's; e.g. with csj then gdt configured for one code and this
        // ad on csj, the result is gdt.
        for (QfqAdInfo info : AppContext.getInstance().getAdConfig().getAds()) {
            if (slot.getAdCode() != null && slot.getAdCode().equals(info.getCode()) && !adInfo.getChannel().equals(info.getChannel())) {
                return info.getChannel();
            }
        }
        return "";
    }

    public void reportChannel(String channel, int type) {
        eventReporter.clone().methodName("reportChannel").platform(channel).paramValue(String.valueOf(type)).report();
    }
}
