/*
 * Receives the parsed update model from UpdateChecker.
 */
package app.ads.stats;

import app.ads.stats.model.UpdateModel;

/**
 * 更新检查回调
 */
public interface UpdateCallback {
    void onUpdate(UpdateModel updateInfo);
}
