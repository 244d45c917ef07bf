package app.download.task;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import vip.egret.common.storage.GameInfo;

/**
 * Downloads one detail into the cache dir, runs prepare, then checks the hash. The outcome goes to
 * finish: 512 success, 1025 hash mismatch, 1026 prepare failed, 1027 directory not created, 1028
 * I/O, path or HTTP error.
 */
public abstract class DownloadTask implements Runnable {

	public final static String TAG = DownloadTask.class.getSimpleName();
	public OkHttpClient client;
	public final GameInfo.Detail detail;//下载对象
	public final DownloadListener listener;

	public DownloadTask(OkHttpClient client, GameInfo.Detail detail, DownloadListener listener) {
		this.client = client;
		this.detail = detail;
		this.listener = listener;
	}

	/**
	 * The running byte total is reported on every read, including the final EOF read.
	 */
	private void onBodyProgress(long totalRead, boolean done) {
		notifyProgress(totalRead);
	}

	/**
	 * Resource details get the archive task, which unzips and hashes the extracted tree. All
	 * others get a plain per-file MD5 task.
	 */
	public static DownloadTask create(OkHttpClient client, GameInfo.Detail detail, DownloadListener listener) {
		return detail.isResource() ?
				new ArchiveDownloadTask(client, detail, listener) : new FileDownloadTask(client, detail, listener);
	}

	@Override
	public void run() {
		String url = detail.getUrl();
		ResponseBody progressBody;
		try {
			Request req = new Request.Builder().url(url).build();
			Response response = client.newCall(req).execute();
			if (!response.isSuccessful()) {
				// an error page is not the file
				response.close();
				finish(1028);
				return;
			}
			progressBody = new ProgressResponseBody(response.body(),
					this::onBodyProgress);
		} catch (IOException e) {
			e.printStackTrace();
			// I/O failure
			finish(1028);
			return;
		}

		File cacheDir = DownloadManager.getInstance().getCacheDir();
		File savedFile = new File(cacheDir, detail.getPath());
		try {
			// The canonical-path check keeps a detail path such as "../x" from writing outside the
			// cache dir.
			if (!isInsideDir(cacheDir, savedFile)) {
				progressBody.close();
				finish(1028);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			progressBody.close();
			finish(1028);
			return;
		}
		File parent = savedFile.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			// target directory could not be created
			progressBody.close();
			finish(1027);
			return;
		}
		BufferedSink buffSink = null;
		try {
			buffSink = Okio.buffer(Okio.sink(savedFile));
			buffSink.writeAll(progressBody.source());
			buffSink.close();

		} catch (IOException e) {
			e.printStackTrace();
			finish(1028);
			return;
		} finally {
			try {
				progressBody.close();
				if (buffSink != null) {
					buffSink.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// prepare runs before hashing, so an archive is hashed after extraction, not as the zip.
		if (prepare(savedFile)) {
			String md5 = computeHash(savedFile);
			if (md5 == null || !md5.equals(detail.getHash())) {
				// hash mismatch
				finish(1025);
			} else {
				// success
				finish(512);
			}
		} else {
			// preparing the downloaded file failed
			finish(1026);
		}
	}

	/**
	 * The trailing separator is appended so that "/cache2/x" is not accepted as inside "/cache".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public abstract String computeHash(File file);

	public abstract boolean prepare(File file);

	public final void notifyProgress(long bytesRead) {
		if (listener != null) {
			listener.onProgress(detail, bytesRead);
		}
	}

	/**
	 * The status is stored on the detail before notifying, so DownloadManager can later read it
	 * through getDownloadResult.
	 */
	public final void finish(int status) {
		detail.setDownloadResult(status);
		if (listener != null) {
			listener.onFinished(detail, status);
		}
	}
}
