/*
 * Keeps preloaded native ads in a singleton map keyed by ad id, and reports an ad show through a
 * new event reporter on each call.
 */
package ad.sdk.lib.core.util;

import android.app.Activity;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 预加载的信息流广告（每条只用一次）与展示上报
 */
public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();
    private final Map<String, TTNativeAd> cachedAds = new HashMap<>();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public void cacheAd(QfqAdInfo adInfo, TTNativeAd ad) {
        // A second ad cached under the same id replaces the first.
        cachedAds.put(adInfo.getAdId(), ad);
    }

    public TTNativeAd getCachedAd(QfqAdInfo adInfo) {
        // Removing on read hands each cached ad out once; a second call for that id gets null.
        return cachedAds.remove(adInfo.getAdId());
    }

    public void reportShow(Activity activity, QfqAdSlot slot, QfqAdInfo adInfo) {
        QfqEventReporter.create(slot, 0, adInfo).className("AdReporter").methodName("reportShow").report();
    }
}
