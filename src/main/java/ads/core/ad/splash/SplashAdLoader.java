/*
 * Singleton that turns an ad slot into a SplashAd. load looks up ad info for the slot's ad code
 * with no channel, and loadBackup does the same with a given channel; both go through create. Only
 * ad info whose channel is "csj" yields an ad.provider.SplashAd, so callers must handle null.
 */
package ads.core.ad.splash;

import android.app.Activity;

import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.sdk.lib.core.manager.AppContext;

/**
 * 按广告代码与渠道从 SDK 配置选出开屏广告的提供者
 */
public class SplashAdLoader {
    private static final SplashAdLoader INSTANCE = new SplashAdLoader();

    public static SplashAdLoader getInstance() {
        return INSTANCE;
    }

    public SplashAd load(QfqAdSlot slot, Activity activity) {
        return create(slot, QfqAdInfo.find(slot.getAdCode(), null), activity);
    }

    public SplashAd loadBackup(QfqAdSlot slot, String channel, Activity activity) {
        return create(slot, QfqAdInfo.find(slot.getAdCode(), channel), activity);
    }

    private SplashAd create(QfqAdSlot slot, QfqAdInfo adInfo, Activity activity) {
        // No matching ad info and any other channel both return null.
        if (adInfo != null && "csj".equals(adInfo.getChannel())) {
            return new ad.provider.SplashAd(slot, adInfo, AppContext.getInstance().appInfo.getAppId(), activity);
        }
        return null;
    }
}
