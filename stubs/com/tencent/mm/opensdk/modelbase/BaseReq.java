/* Stand-in for the WeChat OpenSDK (sign-in and share service); see StandInWXAPI for the settings a run chooses. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
