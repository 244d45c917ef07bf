package vip.qqf.component.ab;

/**
 * AB config from Home/PullUpAppConfigConfig; expiredAt is set locally when it is cached.
 */
public class ABTestConfig {

    /**
     * Has no meaning until set locally when the config is cached.
     */
    private long expiredAt;
    /**
     * 加载页超时，单位秒
     */
    private int splash2Time;
    /**
     * splash2Time and showFloatPacket have no setters, so they only come from the parsed config.
     */
    private boolean showFloatPacket;

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public int getSplash2Time() {
        return splash2Time;
    }

    public boolean isShowFloatPacket() {
        return showFloatPacket;
    }
}
