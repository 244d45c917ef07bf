package sdk.bridge.game.util;

import vip.egret.common.EgretConfigure;

public class FromUrlHolder {

    /**
     * The address the game page was loaded from.
     */
    public static String getFromUrl() {
        EgretConfigure configure = EgretConfigure.getInstance();
        // Yields an empty string while EgretConfigure has no instance yet.
        return configure == null ? "" : configure.getHomeUrl();
    }
}
