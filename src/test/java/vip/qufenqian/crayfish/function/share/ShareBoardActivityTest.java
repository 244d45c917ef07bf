/*
 * Opens ShareBoardActivity with a link, a title and a URL as extras, and checks three of its
 * buttons in one pass. The QR button must render a bitmap that ZXing decodes back to exactly the
 * link, copy must put the title and the URL on the clipboard, and the two WeChat buttons must send
 * nothing (StandInWXAPI.SENT stays empty) while the activity stays open.
 */
package vip.qufenqian.crayfish.function.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vip.qufenqian.idiomgo.R;

@RunWith(RobolectricTestRunner.class)
public class ShareBoardActivityTest {
    private static final String LINK = "https://app.example/share?code=AB12";

    @Test
    public void qrCodeDecodesToTheLinkCopyPutsTheBuiltTextAndNoMessageSharesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBoardActivity.class)
                .putExtra("SHARE_SRC_LINK", LINK)
                .putExtra("SHARE_TITLE", "成语大师")
                .putExtra("SHARE_URL", "https://app.example/d");
        ShareBoardActivity activity = Robolectric.buildActivity(ShareBoardActivity.class, intent).setup().get();
        activity.findViewById(R.id.shareZxingTv).performClick();

        // The pixels of the shown bitmap are read as ARGB ints. RGBLuminanceSource turns them into
        // luminance and HybridBinarizer into black and white for QRCodeReader, which throws if it
        // finds no code, so an unreadable image fails the test.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.shareBoardZingIv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(LINK, new QRCodeReader().decode(image).getText());

        activity.findViewById(R.id.shareCopylinkTv).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text is SHARE_TITLE, a newline, then SHARE_URL; SHARE_SRC_LINK is not used
        // here.
        assertEquals("成语大师\nhttps://app.example/d", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cleared just before the taps, so only sends caused by these two taps are counted.
        StandInWXAPI.SENT.clear();
        activity.findViewById(R.id.shareWechatTv).performClick();
        activity.findViewById(R.id.shareWxcircleTv).performClick();
        assertTrue(StandInWXAPI.SENT.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
