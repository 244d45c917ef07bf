package app.sdk.core.tab;

import androidx.fragment.app.Fragment;

import vip.qqf.common.dto.QfqModuleConfig;
import vip.qqf.common.module.IQfqModule;

/**
 * A tab module: its config from the template and the page it shows.
 */
public abstract class TabProvider implements IQfqModule {
    /**
     * Set by whoever creates the module. getConfig returns it as is, null until then.
     */
    public QfqModuleConfig config;

    /**
     * The tab's page, or null when the module has none.
     */
    public abstract Fragment createFragment();

    @Override
    public QfqModuleConfig getConfig() {
        return config;
    }
}
