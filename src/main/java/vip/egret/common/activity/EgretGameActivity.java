/*
 * Screen that first brings the game's resource files up to date through the shared
 * DownloadManager, then starts the game in gameContainer through EgretGameManager. The activity is
 * the download listener: progress updates the loading bar and text, and the final state either
 * starts the game or shows an error with a retry button that resumes the download. Game events
 * arrive over EventBus, registered in onCreate and unregistered in onDestroy. They hide the
 * loading layer, place the feed ad overlay, decide back navigation and carry JS replies.
 * Subclasses supply configuration in initEgretConfigure, which runs before super.onCreate.
 */
package vip.egret.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.bridge.location.EgretGameManager;
import app.download.listener.ProgressListener;
import app.download.task.DownloadManager;
import lib.core.core.ad.AdParams;
import lib.util.ClickThrottle;

import vip.egret.common.event.EgretGameInitResultEvent;
import vip.egret.common.event.InitGameFinishEvent;
import vip.egret.common.event.JsResponseEvent;
import vip.egret.common.event.KeyBackPressEvent;
import vip.egret.common.event.OpenSplashActivityEvent;
import vip.egret.common.event.ShowAdvertViewEvent;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqSplashManager;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.idiomgo.R;

/**
 * 游戏页：先更新游戏资源，再通过EgretGameManager启动游戏，并处理游戏发来的事件
 */
public abstract class EgretGameActivity extends BaseActivity implements ProgressListener {

    public DownloadManager downloadManager;
    public FrameLayout gameContainer;
    public FrameLayout advertContainer;
    public View loadingLayout;
    public ProgressBar progressBar;
    public View retryButton;

    public abstract void initEgretConfigure();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This runs before BaseActivity.onCreate, so subclass settings are in place before the
        // base class sets up the screen and the views are looked up.
        initEgretConfigure();
        super.onCreate(savedInstanceState);
        gameContainer = findViewById(R.id.egret_game_container);
        advertContainer = findViewById(R.id.egret_advert_container);
        loadingLayout = findViewById(R.id.egret_loading_layout);
        progressBar = findViewById(R.id.egret_loading_progress);
        retryButton = findViewById(R.id.egret_retry_button);
        // Retry hides itself and resumes the same DownloadManager. Its next final state arrives
        // again in onStateChanged.
        ClickThrottle.setThrottledClickListener(retryButton, () -> {
            retryButton.setVisibility(View.GONE);
            setTextById(R.id.egret_loading_text, "正在检查游戏资源");
            downloadManager.resume();
        });

        // Registration comes before the splash post below, so this activity's own
        // onOpenSplashActivity receives that event.
        EventBus.getDefault().register(this);
        EgretGameManager.getInstance().init(this);
        // 冷启动时SDK尚未登录，和退出登录一样打开SDK闪屏页
        if (savedInstanceState == null && !QfqManager.getInstance().isSdkInitSuccess()) {
            EventBus.getDefault().post(new OpenSplashActivityEvent());
        }

