/*
 * Shows a drifting button that, when tapped, chains an opening Lottie animation, a fullscreen ad,
 * a reward request, a feed ad and a closing animation. refresh gets config from
 * PullUpConfigManager and reads or loads the withdraw list. updateVisibility then shows the view
 * only if the config enables it, the user is logged in, and the list has items and video time
 * today. A tap hides the float layout, dims the backdrop and captures touches while the steps run
 * through animation-end and ad callbacks. A failed ad, a request error and the finished close
 * animation each end in refresh, which decides whether the button comes back.
 */
package vip.qqf.component.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Locale;

import api.ApiUrl;
import app.lib.network.request.ApiRequest;
import corelib.sdk.business.account.AccountManager;
import corelib.sdk.business.user.ShareManager;

import lib.core.core.ad.AdCallback;
import lib.core.core.ad.AdParams;
import app.pelrimex.PullUpConfigManager;
import lib.core.core.withdraw.WithdrawListRepository;
import lib.util.ImageLoaderHelper;

import vip.qqf.component.R;
import vip.qqf.component.ab.ABTestConfig;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.storage.QfqRewardModel;
import vip.qqf.component.storage.QfqWithdrawListModel;
import vip.egret.common.storage.QfqBaseDataModel;

public class QfqFloatPacketView extends FrameLayout {

    /**
     * The drifting child that receives taps. Its own setVisibility override starts and stops its
     * movement.
     */
    public final QfqFloatLayout floatLayout;
    /**
     * Created in code and added after the inflated layout, so it is drawn above it. It plays both
     * the open and the close animation.
     */
    public LottieAnimationView animationView;

    public QfqFloatPacketView(@NonNull Context context) {
        this(context, null);
    }

