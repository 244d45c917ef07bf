/*
 * Tests ImageLoaderHelper: showTip must raise a Toast from any thread, and loadImage must fetch a
 * picture served by a StubServer or fall back to a failure drawable. Background results are
 * reached by idling the main looper, where the helper hands them back.
 */
package core.base.support.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import lib.util.ImageLoaderHelper;
import stub.server.StubServer;

/** The loader the application installs: tips as Toasts, images fetched off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tipShowsAsToastAlsoFromBackgroundThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On the main thread the Toast is visible at once, without idling.
        ImageLoaderHelper.showTip(app, "复制成功", Toast.LENGTH_SHORT);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        Thread worker = new Thread(() -> ImageLoaderHelper.showTip(app, "请求错误", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        // The worker's Toast only shows after the main looper runs, so from other threads the
        // helper posts it there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageIsLoadedFromUrlAndErrorHolderShownOnFailure() throws Exception {
        // A 40 by 30 PNG is served so the width check below can tell the fetched bitmap from any
        // placeholder.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "avatar.png"));
        StubServer server = StubServer.start(folder.getRoot());
        try {
            ImageView ok = new ImageView(RuntimeEnvironment.getApplication());
            ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
            // The fourth argument is the drawable expected on failure; ic_delete is used so it can
            // be recognised later.
            ImageLoaderHelper.loadImage(ok, server.url() + "avatar.png", 0, android.R.drawable.ic_delete, 0, 0);
            ImageLoaderHelper.loadImage(missing, server.url() + "none.png", 0, android.R.drawable.ic_delete, 0, 0);
            // Waits until both views hold a drawable, up to 200 rounds of 20 ms.
            for (int i = 0; i < 200 && (ok.getDrawable() == null || missing.getDrawable() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Drawable drawable = ok.getDrawable();
            assertTrue(drawable instanceof BitmapDrawable);
            assertEquals(40, ((BitmapDrawable) drawable).getBitmap().getWidth());
            // none.png is not served, so the view shows the drawable created from the failure
            // resource.
            assertEquals(android.R.drawable.ic_delete, shadowOf(missing.getDrawable()).getCreatedFromResId());
        } finally {
            server.stop();
        }
    }
}
