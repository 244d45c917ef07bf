/*
 * Stand-in for the Egret native runtime (org.egret.egretnativeandroid.EgretNativeAndroid): the engine is
 * not rebuilt. It accepts the config, "initializes" with a URL when the preload path holds that game,
 * keeps the interfaces the game side registered (a run or test calls them as the game's JS would), and
 * records and shows in a plain view what native sent with callExternalInterface.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class EgretNativeConfig {
        public boolean showFPS;
        public String preloadPath;
    }

    public EgretNativeConfig config = new EgretNativeConfig();
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    /** Each call of callExternalInterface as {name, content}. */
    public final List<String[]> sent = new ArrayList<>();
    public String url;
    public boolean paused;
    public boolean exited;

    private final FrameLayout rootLayout;
    private final TextView textView;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(Color.rgb(32, 48, 80));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        rootLayout.addView(textView);
    }

    /**
     * Always true in this stub; the Egret runtime checks the device's OpenGL ES support.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    /** True when the game of this URL lies under config.preloadPath, as the resource download stores it. */
    public boolean initialize(String url) {
        if (config.preloadPath == null || url == null) {
            return false;
        }
        File game = new File(config.preloadPath, url.replaceFirst("://", "/").replace(":", "#0A"));
        if (!game.isFile()) {
            return false;
        }
        this.url = url;
        textView.setText("Egret 游戏: " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String content) {
        sent.add(new String[]{name, content});
        textView.append("\n" + name + ": " + new String(Base64.decode(content, Base64.DEFAULT)));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
        externalInterfaces.clear();
    }
}
