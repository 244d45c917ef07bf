/*
 * Downloads a single script file, which is used as is and verified by the MD5 of its own bytes.
 */
package app.download.task;

import com.qq.e.comm.util.Md5Util;

import java.io.File;

import okhttp3.OkHttpClient;

import vip.egret.common.storage.GameInfo;

public class FileDownloadTask extends DownloadTask {
    public FileDownloadTask(OkHttpClient client, GameInfo.Detail detail, DownloadListener listener) {
        super(client, detail, listener);
    }

    @Override
    public String computeHash(File file) {
        return Md5Util.encode(file);
    }

    @Override
    public boolean prepare(File file) {
        // Nothing to unpack.
        return true;
    }
}
