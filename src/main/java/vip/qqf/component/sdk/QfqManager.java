/*
 * Runs app start-up in the main process. init stores the SdkConfig, filling the app name, channel,
 * app id and md5 from resources and manifest meta-data, and builds one InitListener. startSdk then
 * passes an AdConfig and that listener to AdHelper.initAd. When the ad layer reports success,
 * analytics and the WeChat mini-program launcher are set up and a login runs, with either the
 * cached openid or none, and the outcome reaches every registered InitCallback through
 * notifyInitResult. The single shared instance keeps its progress in sdkInitResult, state,
 * retryCount and permissionRequested, which logout and requestPermissions reset before a new
 * attempt, and process start and stop are mirrored into a LiveData flag.
 */
package vip.qqf.component.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortaren.sdk.tool.model.QfqTemplate;
import com.tortaren.sdk.tool.model.QfqUserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.lib.core.UserServiceApi;
import adlib.sdk.core.api.AdConfig;
import adlib.sdk.core.api.AdHelper;
import adlib.sdk.core.api.InitListener;
import app.ads.stats.AdManager;
import app.ads.stats.SensorsHelper;
import adlib.sdk.core.api.util.SwitchManager;

import lib.event.EventBuilder;
import lib.event.model.ContentConfig;
import lib.util.ImageLoaderHelper;
import lib.util.JsonUtils;
import lib.util.PrefsUtils;
import api.ApiUrl;
import app.lib.network.request.ApiRequest;
import app.sdk.core.util.SystemUtils;
import corelib.sdk.business.account.AccountManager;
import corelib.sdk.business.config.InitCallback;
import corelib.sdk.business.config.SdkConfig;
import corelib.sdk.business.impl.DefaultActionListener;
import corelib.sdk.business.impl.DefaultBaseListener;
import corelib.sdk.business.impl.DefaultEventBuilder;
import corelib.sdk.business.impl.DefaultEventSender;
import corelib.sdk.business.start.StartConfig;
import corelib.sdk.business.template.TemplateManager;
import corelib.sdk.business.user.ShareManager;
import corelib.sdk.business.user.UserInfo;

import vip.qqf.common.QfqBaseInitializer;
import vip.qqf.component.R;
import vip.qqf.component.splash.QfqSplashManager;
import vip.egret.common.storage.QfqBaseDataModel;

public class QfqManager {

    public static final String TAG = "QfqManager";
    public static final QfqManager INSTANCE = new QfqManager();
    /**
     * Listeners waiting for the login outcome. They stay registered after a failure so a later
     * attempt reaches them again, and notifyInitResult clears them only after a success.
     */
    public final List<InitCallback> callbacks = new ArrayList<>();
    /**
     * True once requestPermissions has started init, or once the storage permissions were found
     * already granted. It stops a second AdHelper.startInit and is the flag passed to
     * AdHelper.initAd in startSdk.
     */
    public boolean permissionRequested;
    public SdkConfig config;
    /**
     * Three values: null while no outcome is known or after a reset, true after a successful
     * login, and false after a failed init or login.
     */
    public Boolean sdkInitResult = null;
    // 0 reset / init failed callback, 1 no cached openid, 3 init failed, 4 logging in
    public byte state = 0;
    /**
     * Counts automatic rebinds in bindWeChatInfo. While it is 0, a failed bind is retried once;
     * after that, errors are shown to the user. Only logout sets it back to 0.
     */
    public int retryCount = 0;

    /**
     * Created by init. Its callbacks run the post-init sequence, so startSdk and
     * requestPermissions both require it.
     */
    public InitListener initListener;
    public StartConfig startConfig;
    /**
     * Static, so all callers share it. It has no value until the first lifecycle event, then holds
     * true after the process starts and false after it stops.
     */
    public static final MutableLiveData<Boolean> foregroundState = new MutableLiveData<>();

    public static QfqManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加SDK初始化结果回调
     *
     * @param callback callback
     */
    public void addCallback(final InitCallback callback) {
        // A known result is delivered at once. After a success the callback is not stored, since
        // nothing further will be sent. After a failure it is also queued, so with sdkInitResult
        // false it gets false now and true later if a retry logs in.
        if (sdkInitResult != null) {
            callback.onResult(sdkInitResult);
            if (sdkInitResult) {
                return;
            }
        }
        // Membership is checked with equals, so registering the same callback twice still gives
        // one notification per result.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void logout(final Context context, final boolean closeAccount) {
        // An empty openid sends the next auto-login in checkOpenIdAndLogin down the failure
        // branch, which sets state 1.
        PrefsUtils.putString(context, "login_wx_openid", "");
        if (closeAccount) {
            PrefsUtils.putBoolean(context, "logout_close_account", true);
        }
        // Clearing the outcome lets addCallback queue listeners again and lets startSdk run a
        // fresh init.
        sdkInitResult = null;
        state = 0;
        retryCount = 0;
        QfqSplashManager.startDefaultSplash(context);
    }

