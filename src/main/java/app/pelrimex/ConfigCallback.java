/*
 * Callback through which PullUpConfigManager hands a loaded ABTestConfig to the callers waiting
 * for it.
 */
package app.pelrimex;

import vip.qqf.component.ab.ABTestConfig;

public interface ConfigCallback {
    void onConfigLoaded(ABTestConfig config);
}
