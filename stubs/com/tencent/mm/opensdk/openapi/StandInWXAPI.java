/*
 * Stand-in for the WeChat app behind the OpenSDK (sign-in and share service). A run chooses, as
 * system properties:
 *   wx.installed  "true" (default) or "false": whether WeChat is installed
 *   wx.auth       the sign-in answer: "grant" (default), "deny", "cancel" or "fail"
 *   wx.code       the code a granted sign-in hands back (default "wx-stand-in-code")
 * The answer comes through the app's .wxapi.WXEntryActivity, as WeChat sends it. Every request
 * sent (sign-in, share, mini program launch) is kept in SENT, so a run can read it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInWXAPI implements IWXAPI {

    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "wx_stand_in_err_str";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return !"false".equals(System.getProperty("wx.installed"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        SENT.add(req);
        Log.i("WXStandIn", "sendReq " + req.getClass().getName());
        if (req instanceof SendAuth.Req) {
            answer((SendAuth.Req) req);
        }
        return true;
    }

    private void answer(SendAuth.Req req) {
        String auth = System.getProperty("wx.auth", "grant");
        Intent intent = new Intent()
                .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_STATE, req.state);
        switch (auth) {
            case "grant":
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, System.getProperty("wx.code", "wx-stand-in-code"));
                break;
            case "deny":
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                break;
            case "cancel":
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                break;
            default:
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM)
                        .putExtra(EXTRA_ERR_STR, "授权失败");
        }
        context.startActivity(intent);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
