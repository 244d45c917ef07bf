/* Stand-in for the WeChat OpenSDK (sign-in and share service); see StandInWXAPI for the settings a run chooses. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * Codes -3 and -5 from the SDK's list are left out here.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
