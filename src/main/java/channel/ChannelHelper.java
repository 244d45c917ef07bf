package channel;

import api.ApiUrl;

/**
 * Passes the game host straight through from ApiUrl.
 */
public class ChannelHelper {

    /**
     * The game host the Egret configuration loads from, ending in '/'.
     */
    public static String getGameUrl() {
        return ApiUrl.getGameUrl();
    }
}
