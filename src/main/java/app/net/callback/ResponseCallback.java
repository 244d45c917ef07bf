/*
 * Single hook through which a finished or failed request's response is handed back.
 */
package app.net.callback;

import vip.egret.common.storage.EgretResponse;

public interface ResponseCallback {

    void deliver(EgretResponse resp);
}