        // An ongoing shared download is reused. When its state is above 2, it is released and
        // getInstance is asked again before the listener is attached.
        downloadManager = DownloadManager.getInstance();
        // 上个游戏页的下载已结束却没启动游戏（失败），换新的下载器重新检查资源
        if (downloadManager.getState() > 2) {
            downloadManager.release();
            downloadManager = DownloadManager.getInstance();
        }
        // The listener is set before start, so the first progress and state callbacks reach this
        // activity.
        downloadManager.setListener(this);
        downloadManager.start();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // The percentage goes straight into both the bar and the text; for example, 37 gives
        // 正在下载游戏资源 37%.
        progressBar.setProgress(percentage);
        setTextById(R.id.egret_loading_text, "正在下载游戏资源 " + percentage + "%");
    }

    @Override
    public void onTotalSize(long size) {
        // A newly reported total size resets the bar to 0 before any percentages arrive.
        progressBar.setProgress(0);
        setTextById(R.id.egret_loading_text, "正在下载游戏资源");
    }

    /**
     * 512资源已更新、513无法获取资源列表时都用本地资源启动游戏，其余错误可重试
     */
    @Override
    public void onStateChanged(int state) {
        // Any state not listed here falls to the default case, which shows the generic download
        // error with retry.
        switch (state) {
            case 512:
            case 513:
                setTextById(R.id.egret_loading_text, "正在进入游戏");
                // Both states start the game with whatever resources are on disk.
                EgretGameManager.getInstance().startGame(gameContainer);
                return;
            case 1024:
                showError("本地资源检查失败");
                return;
            case 1025:
                showError("资源校验失败");
                return;
            case 1026:
                showError("资源解压失败");
                return;
            case 1027:
                showError("资源目录创建失败");
                return;
            default:
                showError("资源下载失败");
        }
    }

    /**
     * The loading layout stays visible. Only the text changes and the retry button appears.
     */
    public void showError(String text) {
        setTextById(R.id.egret_loading_text, text + "，请重试");
        retryButton.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInitResult(EgretGameInitResultEvent event) {
        // Only failure is handled here; on success, InitGameFinishEvent later hides the loading
        // layer.
        if (!event.success) {
            showError("游戏启动失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGameLoadFinished(InitGameFinishEvent event) {
        // This subscriber is sticky, so a finish posted before registration still arrives.
        // Removing the event keeps a later game screen from hiding its loading layer at once.
        EventBus.getDefault().removeStickyEvent(event);
        loadingLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsResponse(JsResponseEvent event) {
        // Forwards a reply to the game through the JS entry qfqPassiveSendToJS, passing namespace,
        // function name, an empty third argument and the response.
        EgretGameManager.getInstance().sendToJsWithArgs("qfqPassiveSendToJS", event.nameSpace, event.funName, "", event.response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyBackPress(KeyBackPressEvent event) {
        // This is the game's answer to the back press sent from onBackPressed; only canGoBack true
        // closes the screen.
        if (event.canGoBack) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAdvertView(ShowAdvertViewEvent event) {
        // Old ad views are cleared on every event, so a close event or a new ad replaces the
        // previous one.
        advertContainer.removeAllViews();
        if (event.closeAdvert) {
            advertContainer.setVisibility(View.GONE);
            return;
        }
        // posX, posY and margin set the container's left, top and right margins. The cast requires
        // FrameLayout layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) advertContainer.getLayoutParams();
        params.leftMargin = event.posX;
        params.topMargin = event.posY;
        params.rightMargin = event.margin;
        advertContainer.setLayoutParams(params);
        advertContainer.setVisibility(View.VISIBLE);
        // On close or ad error the container is hidden. showFeedAd itself removes the window view
        // from the container.
        QfqAdLoaderUtil.showFeedAd(this, advertContainer, new AdParams().setAdCode(event.adCode), msg -> advertContainer.setVisibility(View.GONE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSplashActivity(OpenSplashActivityEvent event) {
        // Shows the default splash for the cold-start post from onCreate and for any later post of
        // this event.
        QfqSplashManager.startDefaultSplash(this);
    }

    /**
     * 游戏运行时由游戏决定能否返回(它回复onKeyBackPress)
     */
    @Override
    public void onBackPressed() {
        // While the game runs, back is sent to the game as QFQ2019 / onKeyBackPress, and the
        // screen stays until a KeyBackPressEvent with canGoBack arrives. Before that, default back
        // handling applies.
        if (EgretGameManager.getInstance().isGameInitialized()) {
            EgretGameManager.getInstance().sendToJs("qfqPassiveSendToJS", "QFQ2019", "onKeyBackPress", null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EgretGameManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EgretGameManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the listener stops the shared DownloadManager, which outlives this screen, from
        // calling into a destroyed activity.
        downloadManager.setListener(null);
        EgretGameManager.getInstance().release();
    }
}
