package vip.qqf.component.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.tortaren.sdk.tool.activity.QfqWebViewActivity;

import vip.qqf.component.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;

/**
 * Web page as a fragment: loads the argument "ext_webView_from_url" with the page config of the
 * argument "ext_webView_pageconfig", as QfqWebViewActivity does with its extras.
 */
public class QfqCommonWebFragment extends BaseFragment {
    public WebView webView;

    @Override
    public void initView(Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qfq_web_page, container, false);
        // Throws when the fragment was created without arguments.
        Bundle args = requireArguments();
        webView = QfqWebViewActivity.bindPage(requireActivity(), rootView, args.getString("ext_webView_pageconfig"));
        initWebView();
        webView.loadUrl(args.getString("ext_webView_from_url"));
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
    public void onDestroyView() {
        // Cleared so getWebView returns null once the view is gone; initView binds a new one when
        // the view is made again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
