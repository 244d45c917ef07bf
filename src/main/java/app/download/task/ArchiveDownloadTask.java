/*
 * Downloads the resource archive and unzips it beside itself. The hash check then runs on the
 * extracted resource folder's combined hash, not on the archive's own bytes.
 */
package app.download.task;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

import app.core.util.file.FileUtils;

import vip.egret.common.storage.GameInfo;

public class ArchiveDownloadTask extends DownloadTask {
    public static final String TAG = ArchiveDownloadTask.class.getSimpleName();

    public ArchiveDownloadTask(OkHttpClient client, GameInfo.Detail detail, DownloadListener listener) {
        super(client, detail, listener);
    }

    @Override
    public String computeHash(File file) {
        return ResourceHashes.computeResourceHash(file);
    }

    @Override
    public boolean prepare(File file) {
        try {
            // Removing the old folder first stops stale files from surviving the unzip and
            // changing the combined hash.
            FileUtils.deleteDirectory(file.getParent() + "/resource");
            FileUtils.unzip(file.getAbsolutePath(), file.getParent());
            file.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "解压失败：" + e.getMessage());
        }
        return false;
    }

}
