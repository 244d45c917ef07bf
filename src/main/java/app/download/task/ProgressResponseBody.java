/*
 * Wraps an OkHttp response body so every read from its source reports the running byte total to a
 * callback. Length and type pass through unchanged.
 */
package app.download.task;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody delegate;
    public final ProgressCallback progressListener;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody,
                                ProgressCallback progressListener) {
        this.delegate = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and reused, so all reads share one counter and the
        // delegate source is never wrapped twice.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    public final Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            public long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing, but the callback still fires with
                // done true; reads of 8192 and 100 bytes report 8192, 8292, then 8292 again.
                totalRead += bytesRead == -1 ? 0 : bytesRead;

                progressListener.onProgress(totalRead, bytesRead == -1);
                return bytesRead;
            }
        };
    }

    public interface ProgressCallback {
        void onProgress(long totalRead, boolean done);
    }
}
