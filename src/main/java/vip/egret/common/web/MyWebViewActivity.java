/*
 * Web page activity that adds a JavaScript bridge. When opened with the fromweb flag, it hands
 * back-key handling to the page. onCreate reads that flag, attaches a PageHelper and, if the
 * account is not yet bound, registers for the WeChat bind result. onDestroy undoes each of these
 * before the parent tears down, and the bind result is passed to the page.
 */
package vip.egret.common.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tortaren.sdk.tool.activity.QfqWebViewActivity;

import corelib.sdk.business.account.AccountManager;
import lib.util.ImageLoaderHelper;
import app.web.WebJsBridge;
import app.ui.ui.helper.PageHelper;

public class MyWebViewActivity extends QfqWebViewActivity {

   public PageHelper pageHelper;
   public Handler mainHandler;
   public boolean fromWeb = false;
   /**
    * The fromweb intent extra defaults to false, so the back key uses the parent's handling unless
    * the caller set it.
    */
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       mainHandler = new Handler(Looper.getMainLooper());
       if (getIntent() != null) {
           fromWeb = getIntent().getBooleanExtra("fromweb", false);
       }
       pageHelper = PageHelper.attach(this);
       if (!AccountManager.getInstance().isBound()) {
           AccountManager.getInstance().addCallback(this,this::onWechatBindResult);
       }
   }


    @Override
    public void initWebView() {
        super.initWebView();
        // Page scripts reach the WebJsBridge as the global DRQFQ.
        getWebView().addJavascriptInterface(new WebJsBridge(this), "DRQFQ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When fromWeb is set, the back key is consumed and the page's own onBack() function runs
        // instead, posted to the web view's queue.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromWeb) {
            WebView webView = getWebView();
            if (webView != null) {
               webView.post(() -> webView.loadUrl("javascript:" +  "onBack();"));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
       if (fromWeb) {
           WebView webView = getWebView();
           if (webView != null) {
               webView.post(() -> webView.loadUrl("javascript:" +  "onBack();"));
           }
           return;
       }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
       // Drops any pending messages on the main-thread handler. It then unregisters the bind
       // callback even if none was added, so no result arrives after the activity is gone.
       if (mainHandler != null) {
           mainHandler.removeCallbacksAndMessages(null);
       }
       if (pageHelper != null) {
           pageHelper.release();
       }
       AccountManager.getInstance().removeCallback(this);
        super.onDestroy();
    }


    private void onWechatBindResult(Boolean isSuccess) {
       if (isSuccess) {
           ImageLoaderHelper.showTip(getApplicationContext(), "微信绑定成功", Toast.LENGTH_SHORT);
       }


        WebView webView = getWebView();
        if (webView != null) {
            // The page gets bindWechatResult(1) or bindWechatResult(0) whether or not the tip was
            // shown. A null web view skips this call.
            webView.loadUrl(String.format("javascript:bindWechatResult(%d)", isSuccess ? 1 : 0));
        }
    }
}
