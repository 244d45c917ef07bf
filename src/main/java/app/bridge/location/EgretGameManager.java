/*
 * Holds one shared manager for the Egret native player and relays messages between Java and the
 * game's JavaScript. init creates the player and the NativeBridge and wires the incoming channels.
 * startGame then initializes the player, posts the result on EventBus and, on success, puts the
 * player's view into the given layout. Outgoing calls from sendToJs and sendToJsWithArgs are
 * wrapped by buildJsonMessage, Base64-encoded, and dropped silently unless the player exists and
 * gameInitialized is true. release clears the bridge and discards the player, so init must run
 * again before the next startGame.
 */
package app.bridge.location;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.task.DownloadManager;

import vip.egret.common.EgretConfigure;
import vip.egret.common.activity.JsEvent;
import vip.egret.common.event.EgretGameInitResultEvent;

public class EgretGameManager {

    /**
     * Created when the class loads; getInstance returns this field.
     */
    public static EgretGameManager instance = new EgretGameManager();
    public EgretNativeAndroid nativePlayer;
    /**
     * Set only from the result of initialize in startGame and cleared by release; both send
     * methods check it, so nothing reaches JavaScript before the game has started.
     */
    public boolean gameInitialized = false;
    public NativeBridge nativeBridge;

    public static EgretGameManager getInstance() {
        return instance;
    }

    public void onPause() {
        if (nativePlayer != null) {
            nativePlayer.pause();
        }
    }

    /**
     * Sends at most one argument: a null or empty args gives an envelope with no arg1 key,
     * otherwise args becomes arg1. funId is always empty here, unlike in sendToJsWithArgs.
     */
    public void sendToJs(String method, String namespace, String func, String args) {
        String[] params;
        if (TextUtils.isEmpty(args)) {
            params = null;
        } else {
            params = new String[]{args};
        }
        // 定义JSON格式
        String content = buildJsonMessage(namespace, func, "", params);
        // Default Base64 flags insert line breaks; NativeBridge.callback decodes incoming messages
        // with the same flags.
        content = new String(Base64.encode(content.getBytes(), Base64.DEFAULT));
            /*
             * 调用Egret的接口.
             */
        try {
            // Calls made before startGame succeeds or after release are discarded, not queued.
            if (nativePlayer != null && gameInitialized) {
                nativePlayer.callExternalInterface(method, content);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The container is made visible before the GL ES check, so it shows even when the check fails
     * or init never ran and nothing is loaded.
     */
    public void startGame(FrameLayout frameLayout) {
        frameLayout.setVisibility(View.VISIBLE);
        // 如果GLES版本满足则初始化游戏
        if (nativePlayer != null && nativePlayer.checkGlEsVersion()) {

            //游戏初始化一些配置
            EgretNativeAndroid.EgretNativeConfig config = nativePlayer.config;
            // 调试模式, 可以调出FPS调试界面
            config.showFPS = false;

            // Points the player's preload path at DownloadManager's root path.
            config.preloadPath = DownloadManager.getInstance().getRootPath();

            // The outcome is posted whether or not it succeeded, so subscribers also learn about
            // failures.
            gameInitialized = nativePlayer.initialize(EgretConfigure.getInstance().getHomeUrl());
            EventBus.getDefault().post(new EgretGameInitResultEvent(gameInitialized));
            if (gameInitialized) {
                // The container is emptied first so the player's root view is its only child.
                frameLayout.removeAllViews();
                frameLayout.addView(nativePlayer.getRootFrameLayout());
                sendToJs("qfqPassiveSendToJS", "QFQ2019", "onShow", null);
                // DownloadManager is released only after a successful start; on failure it is left
                // as is.
                DownloadManager.getInstance().release();
            }
        }
    }

    /**
     * Must run before startGame, which does nothing while nativePlayer is null. JsEvent is
     * registered under QFQ2019 so NativeBridge can reach it by reflection, the three @-prefixed
     * channels go to JsCallback handlers, and qfqSendToNative messages are routed into the bridge.
     */
    public void init(Activity activity) {
        nativePlayer = new EgretNativeAndroid(activity);
        nativeBridge = new NativeBridge(activity);

        nativeBridge.registerObject("QFQ2019", new JsEvent(activity));
        nativePlayer.setExternalInterface("@onState", new JsCallback("onState"));
        nativePlayer.setExternalInterface("@onError", new JsCallback("onError"));
        nativePlayer.setExternalInterface("@onJSError", new JsCallback("onJSError"));
        nativePlayer.setExternalInterface("qfqSendToNative", nativeBridge);
    }

    /**
     * Builds the flat envelope NativeBridge parses: nameSpace, funName, funId, then arg1, arg2 and
     * so on in array order. Null or empty entries become empty strings but keep their slot, so
     * {"a", null} gives arg1 "a" and arg2 "". A null or empty array adds no arg keys.
     */
    public final String buildJsonMessage(String ns, String method, String id, String[] params) {
        JSONObject json = new JSONObject();
        try {
            json.put("nameSpace", ns);
            json.put("funName", method);
            json.put("funId", id);
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    String param = (TextUtils.isEmpty(params[i])) ? "" : params[i];
                    json.put("arg" + (i + 1), param);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void onResume() {
        if (nativePlayer != null) {
            nativePlayer.resume();
            // Every resume announces onShow again; the send is dropped if the game is not
            // initialized.
            sendToJs("qfqPassiveSendToJS", "QFQ2019", "onShow", null);
        }
    }

    /**
     * The flag is cleared first so sends during teardown are dropped. Exceptions from exitGame are
     * swallowed so the player reference is still dropped afterwards; the bridge object is kept but
     * emptied.
     */
    public void release() {
        gameInitialized = false;
        if (nativePlayer != null) {
            if (nativeBridge != null) {
                nativeBridge.clear();
            }
            try {
                nativePlayer.exitGame();
            } catch (Exception e) {
                // ignore
            }
            nativePlayer = null;
        }
    }

    public boolean isGameInitialized() {
        return gameInitialized;
    }

    /**
     * Reply variant: echoes the funId it was given and passes every vararg as arg1 to argN.
     */
    public void sendToJsWithArgs(String method, String namespace, String func, String id, String... args) {
        String content = buildJsonMessage(namespace, func, id, args);
        content = new String(Base64.encode(content.getBytes(), Base64.DEFAULT));
            /*
             * 调用Egret的接口.
             */
        try {
            if (nativePlayer != null && gameInitialized) {
                nativePlayer.callExternalInterface(method, content);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
