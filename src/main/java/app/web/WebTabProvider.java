/*
 * Builds a tab's fragment as a MyWebViewFragment from the inherited config, returning null instead
 * when the config url is empty.
 */
package app.web;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.sdk.core.tab.TabProvider;

import vip.egret.common.web.MyWebViewFragment;

public class WebTabProvider extends TabProvider {

    @Override
    public Fragment createFragment() {
        if (TextUtils.isEmpty(config.getUrl())) {
            return null;
        }
        return MyWebViewFragment.newInstance(config);
    }
}
