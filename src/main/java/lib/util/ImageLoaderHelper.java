/*
 * Sends image and tip requests to one globally set ImageLoader. Requests are dropped when no
 * loader is set or the target Activity is finishing or destroyed. loadImage and showImageResource
 * check the ImageView's own context, while showTip checks the context passed in. Empty URLs and
 * empty tips never reach the loader.
 */
package lib.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import lib.event.callback.ImageLoader;

/**
 * 通过ImageLoader加载图片
 */
public class ImageLoaderHelper {

    public static ImageLoader loader;

    public static void setLoader(ImageLoader imageLoader) {
        ImageLoaderHelper.loader = imageLoader;
    }

    /**
     * Only the context is checked, so a null context with a loader set returns true.
     */
    public static boolean canLoad(Context context) {
        return null != loader && isContextAlive(context);
    }

    public static void loadImage(ImageView view, String url, int defaultHolder, int errorHolder, int width, int height) {
        if (canLoadImage(view)) {
            if (!TextUtils.isEmpty(url)) {
                loader.loadImage(view, url, defaultHolder, errorHolder, width, height);
            }
        }
    }

    public static void showTip(Context context, String tip, int duration) {
        if (canLoad(context)) {
            if (!TextUtils.isEmpty(tip)) {
                loader.showTip(context, tip, duration);
            }
        }
    }

    public static void showImageResource(ImageView imageView, @DrawableRes int resId) {
        if (canLoadImage(imageView)) {
            loader.setImageResource(imageView, resId);
        }
    }

    public static boolean canLoadImage(ImageView view) {
        return null != loader && isViewAlive(view);
    }

    public static boolean isViewAlive(ImageView view) {
        return null != view && isContextAlive(view.getContext());
    }

    /**
     * Only an Activity can be judged. An application context, a wrapper around an Activity or null
     * all return true.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

}
