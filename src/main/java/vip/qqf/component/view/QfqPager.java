/*
 * Hosts the module pages above a bottom tab view inflated from a layout, passing page index, page
 * count and selection through to that tab view. init must run before the tabs hold any data. It
 * initialises the shared ModuleManager, hides the tab bar when there is at most one module, and
 * hands the modules to the tab view.
 */
package vip.qqf.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.List;

import lib.core.core.module.ModuleManager;

import vip.qqf.common.module.IQfqModule;
import vip.qqf.component.R;

public class QfqPager extends RelativeLayout {
    public final QfqBottomTabView bottomTabView;
    public final ModuleManager moduleManager = ModuleManager.getInstance();

    public QfqPager(Context context) {
        this(context, null);
    }

    public QfqPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.qfq_pager, this);
        bottomTabView = findViewById(R.id.bottom_tab_view);
    }

    public int getCurPageIndex() {
        return bottomTabView.getCurPageIndex();
    }

    public int getPageSize() {
        return bottomTabView.getTabSize();
    }

    public void setCurPage(int position) {
        bottomTabView.setCurPosition(position);
    }

    public void init(final Context context) {
        moduleManager.init(context);
        final List<IQfqModule> modules = moduleManager.getModules();
        // With zero or one module the bar is hidden and the fragment container's padding is set to
        // zero on every side. The tab view still receives the data below.
        if (modules == null || modules.size() <= 1) {
            //只有一个tab的时候隐藏tab控件
            bottomTabView.setVisibility(GONE);
            findViewById(R.id.fragment_container).setPadding(0, 0, 0, 0);
        }
        bottomTabView.setData(moduleManager.getModules());
    }

    public void setOnTabSelectedListener(QfqBottomTabView.OnTabSelectedListener onTabSelectedListener) {
        bottomTabView.setOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Returns the configured position of the module found for the channel. It returns -1 when no
     * module or no config is found.
     */
    public int getModulePosition(String channel) {
        IQfqModule module = bottomTabView.findModule(channel);
        if (module != null) {
            if (module.getConfig() != null) {
                return module.getConfig().getTmpPos();
            }
        }
        return -1;
    }
}
