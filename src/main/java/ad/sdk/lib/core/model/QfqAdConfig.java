/*
 * Server configuration returned by the init request and stored in AppContext. It has no setters,
 * so its fields are filled only when AdHelper parses the response with a Gson type token, and the
 * snake_case field names match the keys of that response by Gson's default name mapping.
 */
package ad.sdk.lib.core.model;

import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqTemplate;

import java.util.List;

/**
 * SDK 服务端配置（init 接口的 model）
 */
public class QfqAdConfig {
    private int turn;
    private int adTurn;
    private int exAdTurn;
    private long register_time;
    private long day;
    private String aid;
    private String ab_test_groups;
    private String platform_str;
    private boolean switchOn;
    private boolean cancelable;
    private QfqTemplate template;
    /**
     * Read in list order by BaseAd.getErrorExtra and PlatformUtil.getPlatformPriority, so the
     * order here sets each channel's rank.
     */
    private List<QfqAdInfo> ads;

    public int getTurn() {
        return turn;
    }

    public int getAdTurn() {
        return adTurn;
    }

    public int getExAdTurn() {
        return exAdTurn;
    }

    public long getRegister_time() {
        return register_time;
    }

    public long getDay() {
        return day;
    }

    public String getAid() {
        return aid;
    }

    public String getAb_test_groups() {
        return ab_test_groups;
    }

    public String getPlatform_str() {
        return platform_str;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public QfqTemplate getTemplate() {
        return template;
    }

    public List<QfqAdInfo> getAds() {
        return ads;
    }
}
