/*
 * Callback interface that delivers a single ContentConfig result to its implementer.
 */
package lib.event;

import lib.event.model.ContentConfig;

/**
 * 结果监听器
 */
public interface ResultCallback {

    void onResult(ContentConfig result);

}
