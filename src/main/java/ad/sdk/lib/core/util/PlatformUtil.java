/*
 * Maps platform ids to the names in PLATFORMS by array index and back, and ranks a platform among
 * the channels configured for an ad code in the server ad list.
 */
package ad.sdk.lib.core.util;

import com.tortaren.sdk.tool.model.QfqAdInfo;

import java.util.List;

import ad.sdk.lib.core.manager.AppContext;

/**
 * 广告平台：编号与名称，及其在广告位配置中的次序
 */
public class PlatformUtil {

    /**
     * The index is the platform id; slot 0 is a placeholder, so valid ids start at 1 and the loop
     * in getPlatformId skips it.
     */
    public static final String[] PLATFORMS = {"", "csj", "admob", "gdt", "mintegral", "unity", "baidu", "ks", "sigmob"};

    public static String getPlatformName(int platformId) {
        // Ids outside 1 to length minus 1, including 0 and negatives, give null.
        return platformId > 0 && platformId < PLATFORMS.length ? PLATFORMS[platformId] : null;
    }

    public static String getPlatformId(String platform) {
        for (int i = 1; i < PLATFORMS.length; i++) {
            if (PLATFORMS[i].equals(platform)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    /**
     * 未知平台为 0
     */
    public static int toPlatformType(int platform) {
        return getPlatformName(platform) == null ? 0 : platform;
    }

    /**
     * 平台在该广告位渠道中的次序（1 为主渠道），未配置为 0
     */
    public static int getPlatformPriority(String adCode, String platform) {
        List<QfqAdInfo> ads = AppContext.getInstance().getAdConfig() == null ? null : AppContext.getInstance().getAdConfig().getAds();
        if (ads == null) {
            return 0;
        }
        int priority = 0;
        for (QfqAdInfo info : ads) {
            if (adCode != null && adCode.equals(info.getCode())) {
                // Counts only entries for this ad code, in list order; e.g. for code A with csj
                // then gdt configured, gdt gets 2.
                priority++;
                if (platform.equals(info.getChannel())) {
                    return priority;
                }
            }
        }
        return 0;
    }
}
