/*
 * Stand-in for the mediation SDK's video options (not the real SDK).
 */
package com.bytedance.msdk.api;

public class TTVideoOption {
    public boolean muted;

    public static class Builder {
        private final TTVideoOption option = new TTVideoOption();

        public Builder setMuted(boolean muted) {
            option.muted = muted;
            return this;
        }

        public TTVideoOption build() {
            return option;
        }
    }
}
