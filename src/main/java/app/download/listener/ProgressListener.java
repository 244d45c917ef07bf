/*
 * Callbacks for download percentage, state code and total byte size.
 */
package app.download.listener;

public interface ProgressListener {

	void onProgressUpdate(int percentage);

	void onStateChanged(int state);

	void onTotalSize(long size);
}
