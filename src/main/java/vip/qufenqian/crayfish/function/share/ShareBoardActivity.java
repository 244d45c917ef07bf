/*
 * Share dialog screen. onCreate reads the title, message, links and image URL from the launching
 * Intent, builds the copy-link text once, and wires five buttons. Two send through ShareSender
 * with the WeChat app id, using code 100 for chat and 200 for the circle. The others show a QR
 * code for srcLink, copy the text, or close with a fade.
 */
package vip.qufenqian.crayfish.function.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import core.common.lib.share.QrCodeHelper;
import lib.util.ClickThrottle;
import sdk.common.core.share.ShareSender;
import core.common.lib.util.ShareTextUtil;
import lib.util.ImageLoaderHelper;
import vip.qqf.component.sdk.QfqManager;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.idiomgo.R;

/**
 * 分享弹出框
 */
public class ShareBoardActivity extends BaseActivity {
    /**
     * Taken from the SHARE_MSG extra. When it is null or empty, both share buttons do nothing and
     * the board stays open.
     */
    public String shareMsg;
    /**
     * Taken from the SHARE_SRC_LINK extra; showQrCode passes it to the QR loader.
     */
    public String srcLink;

    @Override
    public int getLayoutId() {
        return R.layout.view_share_board;
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * This is the same as shareToWechat except for the code passed to ShareSender. The board
     * closes only when a share was attempted.
     */
    private void shareToWxCircle(String title, String shareUrl, String imageUrl) {
        if (!TextUtils.isEmpty(shareMsg)) {
            ShareSender.getInstance().share(this, QfqManager.getInstance().getWeChatAppId(this), 200, title, shareMsg, shareUrl, imageUrl);
            finish();
        }
    }

    /**
     * Wired with a plain listener rather than ClickThrottle, so repeated taps are not throttled.
     * Like shareToWxCircle, it finishes only when shareMsg is non-empty.
     */
    private void shareToWechat(String title, String shareUrl, String imageUrl, View v) {
        if (!TextUtils.isEmpty(shareMsg)) {
            ShareSender.getInstance().share(this, QfqManager.getInstance().getWeChatAppId(this), 100, title, shareMsg, shareUrl, imageUrl);
            finish();
        }
    }

    private void showQrCode() {
        // The image view is made visible first so the QR image loaded into it can be seen.
        findViewById(R.id.shareBoardZingIv).setVisibility(View.VISIBLE);
        QrCodeHelper.loadQrCode(getApplicationContext(), srcLink, findViewById(R.id.shareBoardZingIv));
    }

    private void copyToClipboard(String content) {
        // Null or empty text leaves the clipboard untouched and shows no tip.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager clipboardManager  = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, content);
        clipboardManager.setPrimaryClip(clipData);
        ImageLoaderHelper.showTip(this, "复制成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.onCreate(savedInstanceState);
        shareMsg = getIntent().getStringExtra("SHARE_MSG");
        srcLink = getIntent().getStringExtra("SHARE_SRC_LINK");
        String title = getIntent().getStringExtra("SHARE_TITLE");
        String shareUrl = getIntent().getStringExtra("SHARE_URL");
        String imageUrl = getIntent().getStringExtra("SHARE_CoinUrl");
        // Built once here, so every copy uses the text derived from the extras at creation.
        String clipboardText = ShareTextUtil.buildShareLink(title, shareMsg, shareUrl);
        findViewById(R.id.shareWechatTv).setOnClickListener(v -> shareToWechat(title, shareUrl, imageUrl, v));
        ClickThrottle.setThrottledClickListener(findViewById(R.id.shareWxcircleTv), () -> shareToWxCircle(title, shareUrl, imageUrl));
        ClickThrottle.setThrottledClickListener(findViewById(R.id.shareZxingTv), this::showQrCode);
        ClickThrottle.setThrottledClickListener(findViewById(R.id.shareCopylinkTv), () -> copyToClipboard(clipboardText));
        // Only this path sets the fade on exit; the share buttons call finish() without a
        // transition.
        ClickThrottle.setThrottledClickListener(findViewById(R.id.cancleBtn), this::closeWithAnimation);
    }
}
