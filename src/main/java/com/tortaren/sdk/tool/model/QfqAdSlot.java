/*
 * Describes one ad request. The nested Builder fills the ad code and width on a single slot and
 * returns that same instance from build. The user id is read from AdManager on each call and is
 * not stored.
 */
package com.tortaren.sdk.tool.model;

import app.ads.stats.AdManager;

/**
 * 广告请求：广告代码与期望尺寸
 */
public class QfqAdSlot {
    private String adCode;
    private int adWidth;

    public String getAdCode() {
        return adCode;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public String getUserId() {
        return AdManager.getMemberId();
    }

    public static class Builder {
        private final QfqAdSlot slot = new QfqAdSlot();

        public Builder adCode(String adCode) {
            slot.adCode = adCode;
            return this;
        }

        public Builder adViewAcceptedSize(int width, int height) {
            slot.adWidth = width;
            return this;
        }

        public QfqAdSlot build() {
            return slot;
        }
    }
}
