/*
 * Web fragment with the same bridge and bind-result handling as the activity. newInstance packs a
 * module's URL into the arguments, plus its ext settings as JSON when present. Once its activity
 * exists, the fragment registers for the WeChat bind result if the account is unbound. It
 * unregisters in onDestroy and reports the result to the page.
 */
package vip.egret.common.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import corelib.sdk.business.account.AccountManager;
import lib.util.ImageLoaderHelper;
import lib.util.JsonUtils;
import app.web.WebJsBridge;

import vip.qqf.common.dto.QfqModuleConfig;
import vip.qqf.component.web.QfqCommonWebFragment;

public class MyWebViewFragment extends QfqCommonWebFragment {
    public static MyWebViewFragment newInstance(QfqModuleConfig moduleItem) {
        Bundle bundle = new Bundle();
        String url = moduleItem.getUrl();
        bundle.putString("ext_webView_from_url", url);
        String pageConfig = JsonUtils.toJson(moduleItem.getExt());
        // Only a non-empty JSON string is stored, so the page-config argument is absent rather
        // than empty when there is nothing to pass.
        if (!TextUtils.isEmpty(pageConfig)) {
            bundle.putString("ext_webView_pageconfig", pageConfig);
        }
        MyWebViewFragment myWebViewFragment = new MyWebViewFragment();
        myWebViewFragment.setArguments(bundle);
        return myWebViewFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AccountManager.getInstance().isBound()) {
            AccountManager.getInstance().addCallback(this, this::onWechatBindResult);
        }
    }


    @Override
    public void onDestroy() {
        AccountManager.getInstance().removeCallback(this);
        super.onDestroy();
    }


    @Override
    public void initWebView() {
        super.initWebView();
        getWebView().addJavascriptInterface(new WebJsBridge(this), "DRQFQ");
    }


    private void onWechatBindResult(Boolean isSuccess) {
        // The success tip is shown only for true, but the page still gets bindWechatResult(1) or
        // bindWechatResult(0) either way; a null web view skips that call.
        if (isSuccess) {
            ImageLoaderHelper.showTip(getContext(), "微信绑定成功", Toast.LENGTH_SHORT);
        }
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl(String.format("javascript:bindWechatResult(%d)", isSuccess ? 1 : 0));
        }
    }
}
