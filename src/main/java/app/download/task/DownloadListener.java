package app.download.task;

import vip.egret.common.storage.GameInfo;

/**
 * Called from executor worker threads, not the main thread.
 */
public interface DownloadListener {

	void onProgress(GameInfo.Detail detail, long readBytes);

	void onFinished(GameInfo.Detail detail, int resultCode);
}
