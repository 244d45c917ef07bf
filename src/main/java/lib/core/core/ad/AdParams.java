/*
 * Mutable holder of ad display options. Every setter returns this, so calls can be chained.
 */
package lib.core.core.ad;

/**
 * 广告展示参数
 */
public class AdParams {
    public String adCode;
    public int amount;
    public String coin;
    public int style;
    public String mode;
    public boolean showReward;
    public String title;
    public String subTitle;

    public AdParams setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    /**
     * Alias of setAdCode. A code id and an ad code share one field, so whichever call comes later
     * wins.
     */
    public AdParams setCodeId(String codeId) {
        return setAdCode(codeId);
    }

    public AdParams setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    /**
     * The field is a String, so the number is stored as its decimal text; 50 becomes "50".
     */
    public AdParams setCoin(int coin) {
        return setCoin(String.valueOf(coin));
    }

    public AdParams setCoin(String coin) {
        this.coin = coin;
        return this;
    }

    public AdParams setStyle(int style) {
        this.style = style;
        return this;
    }

    public AdParams setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public AdParams setShowReward(boolean showReward) {
        this.showReward = showReward;
        return this;
    }

    public AdParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public AdParams setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }
}
