/*
 * onCreate hands the incoming intent to the WeChat API and finishes at once, so the activity shows
 * nothing. onResp sends a sign-in answer either to the backend request or to one of the failure
 * endings. Every unsuccessful path, including a failed request and an answer without openid, ends
 * in onLoginEnded. A successful one stores the openid and the raw answer, sets the SDK state and
 * starts the SDK login.
 */
package vip.qqf.component.wx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import app.lib.network.request.ApiRequest;
import corelib.sdk.business.account.AccountManager;
import lib.util.ImageLoaderHelper;
import lib.util.PrefsUtils;
import vip.qqf.component.sdk.QfqManager;

/**
 * Receives WeChat's sign-in answer. A granted sign-in's code is exchanged by the backend for the
 * user info (the app secret stays on the server); the SDK then logs in with the openid.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent calls onResp on this activity; the work that follows uses the application
        // context, so it does not depend on the activity being finished.
        WXAPIFactory.createWXAPI(this, QfqManager.getInstance().getWeChatAppId(this)).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are handled; any other response type, for example a share result,
        // is dropped.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                requestUserInfo(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onLoginCancel();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onLoginDenied();
                break;
            // Any other error code passes WeChat's errStr, which may be empty, and then no tip is
            // shown.
            default:
                onLoginFailed(resp.errStr);
        }
    }

    private void requestUserInfo(String code) {
        // Runs asynchronously; onSuccess and onError arrive after this activity has already
        // finished.
        ApiRequest.create(getApplicationContext(), "wechat/userinfo")
                .addParam("appId", QfqManager.getInstance().getWeChatAppId(this))
                .addParam("code", code)
                .enqueue(new ApiRequest.Callback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(JSONObject model) {
                        handleUserInfo(model);
                    }

                    @Override
                    public void onError(String msg) {
                        onLoginFailed(msg);
                    }
                });
    }

    public void handleUserInfo(JSONObject json) {
        // optString returns an empty string for a missing key, so a missing and an empty openid
        // both end as a failure.
        String openId = json.optString("openid");
        if (TextUtils.isEmpty(openId)) {
            onLoginFailed("缺少openid");
            return;
        }
        Context context = getApplicationContext();
        PrefsUtils.putString(context, "login_wx_openid", openId);
        PrefsUtils.putString(context, "login_wx_info_detail", json.toString());
        // The state is set to 4 before requestLogin, so it is already in place when the login
        // request starts.
        QfqManager.getInstance().setState((byte) 4);
        QfqManager.getInstance().requestLogin(context, openId);
    }

    public void onLoginCancel() {
        onLoginEnded();
    }

    public void onLoginDenied() {
        onLoginEnded();
    }

    /**
     * Shows the message as a short tip only when it is non-empty, then ends the login like a
     * cancel.
     */
    public void onLoginFailed(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ImageLoaderHelper.showTip(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
        }
        onLoginEnded();
    }

    private void onLoginEnded() {
        // Each unsuccessful ending marks the account as logged out, whatever the SDK state.
        AccountManager.getInstance().setLoggedIn(false);
        // State 2: the SDK's login button started this sign-in, so the SDK hears that it failed.
        if (QfqManager.getInstance().getState() == 2) {
            QfqManager.getInstance().onInitFailed();
        }
    }
}
