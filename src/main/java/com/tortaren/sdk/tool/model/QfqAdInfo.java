/*
 * Holds one ad placement from the server ad config held by AppContext, and can look up an entry in
 * that config by code.
 */
package com.tortaren.sdk.tool.model;

import java.util.List;

import ad.sdk.lib.core.manager.AppContext;

/**
 * 服务端配置的广告位：广告代码、渠道广告id、渠道
 */
public class QfqAdInfo {
    private String code;
    private String adId;
    private String channel;

    public String getCode() {
        return code;
    }

    public String getAdId() {
        return adId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 按广告代码查配置；channel 为空时取第一个（主渠道）
     */
    public static QfqAdInfo find(String code, String channel) {
        // Before any ad config is loaded there is nothing to search, so null is returned.
        if (AppContext.getInstance().getAdConfig() == null) {
            return null;
        }
        List<QfqAdInfo> ads = AppContext.getInstance().getAdConfig().getAds();
        if (ads == null) {
            return null;
        }
        for (QfqAdInfo info : ads) {
            // Entries with a null code are skipped, and a null requested code matches nothing. For
            // example, find("a", null) over entries (a,x),(a,y) returns (a,x).
            if (info.code != null && info.code.equals(code) && (channel == null || channel.equals(info.channel))) {
                return info;
            }
        }
        return null;
    }
}
