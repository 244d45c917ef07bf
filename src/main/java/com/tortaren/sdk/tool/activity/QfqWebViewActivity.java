/*
 * Hosts a web page whose chrome comes from a config string. bindPage parses it with
 * PageStyleConfig and applies the status bar color, a toolbar hidden in penetrable mode, the back,
 * close and refresh buttons and pull to refresh. It returns a WebView with JavaScript and DOM
 * storage on. onCreate binds the page, runs initWebView and then loads the URL, so subclasses hook
 * in before the first load.
 */
package com.tortaren.sdk.tool.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webpage.config.PageStyleConfig;
import vip.qqf.component.R;

/**
 * Web page that loads the extra "ext_webView_from_url" with the status bar, toolbar, buttons and pull
 * to refresh that the extra "ext_webView_pageconfig" (as PageStyleConfig writes it) asks for.
 */
public class QfqWebViewActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_web_page);
        webView = bindPage(this, getWindow().getDecorView(), getIntent().getStringExtra("ext_webView_pageconfig"));
        initWebView();
        webView.loadUrl(getIntent().getStringExtra("ext_webView_from_url"));
    }

    /**
     * Called once the page is bound and before the URL loads; subclasses add their JS interfaces here.
     */
    public void initWebView() {
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the page only when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so a later onBackPressed skips the destroyed WebView.
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Applies the page config to a page view of layout qfq_web_page and returns its WebView, ready to
     * load.
     */
    public static WebView bindPage(final Activity activity, View root, String pageConfig) {
        PageStyleConfig config = PageStyleConfig.fromString(pageConfig);
        final WebView webView = root.findViewById(R.id.qfq_web_view);
        final SwipeRefreshLayout refreshLayout = root.findViewById(R.id.qfq_web_refresh_layout);
        if (!TextUtils.isEmpty(config.statusBarColor)) {
            // Color.parseColor throws on text it cannot read, such as "red1"; an empty value skips
            // the call and keeps the theme color.
            activity.getWindow().setStatusBarColor(Color.parseColor(config.statusBarColor));
        }
        if (config.isPenetrable) {
            // Penetrable mode lays the content out under the status bar and hides the toolbar, so
            // the page draws from the top edge.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        View toolbar = root.findViewById(R.id.qfq_web_toolbar);
        toolbar.setVisibility(config.isPenetrable ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(config.toolbarBgColor)) {
            toolbar.setBackgroundColor(Color.parseColor(config.toolbarBgColor));
        }
        ((TextView) root.findViewById(R.id.qfq_web_title)).setText(config.title);
        // Back goes through onBackPressed, so it also walks web history in this activity.
        bindButton(root.findViewById(R.id.qfq_web_back), config.hasBack, activity::onBackPressed);
        bindButton(root.findViewById(R.id.qfq_web_close), config.hasClose, activity::finish);
        bindButton(root.findViewById(R.id.qfq_web_refresh), config.hasRefresh, webView::reload);

        refreshLayout.setEnabled(config.hasPullToRefresh);
        // Pull to refresh reloads, and onPageFinished stops the spinner, so it stays up until the
        // reload completes.
        refreshLayout.setOnRefreshListener(webView::reload);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }
        });
        return webView;
    }

    private static void bindButton(View button, boolean shown, Runnable action) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Hidden buttons still get their listener; visibility alone decides whether they can be
        // pressed.
        button.setOnClickListener(v -> action.run());
    }
}
