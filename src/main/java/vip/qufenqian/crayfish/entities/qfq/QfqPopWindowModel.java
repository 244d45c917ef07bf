/*
 * Holds the settings of a reward pop-up dialog and turns them into a JSON string in toString. The
 * fields are filled through chained setters, each of which returns the same instance. dialogType
 * decides which fields are written: 0 and 1 write reward details, and any other value writes up to
 * three text lines. A top button object is added only when it has text or a positive multiple, and
 * a close button object is always added, under one of two keys. Empty values get their fallback
 * defaults only while the JSON is built; the fields themselves keep whatever was set.
 */
package vip.qufenqian.crayfish.entities.qfq;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * 奖励弹窗配置信息
 */
public class QfqPopWindowModel {
    /**
     * Sent unchanged as the top button's data. Unlike the bottom and close button data, an empty
     * value here is not replaced during serialization.
     */
    private String topBtnData = "click-double";
    private String topBtnText;
    /**
     * Written as "able" in the top button object, and only when dialogType is neither 0 nor 1.
     */
    private int topBtnAble;
    /**
     * Both timers start at 3 when never set. For the bottom button, a time above 0 also sets
     * hasTimer to 1.
     */
    private int closeBtnTime = 3;
    private int bottomBtnTime = 3;

    private String adCode;

    private String title;
    /**
     * 0 and 1 select the reward layout, and only 1 can also carry a bottom button. Every other
     * value, 2 included, selects the text1..text3 layout.
     */
    private int dialogType;
    private String text1;
    private String text2;
    private String text3;

    // type 0; 1
    private String desc;
    /**
     * Stored as text. Whether it is empty decides hasReward: null or "" gives 0, anything else
     * gives 1.
     */
    private String rewardCount;
    private String rewardUnit;
    private String extraBtnText;
    private String extraBtnData;
    private String iconUrl;

    private String bottomBtnText;
    private String bottomBtnData;

    private String channel;
    private String noIntercept;
    private String taskId;
    private String actionId;
    private String coinDesc;
    private int adType;

    private boolean hasReward;
    private String closeBtnData;
    /**
     * Has an effect only when dialogType is 1, where true adds a bottomButtonInfo object.
     */
    private boolean usedBottomBtn;
    /**
     * Chooses the key for the close button object: "topCloseButton" when true, "closeButton" when
     * false.
     */
    private boolean usedTopCloseBtn;
    private boolean closeBtnVisible;
    /**
     * A value above 0 is enough on its own to emit the top button, even when topBtnText is empty.
     */
    private int topBtnMultiple;

    public String getBottomBtnData() {
        return bottomBtnData;
    }

    public int getDialogType() {
        return dialogType;
    }

    public String getExtraBtnData() {
        return extraBtnData;
    }

    public String getTopBtnData() {
        return topBtnData;
    }

    public QfqPopWindowModel setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public QfqPopWindowModel setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public QfqPopWindowModel setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public QfqPopWindowModel setBottomBtnData(String bottomBtnData) {
        this.bottomBtnData = bottomBtnData;
        return this;
    }

    public QfqPopWindowModel setBottomBtnText(String bottomBtnText) {
        this.bottomBtnText = bottomBtnText;
        return this;
    }

    public QfqPopWindowModel setBottomBtnTime(int bottomBtnTime) {
        this.bottomBtnTime = bottomBtnTime;
        return this;
    }

    public QfqPopWindowModel setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public QfqPopWindowModel setCloseBtnData(String closeBtnData) {
        this.closeBtnData = closeBtnData;
        return this;
    }

    public QfqPopWindowModel setCloseBtnTime(int closeBtnTime) {
        this.closeBtnTime = closeBtnTime;
        return this;
    }

    public QfqPopWindowModel setCloseBtnVisible(boolean visible) {
        this.closeBtnVisible = visible;
        return this;
    }

    public QfqPopWindowModel setCoinDesc(String coinDesc) {
        this.coinDesc = coinDesc;
        return this;
    }

    public QfqPopWindowModel setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public QfqPopWindowModel setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public QfqPopWindowModel setExtraBtnData(String extraBtnData) {
        this.extraBtnData = extraBtnData;
        return this;
    }

    public QfqPopWindowModel setExtraBtnText(String extraBtnText) {
        this.extraBtnText = extraBtnText;
        return this;
    }

    public QfqPopWindowModel setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public QfqPopWindowModel setNoIntercept(String noIntercept) {
        this.noIntercept = noIntercept;
        return this;
    }

