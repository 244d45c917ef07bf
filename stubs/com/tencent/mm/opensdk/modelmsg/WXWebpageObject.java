/* Stand-in for the WeChat OpenSDK (sign-in and share service); see StandInWXAPI for the settings a run chooses. */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
