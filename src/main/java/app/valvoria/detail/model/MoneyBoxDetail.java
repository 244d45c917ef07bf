/*
 * Gson model for the detail response; the coins field is read from JSON key valvoRia.
 */
package app.valvoria.detail.model;

import com.google.gson.annotations.SerializedName;

public class MoneyBoxDetail {

    @SerializedName("valvoRia")
    public int coins;

    @SerializedName("countDownTime")
    public long countDownTime;

    @SerializedName("isCanAward")
    public boolean canAward;

}
