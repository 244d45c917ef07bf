/*
 * Drives the whole update. start fetches resource.json, a DownloadChecker on the shared
 * five-thread pool decides what is stale, and startDownloads runs one task per item on the same
 * pool. Tasks report bytes through onProgress and results through onFinished. A per-path byte map
 * and an atomic countdown combine these, and the last task to finish sets the final state. State
 * and progress reach the ProgressListener through posts to the main thread. getInstance shares one
 * instance; release shuts the pool and drops it so the next call builds a fresh one.
 */
package app.download.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.download.listener.ProgressListener;

import vip.egret.common.EgretConfigure;
import vip.egret.common.storage.GameInfo;

public class DownloadManager implements DownloadListener, DownloadChecker.CheckCallback {

	public static final String tag = "\u03f5";
	public static volatile DownloadManager instance;
	/**
	 * Computed once from the home URL and, being static, kept across release.
	 */
	public static String cacheDir;

	public ProgressListener listener;
	public ExecutorService executor;

	// 0 idle, 1 checking, 2 downloading, 512 finished, other values are error codes
	public int state;
	public GameInfoApi api;
	/**
	 * Filled from pool threads as tasks fail; resume retries exactly these.
	 */
	public List<GameInfo.Detail> failedDetails = new CopyOnWriteArrayList<>();
	public long totalSize = 0L;

	public OkHttpClient httpClient;

	/**
	 * Highest byte count seen per item path, clamped to that item's size; summed for the overall
	 * percentage.
	 */
	public ConcurrentHashMap<String, Long> progressMap = new ConcurrentHashMap<>();
	/**
	 * Items still running; the task that brings it to zero reports the final state.
	 */
	public AtomicInteger remaining = new AtomicInteger(0);
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public boolean online = true;

	public static String getTag() {
		return tag;
	}

	public int getState() {
		return state;
	}

	public interface GameInfoApi {

		@GET("{code}/resource.json")
		Call<GameInfo> fetchResourceInfo(@Path("code") String code, @Query("_")long ts);

	}