    public QfqFloatPacketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqFloatPacketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqFloatPacketView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.view_qfq_float_packet, this);
        createAnimationView();
        // The whole view starts hidden until updateVisibility shows it.
        setVisibility(GONE);
        setTranslationZ(10);

        floatLayout = findViewById(R.id.float_view);
        floatLayout.setOnClickListener(this::onFloatClicked);
    }

    private String getBaseUrl() {
        return ApiUrl.getBaseUrl();
    }

    /**
     * Passing true lets touches pass through and removes the backdrop. Passing false puts a
     * translucent black backdrop behind the animation and captures touches, so content underneath
     * can't be tapped during the sequence.
     */
    private void setBackgroundClickable(boolean clickable) {
        if (clickable) {
            setClickable(false);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setBackground(null);
        } else {
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setBackgroundColor(Color.parseColor("#99000000"));
        }
    }

    /**
     * 提现列表已加载
     */
    private void onWithdrawListLoaded(ABTestConfig config, QfqWithdrawListModel model) {
        updateVisibility(config, model);
    }

    /**
     * 用户点击了悬浮球
     */
    private void onFloatClicked(View v) {
        // Going GONE stops the float layout's movement through its setVisibility override.
        floatLayout.setVisibility(View.GONE);
        reset();
        playOpenAnimation();
    }

    /**
     * 信息流广告被关闭，播放关闭动画
     */
    private void onFeedAdClosed(String msg) {
        playCloseAnimation();
    }

    public final void createAnimationView() {
        animationView = new LottieAnimationView(getContext());
        animationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(animationView);
    }

    public final void showFeedAd(int bonus) {
        Context context = getContext();
        // Without an Activity no feed ad is shown, so onFeedAdClosed and the close animation never
        // run.
        if (!(context instanceof Activity)) return;
        AdParams params = new AdParams()
                .setCodeId("home_envelope_feed")
                .setStyle(3)
                .setMode("inherit")
                .setShowReward(true)
                .setCoin(bonus)
                .setTitle("金币");
        QfqBaseDataModel qfqBaseDataModel = ShareManager.getInstance().getBaseData();
        String subTitle = null;
        // The subtitle shows the coin balance and its cash value. It is left unset when the base
        // data or its ext is missing.
        if (qfqBaseDataModel != null && qfqBaseDataModel.getExt() != null) {
            subTitle = String.format(Locale.getDefault(), "%d≈%.2f元", qfqBaseDataModel.getExt().getCoin(), qfqBaseDataModel.getExt().getCash());
        }
        if (!TextUtils.isEmpty(subTitle)) {
            params.setSubTitle(subTitle);
        }
        QfqAdLoaderUtil.showFeedAd((Activity) context, "float_packet", params, msg -> onFeedAdClosed(msg));
    }

    /**
     * Stops the Lottie animation, clears its drawable and removes the backdrop, leaving the view
     * idle and see-through.
     */
    public final void reset() {
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setImageDrawable(null);
        }
        setBackgroundClickable(true);
    }

    public final void playOpenAnimation() {
        setBackgroundClickable(false);
        animationView.setAnimation("open_float_packet.json");
        animationView.playAnimation();
        // The listener removes itself when it ends, so a later play on the same view does not fire
        // this step again.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.removeAnimatorListener(this);
                loadFullscreenAd();
            }
        });
    }

    public final void playCloseAnimation() {
        animationView.setAnimation("close_float_packet.json");
        animationView.playAnimation();
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.removeAnimatorListener(this);
                // After reset, refresh checks the config and list again, which can bring the float
                // back or hide the whole view.
                reset();
                refresh();
            }
        });
    }


    public final void loadFullscreenAd() {
        Context context = getContext();
        if (!(context instanceof Activity)) return;

        QfqAdLoaderUtil.showFullscreenAd((Activity) context, "home_envelope_fullscreen", new AdCallback() {
            @Override
            public void onResult(boolean success, String codeId) {
                // onShow has already reset the animation. A failed or skipped ad goes straight to
                // refresh.
                if (success) {
                    requestRewardById(codeId);
                } else {
                    refresh();
                }
            }

            @Override
            public void onShow() {
                reset();
            }
        });
    }

    /**
     * @param adId 广告id
     */
    public final void requestRewardById(String adId) {
        ApiRequest.post(getBaseUrl(), "api/hong-bao-withdraw/award-float-hong-bao")
                .addParam("adcode", adId)
                .enqueue(new ApiRequest.Callback<QfqRewardModel>(QfqRewardModel.class) {
                    @Override
                    public void onSuccess(QfqRewardModel response) {
                        super.onSuccess(response);
                        // A null body ends the chain here without a refresh, so the float stays
                        // hidden until refresh is called from elsewhere.
                        if (response == null) return;
                        showFeedAd(response.coin);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        if (!TextUtils.isEmpty(error)) {
                            ImageLoaderHelper.showTip(QfqFloatPacketView.this.getContext(), error, Toast.LENGTH_SHORT);
                        }
                        refresh();
                    }
                });
    }

    public void refresh() {
        PullUpConfigManager.requestConfig(this::checkWithdrawList);
    }

    /**
     * Uses the repository's current value when there is one; otherwise it loads the list and
     * continues in the callback.
     */
    private void checkWithdrawList(final ABTestConfig config) {
        QfqWithdrawListModel qfqWithdrawListModel = WithdrawListRepository.getData().getValue();
        if (qfqWithdrawListModel == null) {
            WithdrawListRepository.load(model -> onWithdrawListLoaded(config, model));
        } else {
            updateVisibility(config, qfqWithdrawListModel);
        }
    }

    public final void updateVisibility(ABTestConfig config, QfqWithdrawListModel qfqWithdrawListModel) {
        // A missing config, a disabled flag, a logged-out user, an empty list or no video time
        // today hides the whole view.
        if (config == null
                || !config.isShowFloatPacket()
                || !AccountManager.getInstance().isLoggedIn()
                || qfqWithdrawListModel == null
                || qfqWithdrawListModel.list == null
                || qfqWithdrawListModel.list.isEmpty()
                || qfqWithdrawListModel.todayVideoTime <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // reset clears any leftover animation. Showing floatLayout then starts its drift from a
        // random spot.
        reset();
        floatLayout.setVisibility(VISIBLE);
    }


}
