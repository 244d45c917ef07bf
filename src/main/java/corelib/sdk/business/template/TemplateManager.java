/*
 * Singleton that reads the template from the ad config AppContext holds, on every call. It
 * reflects the latest loaded config and returns null until a config exists.
 */
package corelib.sdk.business.template;

import com.tortaren.sdk.tool.model.QfqTemplate;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;

/**
 * SDK 模板：服务端配置中的 template
 */
public class TemplateManager {

    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public QfqTemplate getTemplate() {
        QfqAdConfig adConfig = AppContext.getInstance().getAdConfig();
        return adConfig == null ? null : adConfig.getTemplate();
    }
}
