/*
 * Exposes methods to JavaScript in a WebView hosted by either a MyWebViewActivity or a
 * MyWebViewFragment. The host is held through weak references, so the bridge does not keep it
 * alive. WebView calls these methods on its own background thread, not the UI thread. Every
 * exposed method except getFlavorName first calls isHostGone and silently returns once the host is
 * collected or no longer usable. The methods route page requests to WeChat binding, sharing,
 * opening screens, web pages or ads, logout and ad caching, using the host's context or activity.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import app.ads.stats.AdManager;

import lib.event.EventBuilder;
import corelib.sdk.business.user.ShareManager;
import sdk.common.core.util.AdCache;
import app.sdk.core.util.NavigationHelper;
import lib.util.ImageLoaderHelper;
import corelib.sdk.business.account.AccountManager;
import sdk.common.core.share.ShareSender;
import sdk.core.core.wechat.WechatAccountHelper;

import vip.egret.common.EgretConfigure;
import vip.egret.common.moneybox.MoneyBoxActivity;
import vip.egret.common.share.ShareBoardActivityV2;
import vip.egret.common.web.MyWebViewActivity;
import vip.egret.common.web.MyWebViewFragment;
import vip.qqf.component.sdk.QfqManager;

public class WebJsBridge {
    /**
     * Only one of these is non-null, set by whichever constructor ran, and each helper branches on
     * which one that is.
     */
    public WeakReference<MyWebViewActivity> activityRef;
    public WeakReference<MyWebViewFragment> fragmentRef;

    public WebJsBridge(MyWebViewActivity activity) {
        activityRef = new WeakReference<>(activity);

    }

    public WebJsBridge(MyWebViewFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);

    }

    /**
     * True when neither reference is set, or when the set one's target is collected, a fragment
     * has no activity or is detached or being removed, or an activity is destroyed or finishing.
     */
    public boolean isHostGone() {
        if (fragmentRef == null && activityRef == null) {
            return true;
        }
        if (fragmentRef != null) {
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().isDetached() || fragmentRef.get().isRemoving()) {
                return true;
            }
        }
        if (activityRef != null) {
            if (activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls get() without a null check, so it relies on isHostGone having returned false just
     * before; the fragment side returns the fragment's activity.
     */
    public final Activity getHostActivity() {
        if (fragmentRef != null) {
            return fragmentRef.get().getActivity();
        }
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * The activity side returns the application context, while the fragment side returns the
     * fragment's own context.
     */
    public final Context getHostContext() {
        if (fragmentRef != null) {
            return fragmentRef.get().getContext();
        }
        if (activityRef != null) {
            return activityRef.get().getApplicationContext();
        }
        return null;
    }

    @JavascriptInterface
    public void bindWechat() {
        if (isHostGone()) {
            return;
        }
        String appId = QfqManager.getInstance().getWeChatAppId(getHostContext());
        // Each early exit marks the account unbound and sends a wechatLogin event whose
        // login_state records the reason.
        if (TextUtils.isEmpty(appId)) {
            ImageLoaderHelper.showTip(getHostContext(), "请联系客服绑定微信APPId", Toast.LENGTH_SHORT);
            AccountManager.getInstance().setBound(false);
            EventBuilder.create("wechatLogin")
                    .put("login_state", "绑定微信取消,缺少APPID").send();
            return;
        }
        // A null API handle from WechatAccountHelper also cancels the bind, with its own event
        // text.
        if (WechatAccountHelper.getWxApi(getHostContext(), appId) == null) {
            AccountManager.getInstance().setBound(false);
            EventBuilder.create("wechatLogin")
                    .put("login_state", "绑定微信取消,没有微信").send();
            return;
        }
        // Only reached with a non-empty app id and a non-null WeChat API handle.
        WechatAccountHelper.bindAccount(getHostContext(), appId);
    }

    @JavascriptInterface
    public void share(final String platform, String title, String content,
                      String logoUrl, String activityUrl, String iconUrl, String cutSpaceOfImage) {
        if (isHostGone()) {
            return;
        }
        switch (platform) {
            case "wechat":
            case "moment":
                // Inside this case, wechat maps to 100 and moment maps to 200, and that int is
                // passed to ShareSender along with the WeChat app id.
                ShareSender.getInstance().share(getHostContext(), QfqManager.getInstance().getWeChatAppId(getHostContext()),
                        "wechat".equals(platform) ? 100 : "moment".equals(platform)
                                ? 200 : 0, title, content, logoUrl, activityUrl);
                break;
            default:
                // Any other platform opens the share board only when a share config exists and is
                // enabled; otherwise it falls back to bindWechat.
                if (ShareManager.getInstance().getConfig() == null || !ShareManager.getInstance().getConfig().isEnabled()) {
                    bindWechat();
                    return;
                }
                final Intent intent = new Intent(getHostContext(), ShareBoardActivityV2.class);
                intent.putExtra("SHARE_MSG", content);
                intent.putExtra("SHARE_TITLE", title);
                intent.putExtra("SHARE_URL", logoUrl);
                intent.putExtra("SHARE_CoinUrl", activityUrl);
                startHostActivity(intent);
                break;
        }

    }

    @JavascriptInterface
    public void openActivity(String name, String param) {
        if (isHostGone()) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only moneybox is recognised; other names, and any exception while starting the screen,
        // are silently ignored.
        try {
            switch (name) {
                case "moneybox":
                    Intent intent = new Intent(getHostContext(), MoneyBoxActivity.class);
                    startHostActivity(intent);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void openWebModuleWithType(int adType, String url, String ad) {
        if (isHostGone()) {
            return;
        }
        // adType 0 opens the url in a new MyWebViewActivity marked fromweb, with ad as optional
        // page config; any other value passes the type, url, ad and host activity to
        // AdManager.showAdWithCode.
        if (adType == 0) {
            final Intent intent = new Intent(getHostContext(), MyWebViewActivity.class);
            intent.putExtra("ext_webView_from_url", url);
            if (!TextUtils.isEmpty(ad)) {
                intent.putExtra("ext_webView_pageconfig", ad);
            }
            intent.putExtra("fromweb", true);
            NavigationHelper.startActivity(getHostActivity(), intent);
        } else {
            AdManager.showAdWithCode(adType, url, ad, getHostActivity());
        }

    }

    @JavascriptInterface
    public void logout(final String closeAccount) {
        if (isHostGone()) {
            return;
        }
        // Only the exact string "1" passes true; null or any other value passes false.
        QfqManager.getInstance().logout(getHostActivity(), "1".equals(closeAccount));
    }

    /**
     * Needs no host, so it skips the isHostGone check and still answers after the host is gone.
     */
    @JavascriptInterface
    public String getFlavorName() {
        return EgretConfigure.getInstance().getFlavorName();
    }

    /**
     * Starts through whichever host reference is set, without a null check on get(), so callers
     * check isHostGone first.
     */
    public final void startHostActivity(Intent intent) {
        if (activityRef != null) {
            activityRef.get().startActivity(intent);
        } else if (fragmentRef != null) {
            fragmentRef.get().startActivity(intent);
        }
    }

    @JavascriptInterface
    public void cacheVideo(String content) {
        if (isHostGone()) {
            return;
        }
        // Passes the page's content string unchanged to AdCache with the host activity; the three
        // methods below follow the same pattern for their own kinds.
        AdCache.cacheVideo(getHostActivity(), content);
    }

    @JavascriptInterface
    public void cacheInteraction(String content) {
        if (isHostGone()) {
            return;
        }
        AdCache.cacheInteraction(getHostActivity(), content);
    }

    @JavascriptInterface
    public void cacheFeed(String content) {
        if (isHostGone()) {
            return;
        }
        AdCache.cacheFeed(getHostActivity(), content);
    }

    @JavascriptInterface
    public void cacheFullscreen(String content) {
        if (isHostGone()) {
            return;
        }
        AdCache.cacheFullscreen(getHostActivity(), content);
    }
}
