/*
 * App-supplied settings built with the nested Builder and handed to AdHelper.initAd, which copies
 * the app id, name, channel, version and package name into AppContext and into the init request.
 */
package adlib.sdk.core.api;

/**
 * 广告 SDK 配置
 */
public class AdConfig {
    private String appId;
    private String appName;
    private String channel;
    private String version;
    private String packageName;
    private boolean debug;
    private boolean logEnabled;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public static class Builder {
        /**
         * The builder writes into this one instance and build returns it without copying, so
         * setters called after build still change the config already returned.
         */
        private final AdConfig config = new AdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setVersion(String version) {
            config.version = version;
            return this;
        }

        public Builder setPackageName(String packageName) {
            config.packageName = packageName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            config.logEnabled = logEnabled;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
