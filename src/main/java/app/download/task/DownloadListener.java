package app.download.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import vip.egret.common.storage.GameInfo;

/**
 * Called from executor worker threads, not the main thread.
 */
public interface DownloadListener {

	void onProgress(GameInfo.Detail detail, long readBytes);

	void onFinished(GameInfo.Detail detail, int resultCode);

	/**
	 * A permission denied for good can only be granted on the app's settings page.
	 */
	static void handlePermissionDenied(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, requestCode);
	}
}
