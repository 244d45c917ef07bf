/*
 * Sends a web page or an image to WeChat through the open SDK. share builds a page message with a
 * title and description. When an image URL is given, it downloads and scales a thumbnail on a new
 * thread before sending. shareBitmap sends the bitmap itself, with a scaled copy as the thumbnail.
 * Both end in send, which picks the chat or moments scene. Nothing is sent when no API object is
 * returned.
 */
package sdk.common.core.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

import sdk.core.core.wechat.WechatAccountHelper;
import vip.qqf.component.sdk.QfqManager;

/**
 * Shares a web page or a picture to WeChat: target 100 is a chat, 200 the moments.
 */
public class ShareSender {

    private static final ShareSender INSTANCE = new ShareSender();
    private static final int THUMB_SIZE = 150;

    public static ShareSender getInstance() {
        return INSTANCE;
    }

    public void share(Context context, String appId, int target, String title, String text, String url, String imageUrl) {
        // With a null API the call returns without sending anything.
        final IWXAPI api = WechatAccountHelper.getWxApi(context, appId);
        if (api == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = text;
        // Without an image URL, the message goes out at once on the calling thread.
        if (TextUtils.isEmpty(imageUrl)) {
            send(api, message, target);
            return;
        }
        // The thumbnail is fetched off the main thread before the message goes out.
        new Thread(() -> {
            // A download or decode failure is only logged. The message still goes out, just
            // without a thumbnail.
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap image = BitmapFactory.decodeStream(in);
                if (image != null) {
                    // The image is scaled to 150x150 regardless of its aspect ratio.
                    message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            send(api, message, target);
        }).start();
    }

    public void shareBitmap(Context context, Bitmap bitmap, int target) {
        // The app id comes from QfqManager here rather than from a parameter.
        IWXAPI api = WechatAccountHelper.getWxApi(context, QfqManager.getInstance().getWeChatAppId(context));
        if (api == null || bitmap == null) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(api, message, target);
    }

    private void send(IWXAPI api, WXMediaMessage message, int target) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two sends in the same
        // millisecond share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Only 200 selects the moments; 100 and any other value go to a chat.
        req.scene = target == 200 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
