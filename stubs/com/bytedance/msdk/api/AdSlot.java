/*
 * Stand-in for the mediation SDK's ad request (not the real SDK).
 */
package com.bytedance.msdk.api;

/**
 * These Builder setters ignore their arguments; the SDK's keep them.
 */
public class AdSlot {
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setTTVideoOption(TTVideoOption option) {
            return this;
        }

        public Builder setAdStyleType(int type) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