    public boolean isInProgress() {
        return state == 1 || state == 2 || state == 3;
    }

    public final void notifyInitResult(final boolean success) {
        // The outcome is recorded before the loop, so callbacks that call isSdkInitSuccess already
        // see the new value.
        sdkInitResult = success;
        for (InitCallback callback : callbacks) {
            callback.onResult(success);
        }
        if (success) {
            callbacks.clear();
        }
    }

    public void fetchUserInfo(final Context context) {
        // Runs asynchronously. Only a non-null UserInfo replaces the shared one, and errors go to
        // the base Callback alone.
        ApiRequest.get(ApiUrl.getBaseUrl(), "v1/getuser").enqueue(new ApiRequest.Callback<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(UserInfo response) {
                super.onSuccess(response);
                if (response != null) {
                    ShareManager.getInstance().setUserInfo(response);
                }
            }
        });
    }

    public void requestPermissions(Context context) {
        // Runs only in the main process, and only while permissions are not yet marked as
        // requested.
        if (!SystemUtils.isMainProcess(context)) {
            return;
        }
        if (permissionRequested) {
            return;
        }
        // init must have run first, since it creates initListener; calling this earlier throws.
        if (initListener == null) {
            throw new IllegalArgumentException();
        }
        // With the switch on, the method returns before setting any flag, so a later call can
        // still start permission init.
        if (SwitchManager.getInstance().isSwitchOn()) {
            return;
        }
        // The field and the preference are both set before init starts, so a repeat call now, or
        // checkPermissionRequested after a restart, treats the request as done.
        permissionRequested = true;
        PrefsUtils.putBoolean(context, "hasRequestPermission", true);
        // Clears the outcome so addCallback queues listeners until the restarted init reports
        // through initListener.
        sdkInitResult = null;
        AdHelper.startInit(true, initListener);
    }

    public void bindWeChatInfo(final Context context) {
        // The stored profile is a JSON string. Binding is tried only while it is non-empty and has
        // not yet been bound successfully.
        final String wxInfoDetail = PrefsUtils.getStringOrNull(context, "login_wx_info_detail");
        if (!PrefsUtils.getBoolean(context, "login_wx_info_detail_bind_success", false) && !TextUtils.isEmpty(wxInfoDetail)) {
            JSONObject json = null;
            try {
                json = new JSONObject(wxInfoDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An unparsable profile marks the user logged out, and nothing is sent.
            if (json == null) {
                AccountManager.getInstance().setLoggedIn(false);
                return;
            }
            // Avatar and nickname are captured for the callbacks, which copy them into the shared
            // UserInfo once the server accepts or already holds the bind.
            final String avatar = json.optString("headimgurl");
            final String nickname = json.optString("nickname");
            ApiRequest.post(ApiUrl.getBaseUrl(), "share/bindwechat")
                    .addParam("wechatId", getWeChatAppId(context))
                    .addParam("openId", json.optString("openid"))
                    .addParam("unionId", json.optString("unionid"))
                    .addParam("nickname", json.optString("nickname"))
                    .addParam("sex", json.optInt("sex"))
                    .addParam("province", json.optString("province"))
                    .addParam("city", json.optString("city"))
                    .addParam("headImgUrl", json.optString("headimgurl"))
                    .addParam("country", json.optString("country"))
                    .addParam("language", json.optString("language"))
                    .enqueue(new ApiRequest.Callback<JSONObject>(JSONObject.class) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            PrefsUtils.putBoolean(context, "login_wx_info_detail_bind_success", true);
                            applyUserInfo(avatar, nickname);
                            fetchUserInfo(context);
                            AccountManager.getInstance().setLoggedIn(true);
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            // The server's already-bound reply counts as a success: the profile is
                            // applied, the user is logged in and the bound flag is stored, so no
                            // retry happens.
                            if ("该微信号已绑定，无需重复绑定".equals(message)) {
                                applyUserInfo(avatar, nickname);
                                AccountManager.getInstance().setLoggedIn(true);
                                PrefsUtils.putBoolean(context, "login_wx_info_detail_bind_success", true);
                            } else {
                                // While retryCount is 0, any other error re-runs the whole bind
                                // once. A later error shows the message as a short toast and logs
                                // the user out.
                                if (retryCount == 0) {
                                    retryCount++;
                                    bindWeChatInfo(context);
                                } else {
                                    ImageLoaderHelper.showTip(context, message, Toast.LENGTH_SHORT);
                                    AccountManager.getInstance().setLoggedIn(false);
                                }
                            }
                        }
                    });
        } else {
            // A profile bound before stays logged in; with no profile to bind the user is logged out.
            AccountManager.getInstance().setLoggedIn(PrefsUtils.getBoolean(context, "login_wx_info_detail_bind_success", false));
        }
    }

    public void setState(byte state) {
        this.state = state;
    }

    public static MutableLiveData<Boolean> getForegroundState() {
        return foregroundState;
    }

    public void onInitFailed() {
        // Sets state 3 and broadcasts failure. Queued callbacks remain for the next attempt.
        state = 3;
        notifyInitResult(false);
    }

    public static boolean hasStoragePermission(Context context) {
        // Before Android 6.0 permissions are granted at install time, so this is true. From 6.0
        // on, both read and write external storage must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static void initUmeng(final Context context, final SdkConfig sdkConfig) {
        // Runs only through initSdk, which the InitListener calls after the ad layer's init
        // succeeds, so analytics starts only after that point.
        UMConfigure.setLogEnabled(sdkConfig.isLogEnabled());
        UMConfigure.init(context, null, sdkConfig.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, sdkConfig.getPushSecret());
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void initWeChat(final Context context) {
        // Without a WeChat app id, from the config or the template, no launcher is installed.
        final UserServiceApi loginApi = AdHelper.getLoginApi();
        final String wxAppId = getInstance().getWeChatAppId(context);
        if (!TextUtils.isEmpty(wxAppId)) {
            // Each launch creates a new IWXAPI for the app id and asks WeChat to open the mini
            // program, with originId as the user name, params as the page path and type 0.
            loginApi.setMiniProgramLauncher((originId, params) -> {
                IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = originId;
                req.path = params;
                req.miniprogramType = 0;
                api.sendReq(req);
            });
        }
    }

    /* sdk 初始化 */
    public void init(final Application application, final SdkConfig sdkConfig) {
        // The event sender is installed in every process, before the main-process check.
        // Everything after that check runs only in the main process.
        EventBuilder.setSender(new DefaultEventSender());
        if (!SystemUtils.isMainProcess(application)) {
            return;
        }
        // Reached only in the main process, so a null config fails only there.
        if (sdkConfig == null) {
            throw new IllegalArgumentException();
        }
        EventBuilder.create("app_init_w").put("init_state_w", "主进程初始化").send();
        // Adds a new lifecycle observer each time init runs in the main process.
        observeAppLifecycle();

        this.config = sdkConfig;
        if (TextUtils.isEmpty(sdkConfig.getAppName())) {
            config.setAppName(application.getString(R.string.app_name));
        }
        // The channel always comes from getChannel and replaces any value in the passed config.
        // App id and md5 are replaced only when their manifest meta-data is non-empty.
        config.setChannel(getChannel(application));
        final String appId = SystemUtils.getMetaData(application, "QFQ_APP_ID");
        if (!TextUtils.isEmpty(appId)) {
            config.setAppId(appId);
        }
        final String appMd5 = SystemUtils.getMetaData(application, "QFQ_APP_MD5");
        if (!TextUtils.isEmpty(appMd5)) {
            config.setAppMd5(appMd5);
        }

        // One listener serves every init attempt started by startSdk or requestPermissions.
        initListener = new InitListener() {

            @Override
            public void onSuccess() {
                /* SDK 初始化成功 */
                initSdk(application, sdkConfig);
                // Auto-login tries the cached openid. Otherwise state 4 is set and login is
                // requested with a null openid.
                if (QfqManager.this.getConfig().isAutoLogin()) {
                    QfqManager.this.checkOpenIdAndLogin(application);
                } else {
                    QfqManager.this.state = 4;
                    QfqManager.this.requestLogin(application, null);
                }
                initWeChatAsync(application);
            }

            @Override
            public void onError(final String errorMsg) {
                /* SDK 初始化失败 */
                QfqManager.this.state = 0;
                // Init failure resets state to 0 and broadcasts false, and queued callbacks remain
                // for the next attempt.
                Log.e(TAG, "onQfqInitFailed:[errorMsg=" + errorMsg + "]");
                notifyInitResult(false);
            }

        };
        // Permission handling counts as done if it was recorded before or if storage access is
        // already granted.
        permissionRequested = checkPermissionRequested(application);
    }

    public static boolean checkPermissionRequested(final Context context) {
        // A stored true is kept for good. Otherwise the current grant is written back, so a
        // permission granted later in system settings also turns it true on the next check.
        if (PrefsUtils.getBoolean(context, "hasRequestPermission", false)) {
            return true;
        }
        final boolean storageGranted = hasStoragePermission(context);
        PrefsUtils.putBoolean(context, "hasRequestPermission", storageGranted);
        return storageGranted;
    }

    /* 渠道 */
    public static String getChannel(final Context context) {
        // Example: UMENG_CHANNEL "0" with a Hume channel "abc" gives "abc". "0" with an empty Hume
        // channel stays "0". Any other value, including null, is returned unchanged.
        final String umengChannel = getUmengChannel(context);
        if ("0".equals(umengChannel)) {
            final String humeChannel = HumeSDK.getChannel(context);
            if (!TextUtils.isEmpty(humeChannel)) {
                return humeChannel;
            }
        }
        return umengChannel;
    }

    public static String getUmengChannel(Context context) {
        String metaData = null;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle or no key this yields null; both the exception path and the
            // key lookup are handled here.
            metaData = Objects.toString(info.metaData.get("UMENG_CHANNEL"), null);
        } catch (final Exception e) {
        }
        return metaData;
    }

    public static String getTag() {
        return TAG;
    }

    public static void initWeChatAsync(Context context) {
        // Calls initWeChat directly, on the caller's thread.
        initWeChat(context);
    }

    public static void initSdk(Context context, SdkConfig config) {
        // Only Umeng is set up here, using the channel and push secret held in config.
        initUmeng(context, config);
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void startSdk(Application context) {
        if (!SystemUtils.isMainProcess(context)) {
            return;
        }

        // Skipped once login has succeeded. With no result yet, or after a failure, init starts
        // again.
        if (sdkInitResult == null || !sdkInitResult) {
            // Both config and initListener come from init, which must have run before this.
            if (config == null || initListener == null) {
                throw new IllegalArgumentException();
            }

            final AdConfig adConfig = new AdConfig.Builder()
                    .setAppId(config.getAppId())
                    .setAppName(config.getAppName())
                    .setChannel(config.getChannel())
                    .setVersion("3.0.1")
                    .setPackageName(context.getPackageName())
                    .setDebug(config.isDebug())
                    .setLogEnabled(config.isLogEnabled())
                    .build();

            // Clears a stored failure so callbacks registered during this attempt wait for its
            // outcome.
            sdkInitResult = null;

            // The boolean passed to initAd follows permissionRequested: false before permission
            // handling, true once it is recorded.
            if (!permissionRequested) {
                AdHelper.initAd(context, adConfig, false, initListener);
            } else {
                AdHelper.initAd(context, adConfig, true, initListener);
            }
        }
    }


    public StartConfig getStartConfig() {
        return startConfig;
    }

    public void checkOpenIdAndLogin(Context context) {
        // logout writes an empty string here, so after a logout this path reports failure with
        // state 1 instead of logging in.
        final String openid = PrefsUtils.getString(context, "login_wx_openid", "");
        if (TextUtils.isEmpty(openid)) {
            /* 获取缓存失败，登录失败 */
            state = 1;
            notifyInitResult(false);
        } else {
            state = 4;
            requestLogin(context, openid);
        }
    }

    public boolean isSdkInitSuccess() {
        return sdkInitResult != null && sdkInitResult;
    }

    public String getWeChatAppId(Context context) {
        // The config value wins. When it is empty, the template's id is taken and stored in the
        // config, so later calls skip the template. With no template loaded the empty config value
        // is returned, and config must already be set by init.
        String appId = config.getWeChatAppId();
        if (TextUtils.isEmpty(appId)) {
            QfqTemplate qfqTemplate = TemplateManager.getInstance().getTemplate();
            if (qfqTemplate != null) {
                appId = qfqTemplate.getWeChatAppID();
                config.setWeChatAppId(appId);
            }
        }
        return appId;
    }

    public final void requestLogin(final Context context, String openid) {
        // openid is null on the non-auto-login path. It is passed with an empty JSON object, and
        // the result arrives asynchronously.
        final JSONObject json = new JSONObject();
        AdHelper.getLoginApi().bindUserWithId(openid, json, new UserServiceApi.UserCallback() {
            @Override
            public void onSuccess(QfqUserInfo userInfo, String data) {
                // On success, the WeChat profile is bound only in auto-login mode. User info is
                // refreshed twice: asynchronously from the server, and at once from the login
                // response data when it parses.
                SensorsHelper.reportDeviceProfile(false);
                if (getConfig().isAutoLogin()) {
                    QfqManager.this.bindWeChatInfo(context);
                }
                QfqManager.this.fetchUserInfo(context);
                QfqBaseDataModel<UserInfo> baseDataModel = JsonUtils.fromJsonType(data, new TypeToken<QfqBaseDataModel<UserInfo>>() {
                }.getType());
                if (baseDataModel != null && baseDataModel.getModel() != null) {
                    ShareManager.getInstance().setUserInfo(baseDataModel.getModel());
                    ShareManager.getInstance().setBaseData(baseDataModel);
                }
                // Callbacks learn of the success, and are cleared, before the base initializer
                // starts.
                notifyInitResult(true);
                // ContentConfig carries config values and ad-layer values into QfqBaseInitializer
                // through its setters, along with the default action listener, event builder and
                // base listener.
                ContentConfig contentConfig = new ContentConfig();
                contentConfig.setVisible(getConfig().isLogEnabled());
                contentConfig.setLink(getConfig().getAppId());
                contentConfig.setImageUrl(getConfig().getAppName());
                contentConfig.setButtonText(getConfig().getChannel());
                contentConfig.setWidth(AdManager.getTurn());
                contentConfig.setType(AdManager.getAdTurn());
                contentConfig.setPriority(AdManager.getExAdTurn());
                contentConfig.setCancelable(SwitchManager.getInstance().isCancelable());
                contentConfig.setSubtitle(AdManager.getMemberId());
                contentConfig.setTitle(AdManager.getCsjPlatformId());
                contentConfig.setActionListener(new DefaultActionListener());
                contentConfig.setEventBuilder(new DefaultEventBuilder());
                contentConfig.setBaseListener(new DefaultBaseListener());
                QfqBaseInitializer.start(contentConfig);
            }

            @Override
            public void onError(String errMsg) {
                /* login failed */
                Log.e(TAG, "loginFailed:[errorMsg=" + errMsg + "]");
                // Login failure leaves state at the value the caller set and broadcasts false, so
                // the queued callbacks stay for a retry.
                notifyInitResult(false);
            }
        });
    }

    public byte getState() {
        return state;
    }

    public void bindShareCode(Context context) {
        UserInfo userInfo = ShareManager.getInstance().getUserInfo();
        // Runs only when sharing is enabled and the bound user has no share code yet. An empty
        // invite code from SystemUtils sends nothing.
        if (config.isShareEnabled() && userInfo != null && userInfo.bound && TextUtils.isEmpty(userInfo.shareCode)) {
            final String shareCode = SystemUtils.getInviteCode(context);
            if (!TextUtils.isEmpty(shareCode)) {
                ApiRequest.post(ApiUrl.getBaseUrl(), "v1/bindsharecode").addParam("shareCode", shareCode).enqueue(new ApiRequest.Callback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Storing the code on the shared user makes the condition above fail on
                        // later calls, so the bind is sent once.
                        ShareManager.getInstance().getUserInfo().shareCode = shareCode;
                    }
                });
            }
        }
    }

    public final void applyUserInfo(String avatar, String nickname) {
        // Sets loginType 1, avatar and nickname on the shared user. With no shared user yet,
        // nothing changes.
        if (ShareManager.getInstance().getUserInfo() != null) {
            ShareManager.getInstance().getUserInfo().loginType = 1;
            ShareManager.getInstance().getUserInfo().avatar = avatar;
            ShareManager.getInstance().getUserInfo().nickname = nickname;
        }
    }

    public final void observeAppLifecycle() {
        // ProcessLifecycleOwner reports start and stop for the app as a whole, not per activity,
        // and dispatches them on the main thread, where setValue must be called.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onBackground() {
                getForegroundState().setValue(false);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onForeground() {
                getForegroundState().setValue(true);
            }
        });
    }
}
