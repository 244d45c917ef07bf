/*
 * Runs a click action at once, then ignores repeats for the same key until a delay passes on the
 * main thread. runThrottled records the key in a shared map, runs the action and posts the key's
 * removal. setThrottledClickListener uses the clicked view as the key, with an 800 ms window.
 */
package lib.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 按钮未返回前，无法再次触发点击事件
 */
public class ClickThrottle {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Map<Object, Runnable> pendingRunnables = new HashMap<>();

    public static void runThrottled(Object lock, Runnable runnable, long delayMillis) {
        if (null == lock || null == runnable) return;

        if (pendingRunnables.containsKey(lock)) {
            return; // 如果已经有方法在执行中，直接返回
        }
        // The key is stored before the action runs, so a nested call from inside the action is
        // dropped too. With 800 ms, clicks at 0, 500 and 900 ms run, drop and run.
        pendingRunnables.put(lock, runnable);

        // 立刻执行方法
        runnable.run();
        // 指定时间间隔后执行
        mainHandler.postDelayed(() -> pendingRunnables.remove(lock), delayMillis);
    }

    public static void setThrottledClickListener(View view, Runnable runnable) {
        if (null == view || null == runnable) {
            return;
        }
        view.setOnClickListener(v -> {
            runThrottled(v, runnable, 800);
        });
    }

}
