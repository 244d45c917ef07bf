/*
 * Tests check that QfqPager builds one bottom tab and one web-page fragment for each module in the
 * ad config template, and hides the tab bar when there is only one module. open installs the
 * modules JSON, puts a new pager into a FragmentActivity, calls init and idles the main looper so
 * that pending fragment transactions finish before any assertion runs.
 */
package vip.qqf.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;
import lib.util.JsonUtils;
import vip.egret.common.web.MyWebViewFragment;
import vip.qqf.component.R;

@RunWith(RobolectricTestRunner.class)
public class QfqPagerTest {

    private QfqPager open(String modules) {
        // The modules argument is spliced into the template as raw JSON text.
        AppContext.getInstance().setAdConfig(JsonUtils.fromJsonClass("{'template':{'modules':" + modules + "}}", QfqAdConfig.class));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QfqPager pager = new QfqPager(activity);
        activity.setContentView(pager);
        pager.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private static MyWebViewFragment page(QfqPager pager, int position) {
        FragmentManager fm = ((FragmentActivity) pager.getContext()).getSupportFragmentManager();
        // Fragments are found by the tag "qfq_tab_" plus their position, for example "qfq_tab_1".
        return (MyWebViewFragment) fm.findFragmentByTag("qfq_tab_" + position);
    }

    @Test
    public void twoModulesFromTheTemplateShowTwoTabsEachWithItsWebPage() {
        // The first module's ext turns off status-bar penetration and the back button; the test
        // expects the toolbar to stay visible with the back button hidden.
        QfqPager pager = open("[{'channel':'home','title':'首页','url':'https://app.example/home',"
                + "'ext':{'statusbar':{'isPenetrable':false},'buttonInfo':{'hasBack':false}}},"
                + "{'channel':'task','title':'任务','url':'https://app.example/task'}]");
        assertEquals(View.VISIBLE, pager.bottomTabView.getVisibility());
        assertEquals(2, pager.getPageSize());
        assertEquals("任务", ((TextView) pager.bottomTabView.getChildAt(1)).getText().toString());
        MyWebViewFragment home = page(pager, 0);
        assertEquals("https://app.example/home", shadowOf(home.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.qfq_web_toolbar).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.qfq_web_back).getVisibility());

        // Tapping the second tab switches the page, loads its URL and hides the home fragment.
        pager.bottomTabView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurPageIndex());
        assertEquals("https://app.example/task", shadowOf(page(pager, 1).getWebView()).getLastLoadedUrl());
        assertTrue(home.isHidden());
        // Modules can also be looked up by channel name.
        assertEquals(1, pager.getModulePosition("task"));
    }

    @Test
    public void oneModuleHidesTheTabBar() {
        QfqPager pager = open("[{'channel':'home','title':'首页','url':'https://app.example/home'}]");
        assertEquals(View.GONE, pager.bottomTabView.getVisibility());
        // With the bar hidden, the container keeps no bottom padding for it.
        assertEquals(0, pager.findViewById(R.id.fragment_container).getPaddingBottom());
    }
}