    public QfqPopWindowModel setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
        return this;
    }

    /**
     * Stores the count as its decimal text. A count of 0 becomes "0", which is not empty, so
     * hasReward is still written as 1.
     */
    public QfqPopWindowModel setRewardCount(int count) {
        this.rewardCount = String.valueOf(count);
        return this;
    }

    public QfqPopWindowModel setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
        return this;
    }

    public QfqPopWindowModel setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public QfqPopWindowModel setText1(String text1) {
        this.text1 = text1;
        return this;
    }

    public QfqPopWindowModel setText2(String text2) {
        this.text2 = text2;
        return this;
    }

    public QfqPopWindowModel setText3(String text3) {
        this.text3 = text3;
        return this;
    }

    public QfqPopWindowModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public QfqPopWindowModel setTopBtnAble(int topBtnAble) {
        this.topBtnAble = topBtnAble;
        return this;
    }

    public QfqPopWindowModel setTopBtnData(String topBtnData) {
        this.topBtnData = topBtnData;
        return this;
    }

    public QfqPopWindowModel setTopBtnMultiple(int multiple) {
        this.topBtnMultiple = multiple;
        return this;
    }

    public QfqPopWindowModel setTopBtnText(String topBtnText) {
        this.topBtnText = topBtnText;
        return this;
    }

    public QfqPopWindowModel setUsedBottomBtn(boolean usedBottomBtn) {
        this.usedBottomBtn = usedBottomBtn;
        return this;
    }

    public QfqPopWindowModel setUsedTopCloseBtn(boolean usedTopCloseBtn) {
        this.usedTopCloseBtn = usedTopCloseBtn;
        return this;
    }

    /**
     * Builds a new JSONObject from the current fields on every call. If a put throws, the error is
     * logged and the keys put before the failure are still returned.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Only null falls back to the default title. An empty string is written as it is.
            json.put("title", title == null ? "恭喜获得" : title);
            // JSONObject.put with a null value leaves the key out, so every unset string field is
            // missing from the output rather than written as null.
            json.put("adCode", adCode);

            switch (dialogType) {
                case 0:
                case 1:
                    json.put("hasReward", TextUtils.isEmpty(rewardCount) ? 0 : 1);
                    json.put("desc", desc);
                    json.put("rewardCount", rewardCount);
                    // A null or empty unit falls back to a fixed default unit string.
                    json.put("rewardUnit", TextUtils.isEmpty(rewardUnit) ? "金币" : rewardUnit);
                    json.put("noIntercept", noIntercept);
                    json.put("channel", channel);
                    json.put("taskId", taskId);
                    json.put("actionId", actionId);
                    json.put("adType", adType);
                    json.put("coinDesc", coinDesc);
                    json.put("iconUrl", iconUrl);
                    // The extra button is written when either its text or its data is non-empty.
                    // The null one is then simply left out of the nested object.
                    if (!TextUtils.isEmpty(extraBtnText) || !TextUtils.isEmpty(extraBtnData)) {
                        JSONObject extraButton = new JSONObject();
                        extraButton.put("text", extraBtnText);
                        extraButton.put("data", extraBtnData);
                        json.put("extraButton", extraButton);
                    }
                    // Example: type 1 with usedBottomBtn, no text or data, and bottomBtnTime 3
                    // gives a default label, hasTimer 1, time 3 and data "inherit". With
                    // bottomBtnTime 0 it gives hasTimer 0 and time 0.
                    if (dialogType == 1 && usedBottomBtn) {
                        JSONObject bottomButtonInfo = new JSONObject();
                        bottomButtonInfo.put("text", TextUtils.isEmpty(bottomBtnText) ? "关闭" : bottomBtnText);
                        bottomButtonInfo.put("hasTimer", bottomBtnTime > 0 ? 1 : 0);
                        bottomButtonInfo.put("time", bottomBtnTime);
                        bottomButtonInfo.put("data", TextUtils.isEmpty(bottomBtnData) ? "inherit" : bottomBtnData);
                        json.put("bottomButtonInfo", bottomButtonInfo);
                    }
                    break;
                // Case 2 shares this branch with default, so an out-of-range type such as 5 also
                // gets the text layout. Empty text lines are skipped.
                case 2:
                default:
                    if (!TextUtils.isEmpty(text1)) {
                        json.put("text1", text1);
                    }
                    if (!TextUtils.isEmpty(text2)) {
                        json.put("text2", text2);
                    }
                    if (!TextUtils.isEmpty(text3)) {
                        json.put("text3", text3);
                    }
                    break;
            }
            // Example: topBtnText null with topBtnMultiple 2 gives multipleCount 2, the default
            // label and topBtnData. Empty text together with a multiple of 0 gives no top button
            // at all.
            if (!TextUtils.isEmpty(topBtnText) || topBtnMultiple > 0) {
                JSONObject topButtonInfo = new JSONObject();
                topButtonInfo.put("multipleCount", topBtnMultiple);
                topButtonInfo.put("text", TextUtils.isEmpty(topBtnText) ? "奖励翻倍" : topBtnText);
                topButtonInfo.put("data", topBtnData);
                if (dialogType != 0 && dialogType != 1) {
                    topButtonInfo.put("able", topBtnAble);
                }
                json.put("topButtonInfo", topButtonInfo);
            }

            // The close button is written for every dialog type. An empty or null closeBtnData
            // becomes "inherit".
            JSONObject closeButton = new JSONObject();
            closeButton.put("visible", closeBtnVisible ? 1 : 0);
            closeButton.put("time", closeBtnTime);
            closeButton.put("data", !TextUtils.isEmpty(closeBtnData) ? closeBtnData : "inherit");
            json.put(usedTopCloseBtn ? "topCloseButton" : "closeButton", closeButton);
        } catch (Exception e) {
            Log.e("iws", e.getMessage());
        }
        return json.toString();
    }
}
