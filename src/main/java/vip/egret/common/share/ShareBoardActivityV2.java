/*
 * Shows a share board with the user's avatar, a nickname greeting, and an image loaded from a
 * signed share-code URL built from the member id and flavour name. Three share panels are tagged
 * wechat, circle and copylink; tapping one sets shareType and redraws all three, so only the
 * matching panel shows its dot and selected background. The share button and the hand image both
 * call doShare, which sends a screenshot of the board panel to target 100 or 200, or copies an
 * invitation text to the clipboard. It then closes the board and reports share stats.
 */
package vip.egret.common.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.ads.stats.AdManager;

import api.ApiUrl;

import lib.util.ClickThrottle;
import lib.event.EventBuilder;
import lib.util.ImageLoaderHelper;
import corelib.sdk.business.user.ShareManager;
import app.lib.network.request.ApiRequest;
import sdk.common.core.share.ShareSender;

import vip.egret.common.EgretConfigure;
import vip.qufenqian.idiomgo.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;

public class ShareBoardActivityV2 extends BaseActivity {
    /**
     * Must equal one of the three panel tags set in initShareItem, or no panel renders as
     * selected.
     */
    public String shareType = "wechat";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String nickname = ShareManager.getInstance().getUserInfo().nickname;
        String avatar = ShareManager.getInstance().getUserInfo().avatar;
        ImageLoaderHelper.loadImage(findViewById(R.id.header_iv), avatar, 0, 0, 0, 0);

        // String.format prints a null nickname as the text "null".
        setTextById(R.id.desc_tv, String.format("Hi，我是%s，快来和我一起答题，答对答错都有现金领取", nickname));

        // The query values are appended without URL-encoding, and the whole URL goes through
        // ApiUrl.signUrl before the image loads.
        StringBuilder url = new StringBuilder(ApiUrl.getHomeUrl() + "home/share-code").append("?")
                .append("id").append("=").append(AdManager.getMemberId())
                .append("&")
                .append("alias").append("=").append(EgretConfigure.getInstance().getFlavorName());
        ImageLoaderHelper.loadImage(findViewById(R.id.share_board_zing_iv),
                ApiUrl.signUrl(url.toString()), 0, 0, 0, 0);

        // These tags are the keys that doShare's switch matches.
        initShareItem(R.id.share_wechat_pnl, "wechat", "微信", R.mipmap.umeng_socialize_wechat);
        initShareItem(R.id.share_circle_pnl, "circle", "朋友圈", R.mipmap.umeng_socialize_wxcircle);
        initShareItem(R.id.share_copylink_pnl, "copylink", "复制链接", R.mipmap.umeng_socialize_copylink);


        ClickThrottle.setThrottledClickListener(findViewById(R.id.close_iv), () -> closeBoard());
        ClickThrottle.setThrottledClickListener(findViewById(R.id.share_btn), () -> onShareClick());
        ClickThrottle.setThrottledClickListener(findViewById(R.id.hand_click_iv), () -> onHandClick());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_board_v2;
    }

    private void closeBoard() {
        finish();
    }

    /**
     * The share button and the hand image both share with whatever shareType is selected at tap
     * time.
     */
    private void onShareClick() {
        doShare();
    }

    private void onHandClick() {
        doShare();
    }



    /**
     * Tags the panel with name, sets its title and top icon, draws its initial selection from
     * shareType, and binds a throttled click that selects name.
     */
    public final void initShareItem(int nodeId, String name, String title, @DrawableRes int iconResId) {
        final LinearLayout shareItemPnl = findViewById(nodeId);
        shareItemPnl.setTag(name);

        TextView titleTxt = shareItemPnl.findViewById(R.id.title_tv);
        titleTxt.setText(title);

        Drawable topDrawable= getResources().getDrawable(iconResId);
        // setCompoundDrawables draws nothing without explicit bounds, so the drawable's minimum
        // size is set first.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        titleTxt.setCompoundDrawables(null,topDrawable,null,null);

        updateShareItem(shareItemPnl);

        ClickThrottle.setThrottledClickListener(shareItemPnl, () -> selectShareType(name));
    }

    public final void updateShareItem(LinearLayout shareItemPnl) {
        // equals returns false for a null or unknown tag, so such panels render unselected; a
        // background resource of 0 removes the background.
        boolean shareSelected = shareType.equals(shareItemPnl.getTag());
        shareItemPnl.findViewById(R.id.dot_iv).setVisibility(shareSelected ? View.VISIBLE : View.INVISIBLE);
        shareItemPnl.setBackgroundResource(shareSelected ? R.drawable.bg_one_key_share_selected : 0);
    }

    /**
     * All three panels are redrawn so the previous selection is cleared.
     */
    private void selectShareType(String name) {
        shareType = name;

        updateShareItem(findViewById(R.id.share_wechat_pnl));
        updateShareItem(findViewById(R.id.share_circle_pnl));
        updateShareItem(findViewById(R.id.share_copylink_pnl));
    }


    public final void doShare() {
        // A missing SHARE_URL extra is formatted as "null"; the text is built for every type, but
        // only copylink uses it.
        String shareUrl = getIntent().getStringExtra("SHARE_URL");
        String text = String.format("在吗，快来领取我发的红包吧\n" +
                "第1步：点击在浏览器下载【%s】\n" +
                "第2步：登录领取红包\n" +
                "红包领不完，提现秒到账~", shareUrl);

        // A shareType outside the three cases does nothing here, but reportShareStat still runs.
        switch (shareType) {
            case "wechat":
                shareScreenshot(100);
                break;

            case "circle":
                shareScreenshot(200);
                break;

            case "copylink":
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clipData);
                // Both setPrimaryClip and the older setText receive the same text.
                clipboard.setText(text);

                ImageLoaderHelper.showTip(this, "复制成功", Toast.LENGTH_SHORT);
                // The stat request below is still sent after finish, and its callbacks touch no
                // views.
                finish();
                break;
        }

        reportShareStat();
    }

    /**
     * Captures the panel at its current size, hands the bitmap and target code to ShareSender,
     * then closes the board.
     */
    public final void shareScreenshot(int shareTarget) {
        Bitmap screenshot = captureView(findViewById(R.id.share_board_pnl));
        ShareSender.getInstance().shareBitmap(this, screenshot, shareTarget);

        finish();
    }

    public Bitmap captureView(View view) {
        // createBitmap throws when the width or height is zero, so the view must already be laid
        // out.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        return screenshot;
    }


    /**
     * Sends a shareEvent whether the request fails or succeeds: on error both counts are the
     * string "-1"; on success they come from the response.
     */
    public final void reportShareStat() {
        ApiRequest.get(ApiUrl.getHomeUrl(), "home/share-stat-data").enqueue(new ApiRequest.Callback<JSONObject>(JSONObject.class) {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                EventBuilder.create("shareEvent")
                        .put("share_event", "分享成功")
                        .put("login_number", "-1")
                        .put("activited_number", "-1")
                        .send();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                EventBuilder.create("shareEvent")
                        .put("share_event", "分享成功")
                        .put("login_number", json.optInt("registerCount", -1))
                        .put("activited_number", json.optInt("activateCount", -1))
                        .send();
            }
        });
    }
}
