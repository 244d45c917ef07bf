/*
 * Implements the event library's image hooks. loadImage shows a placeholder, then fetches and
 * downsamples the image on a three-thread pool, then posts the bitmap to the main thread. The
 * view's tag holds the URL last requested, so a result that arrives after the view was given
 * another URL is dropped. showTip shows a toast on the main thread, whichever thread calls it.
 */
package core.base.support.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * 图片加载与提示，由 ImageLoaderHelper.setLoader 安装
 */
public class ImageLoader implements lib.event.callback.ImageLoader {

    public final OkHttpClient client = new OkHttpClient();
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadImage(final ImageView imageView, final String imageUrl, int defaultHolder, final int errorHolder, final int width, final int height) {
        // A zero resource id means no placeholder, and the view keeps its current image.
        if (defaultHolder != 0) {
            imageView.setImageResource(defaultHolder);
        }
        // The tag is set before the background work starts, so the callback can tell whether this
        // request is still the latest one for the view.
        imageView.setTag(imageUrl);
        executor.execute(() -> {
            final Bitmap bitmap = decode(imageUrl, width, height);
            mainHandler.post(() -> {
                // A recycled view may have been given another URL in the meantime. Drawing this
                // bitmap would then show the wrong picture.
                if (!imageUrl.equals(imageView.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (errorHolder != 0) {
                    imageView.setImageResource(errorHolder);
                }
            });
        });
    }

    public final Bitmap decode(String imageUrl, int width, int height) {
        try {
            byte[] bytes;
            if (imageUrl.startsWith("http")) {
                try (Response response = client.newCall(new Request.Builder().url(imageUrl).build()).execute()) {
                    // A non-2xx answer gives null, and the caller then shows the error image.
                    if (!response.isSuccessful() || response.body() == null) {
                        return null;
                    }
                    bytes = response.body().bytes();
                }
            } else {
                try (BufferedSource source = Okio.buffer(Okio.source(new File(imageUrl.replace("file://", ""))))) {
                    bytes = source.readByteArray();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            // The sample size doubles while the image, halved once more, still covers the target
            // in both directions. For 1000x800 into 200x200: 2 gives 500x400, 4 gives 250x200, and
            // 8 would give 125x100, which is too small, so 4 is used. A zero width or height skips
            // scaling.
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void showTip(final Context context, final String tip, final int length) {
        // On the main thread the toast shows at once. From other threads it is posted, because a
        // Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, tip, length).show();
        } else {
            mainHandler.post(() -> Toast.makeText(context, tip, length).show());
        }
    }

    @Override
    public void setImageResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}
