/*
 * Works out which listed files must be downloaded by comparing the local cache with the server's
 * checksums. run splits the list into scripts and resources. Scripts are matched one by one
 * against MD5 hashes while walking the cache directory, and the resource entry is matched against
 * one combined hash of the extracted resource folder. The combined list goes to the callback on
 * the thread that ran the checker. success is false only when the cache directory could not be
 * created.
 */
package app.download.task;

import android.text.TextUtils;

import com.qq.e.comm.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.util.file.FileUtils;

import vip.egret.common.EgretConfigure;
import vip.egret.common.storage.GameInfo;

public class DownloadChecker implements Runnable {

	public final static String TAG = DownloadChecker.class.getSimpleName();
	public List<GameInfo.Detail> details;
	public CheckCallback callback;

	public interface CheckCallback {
		void onCheckFinished(boolean success, List<GameInfo.Detail> needDownloads);

	}

	public DownloadChecker(List<GameInfo.Detail> details, CheckCallback callback) {
		this.details = details;
		this.callback = callback;
	}

	@Override
	public void run() {

		List<GameInfo.Detail> scripts = new ArrayList<>();
		List<GameInfo.Detail> resources = new ArrayList<>();
		for (GameInfo.Detail detail : details) {
			if (detail.isResource()) {
				resources.add(detail);
			} else {
				scripts.add(detail);
			}
		}

		boolean ok = true;
		List<GameInfo.Detail> needDownloads = new ArrayList<>();
		// A null result means the cache directory could not be created; resources are still
		// checked and reported with the failure.
		List<GameInfo.Detail> scriptsPending = collectPendingScripts(scripts);
		if (scriptsPending == null) {
			ok = false;
		} else {
			needDownloads.addAll(scriptsPending);
		}
		needDownloads.addAll(pickChangedResource(resources));

		callback.onCheckFinished(ok, needDownloads);
	}

	/**
	 * Recursively scans dir, skipping folders whose path ends in resource. Each file that is
	 * missing from checks or whose MD5 differs is deleted, but only listed ones are queued. Every
	 * listed file found is marked as existing even when queued, so the caller can spot listed
	 * files that were never on disk.
	 */
	public final List<GameInfo.Detail> collectPending(Map<String, GameInfo.Detail> checks, File dir) {
		List<GameInfo.Detail> needDownloads = new ArrayList<>();
		if (dir == null || !dir.exists() || !FileUtils.isDirectory(dir) ) {
			return needDownloads;
		}
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return needDownloads;
		}
		for (File file : files) {
			if (FileUtils.isDirectory(file)) {
				if (!file.getPath().endsWith("resource")) {
					List<GameInfo.Detail> children = collectPending(checks, file);
					if (!children.isEmpty()) {
						needDownloads.addAll(children);
					}
				}
			} else {
				GameInfo.Detail item = checks.get(file.getAbsolutePath());
				boolean isOutOfDate = (item == null || !TextUtils.equals(Md5Util.encode(file), item.getHash()));
				if (isOutOfDate) {
					file.delete();
					if (item != null) {
						needDownloads.add(item);
					}
				}
				if (item != null) {
					item.setExists(true);
				}
			}
		}
		return needDownloads;
	}

	public final List<GameInfo.Detail> pickChangedResource(List<GameInfo.Detail> resources) {
		// Only the first resource entry is compared; an empty local hash, as when the folder is
		// missing, counts as changed.
		final List<GameInfo.Detail> needDownloads = Collections.emptyList();
		if (!resources.isEmpty()) {
			String hash = ResourceHashes.computeResourceHash(new File(DownloadManager.getInstance().getCacheDir(), "resource"));
			if (TextUtils.isEmpty(hash) || !hash.equals(resources.get(0).getHash())) {
				return Collections.singletonList(resources.get(0));
			}
		}
		return needDownloads;
	}

	public final List<GameInfo.Detail> collectPendingScripts(List<GameInfo.Detail> scripts) {
		File cacheDir = DownloadManager.getInstance().getCacheDir();
		final Map<String, GameInfo.Detail> checks = new HashMap<>();
		for (GameInfo.Detail item : scripts) {
			if (!item.isResource()) {
				// Keys must equal the scanned files' absolute paths, so a lookup only matches when
				// the item path starts with a slash.
				String saveAs = cacheDir.getAbsolutePath() + item.getPath();
				checks.put(saveAs, item);
			}
		}
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				return null;
			}
			// A newly created cache is seeded from the bundled game assets before scanning, so
			// shipped files whose hashes match need no download.
			FileUtils.copyAssets(EgretConfigure.appContext.getApplicationContext(),
					"game",
					DownloadManager.getInstance().getCacheDir().getAbsolutePath());
		}
		// 第一步，检查本地是否已经存在文件以及是否需要清理过期文件。但来自resource.json检查的遗漏要在后面补上
		List<GameInfo.Detail> needDownloads = new ArrayList<>(collectPending(checks, cacheDir));
		// Listed files the scan never met stay not-existing and are queued here.
		for (Map.Entry<String, GameInfo.Detail> entry : checks.entrySet()) {
			GameInfo.Detail check = entry.getValue();
			if (!check.isExists() && !needDownloads.contains(check)) {
				needDownloads.add(check);
			}
		}
		return needDownloads;
	}
}
