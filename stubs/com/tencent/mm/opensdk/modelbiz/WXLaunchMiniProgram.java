/* Stand-in for the WeChat OpenSDK (sign-in and share service); see StandInWXAPI for the settings a run chooses. */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;
    }
}
