/*
 * Reads two flags from the server config held in AppContext. Each call reads the current config,
 * so both return false until init has stored one and follow the server values afterwards.
 */
package adlib.sdk.core.api.util;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;

/**
 * 服务端配置中的开关
 */
public class SwitchManager {

    private static final SwitchManager INSTANCE = new SwitchManager();

    public static SwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isSwitchOn() {
        QfqAdConfig adConfig = AppContext.getInstance().getAdConfig();
        return adConfig != null && adConfig.isSwitchOn();
    }

    public boolean isCancelable() {
        QfqAdConfig adConfig = AppContext.getInstance().getAdConfig();
        return adConfig != null && adConfig.isCancelable();
    }
}
