/*
 * Creates a WeChat API object for an app id and sends a user-info sign-in request through it.
 * Nothing is sent when WeChat is not installed.
 */
package sdk.core.core.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts the WeChat sign-in; WeChat answers through the app's .wxapi.WXEntryActivity.
 */
public class WechatAccountHelper {

    /**
     * Returns null when WeChat is not installed.
     */
    public static IWXAPI getWxApi(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            return null;
        }
        // Registration happens only after the install check, so callers get either null or a
        // registered API.
        api.registerApp(appId);
        return api;
    }

    public static void bindAccount(Context context, String appId) {
        IWXAPI api = getWxApi(context, appId);
        if (api == null) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back with its response, letting the receiver match the reply to this
        // request.
        req.state = "qfq_wx_login";
        api.sendReq(req);
    }
}
