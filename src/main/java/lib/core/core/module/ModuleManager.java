/*
 * Builds the tab module list from the current SDK template, one WebTabProvider per module config.
 */
package lib.core.core.module;

import android.content.Context;

import com.tortaren.sdk.tool.model.QfqTemplate;

import java.util.ArrayList;
import java.util.List;

import app.web.WebTabProvider;
import corelib.sdk.business.template.TemplateManager;
import vip.qqf.common.dto.QfqModuleConfig;
import vip.qqf.common.module.IQfqModule;

/**
 * The tab modules of the SDK template, in template order; each is a web tab.
 */
public class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();
    public final List<IQfqModule> modules = new ArrayList<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Clearing first makes init repeatable: a second call rebuilds the list instead of
        // appending to it.
        modules.clear();
        QfqTemplate template = TemplateManager.getInstance().getTemplate();
        // Without a template or module configs, the list stays empty.
        if (template == null || template.getModules() == null) {
            return;
        }
        for (QfqModuleConfig config : template.getModules()) {
            // tmpPos is written into the template's own config object, recording its index in the
            // list, e.g. 0, 1, 2 for three modules.
            config.tmpPos = modules.size();
            WebTabProvider provider = new WebTabProvider();
            provider.config = config;
            modules.add(provider);
        }
    }

    /**
     * Returns the live list, so a later init changes what earlier callers hold.
     */
    public List<IQfqModule> getModules() {
        return modules;
    }
}