	public DownloadManager() {
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.proxy(Proxy.NO_PROXY)
				.build();
		api = new Retrofit.Builder()
				.client(httpClient)
				.baseUrl(EgretConfigure.getInstance().getBaseUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(GameInfoApi.class);
		executor = Executors.newFixedThreadPool(5);
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	public void release() {
		mainHandler.removeCallbacksAndMessages(null);
		failedDetails.clear();
		progressMap.clear();
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		instance = null;
	}

	/**
	 * notifyState reads the field when the post runs, so two quick changes can both report the
	 * later value.
	 */
	public final void setState(int newState) {
		state = newState;
		mainHandler.post(this::notifyState);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * With no failures, the state is reset so start passes its idle check and redoes the full
	 * check. Otherwise only failed items are retried, copied first because startDownloads clears
	 * the list.
	 */
	public void resume() {
		if (failedDetails.isEmpty()) {
			state = 0;
			start();
		} else {
			startDownloads(new ArrayList<>(failedDetails));
		}
	}

	private void notifyState() {
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}

	private void notifyTotalSize(long totalSize) {
		if (listener != null) {
			listener.onTotalSize(totalSize);
		}
	}

	private void notifyProgress(int percentage) {
		if (listener != null) {
			listener.onProgressUpdate(percentage);
		}
	}

	public final void postProgress(int percentage) {
		mainHandler.post(() -> notifyProgress(percentage));
	}

	public final void postTotalSize(long totalSize) {
		// Moving to downloading here posts no state change; listeners learn of it through the
		// total size.
		state = 2;
		mainHandler.post(() -> notifyTotalSize(totalSize));
	}

	public void start() {
		if (!online) {
			setState(513);
			return;
		}
		// Only an idle manager starts; a check or download already running is left alone.
		if (state != 0) {
			return;
		}
		state = 1;
		// The timestamp query makes each request URL different.
		final Call<GameInfo> call = api.fetchResourceInfo(EgretConfigure.getInstance().getGameId(), System.currentTimeMillis());
		call.enqueue(new Callback<GameInfo>() {
			@Override
			public void onResponse(Call<GameInfo> call, Response<GameInfo> response) {
				GameInfo info = response.body();
				if (!response.isSuccessful() || info == null) {
					setState(513);
					return;
				}

				List<GameInfo.Detail> downloads = new ArrayList<>();
				List<GameInfo.Detail> scripts = info.getScriptChecksums();
				if (scripts != null && !scripts.isEmpty()) {
					downloads.addAll(scripts);
				}
				GameInfo.Detail resource = info.getResourceChecksum();
				if (resource != null) {
					// The flag routes this entry to the combined-folder check and to
					// ArchiveDownloadTask.
					resource.setResource(true);
					downloads.add(resource);
				}
				if (downloads.isEmpty()) {
					setState(513);
				} else {
					executor.submit(new DownloadChecker(downloads, DownloadManager.this::onCheckFinished));
				}
			}

			@Override
			public void onFailure(Call<GameInfo> call, Throwable t) {
				setState(513);
			}
		});
	}


	@Override
	public void onCheckFinished(boolean success, List<GameInfo.Detail> needDownloads) {
		if (!success) {
			// local files could not be checked
			setState(1024);
		} else {
			startDownloads(needDownloads);
		}
	}


	public File getCacheDir() {
		if (TextUtils.isEmpty(cacheDir)) {
			String url = EgretConfigure.getInstance().getHomeUrl();
			// Keeps the home URL up to its last slash. The first scheme separator becomes a folder
			// level, and each remaining colon, as in a host with port, becomes #0A. The result is
			// a path under the root directory.
			String base = url.substring(0, url.lastIndexOf('/') + 1);
			cacheDir = getRootPath() + "/" + base.replaceFirst("://", "/").replace(":", "#0A");
		}

		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public final void startDownloads(List<GameInfo.Detail> downloads) {
		failedDetails.clear();
		if (downloads == null) {
			setState(513);
			return;
		}

		totalSize = 0;
		progressMap.clear();
		for (GameInfo.Detail detail : downloads) {
			progressMap.put(detail.getPath(), 0L);
			totalSize = totalSize + detail.getSize();
		}
		postTotalSize(totalSize);

		remaining.set(downloads.size());
		// An empty list still posts a total of zero before setting 513.
		if (remaining.get() == 0) {
			setState(513);
			return;
		}

		for (GameInfo.Detail detail : downloads) {
			executor.execute(
					DownloadTask.create(httpClient, detail, this)
			);
		}
	}

	@Override
	public void onProgress(GameInfo.Detail detail, long readBytes) {
		Long value = progressMap.get(detail.getPath());
		Long cached = value != null ? value : 0;
		// Clamping, plus only ever raising the stored value, keeps retries or oversized bodies
		// from pushing the sum past the total; for example, 500 of 2000 total bytes gives 25
		// percent.
		long currentBytes = Math.min(detail.getSize(), readBytes);
		if (cached < currentBytes) {
			progressMap.put(detail.getPath(), currentBytes);
		}

		long readTotal = 0;
		for (Long v : progressMap.values()) {
			if (v != null) {
				readTotal = readTotal + v;
			}
		}
		int percentage = (int)(readTotal * 100f / totalSize);
		postProgress(percentage);
	}

	@Override
	public void onFinished(GameInfo.Detail detail, int resultCode) {
		onFileDone(resultCode == 512, detail);
	}

	public final void onFileDone(boolean success, GameInfo.Detail detail) {
		if (!success) {
			failedDetails.add(detail);
		}
		int count = remaining.decrementAndGet();
		if (count > 0) {
			return;
		}
		if (failedDetails.isEmpty()) {
			setState(512);
		} else {
			// The first failed item's result code, such as a hash mismatch, becomes the final
			// state.
			setState(failedDetails.get(0).getDownloadResult());
		}
	}

	public String getRootPath() {
		File dir = new File(EgretConfigure.getInstance().getStorageDir(),
				EgretConfigure.getInstance().getChannel());
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath();

	}

}
