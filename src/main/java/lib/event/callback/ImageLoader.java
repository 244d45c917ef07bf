/*
 * Pluggable interface for loading remote images, showing short tips and setting drawables;
 * ImageLoaderHelper calls it after its checks.
 */
package lib.event.callback;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public interface ImageLoader {

    void loadImage(ImageView imageView, String imageUrl, int defaultHolder, int errorHolder, int width, int height);

    void showTip(Context context, String tip, int length);

    void setImageResource(ImageView imageView, @DrawableRes int resId);

}
