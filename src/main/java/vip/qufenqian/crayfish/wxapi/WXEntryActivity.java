/*
 * Handles WeChat login callbacks. When the QfqManager config is enabled, each callback goes to the
 * parent activity. Otherwise this class handles them itself: cancel, deny and failure all mark
 * AccountManager as logged out, and failure also shows a tip. Received user info must contain an
 * openid. Without one, a failure event is sent and the user is logged out. With one, the openid
 * and the raw JSON are saved to preferences before bindWeChatInfo is called.
 */
package vip.qufenqian.crayfish.wxapi;

import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import lib.util.ImageLoaderHelper;
import lib.util.PrefsUtils;
import lib.event.EventBuilder;
import corelib.sdk.business.account.AccountManager;

import vip.qqf.component.sdk.QfqManager;

public class WXEntryActivity extends vip.qqf.component.wx.WXEntryActivity {

    @Override
    public void onLoginCancel() {
        if (QfqManager.getInstance().getConfig().isEnabled()) {
            super.onLoginCancel();
        } else {
            AccountManager.getInstance().setLoggedIn(false);
        }
    }

    @Override
    public void handleUserInfo(JSONObject json) {
        if (QfqManager.getInstance().getConfig().isEnabled()) {
            super.handleUserInfo(json);
        } else {
            // optString returns an empty string for a missing key, so isEmpty covers both a
            // missing and a blank openid.
            String openId = json.optString("openid");
            if (TextUtils.isEmpty(openId)) {
                EventBuilder.create("wechatLogin").put("login_state", "微信绑定失败,缺少openid").send();
                AccountManager.getInstance().setLoggedIn(false);
                ImageLoaderHelper.showTip(getApplicationContext(), "微信绑定失败", Toast.LENGTH_SHORT);
            } else {
                EventBuilder.create("wechatLogin").put("login_state", "微信绑定获取用户信息成功").send();
                // Both preference writes come before bindWeChatInfo, so the values are already
                // stored when binding starts.
                PrefsUtils.putString(getApplicationContext(), "login_wx_openid", openId);
                PrefsUtils.putString(getApplicationContext(), "login_wx_info_detail", json.toString());
                QfqManager.getInstance().bindWeChatInfo(getApplicationContext());
            }
        }
    }

    @Override
    public void onLoginDenied() {
        if (QfqManager.getInstance().getConfig().isEnabled()) {
            super.onLoginDenied();
        } else {
            AccountManager.getInstance().setLoggedIn(false);
        }
    }

    @Override
    public void onLoginFailed(String errMsg) {
        if (QfqManager.getInstance().getConfig().isEnabled()) {
            super.onLoginFailed(errMsg);
        } else {
            // Unlike cancel and deny, a failure also shows the user a tip.
            AccountManager.getInstance().setLoggedIn(false);
            ImageLoaderHelper.showTip(getApplicationContext(), "微信绑定失败", Toast.LENGTH_SHORT);
        }
    }
}
