package corelib.sdk.business.account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Holds whether the user is logged in and bound to WeChat; every bind result reaches the
 * registered callbacks on the main thread.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();
    /**
     * One callback per owner: adding again with the same owner replaces it, and calls run in
     * registration order.
     */
    private final Map<Object, Consumer<Boolean>> callbacks = new LinkedHashMap<>();
    private boolean loggedIn;
    private boolean bound;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * A WeChat login is a bind, so its result is also the bind result.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        setBound(loggedIn);
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
        // The flag is set at once on the calling thread; only the notification is posted to the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> notifyCallbacks(bound));
        } else {
            notifyCallbacks(bound);
        }
    }

    public synchronized void addCallback(Object owner, Consumer<Boolean> callback) {
        callbacks.put(owner, callback);
    }

    public synchronized void removeCallback(Object owner) {
        callbacks.remove(owner);
    }

    private void notifyCallbacks(boolean success) {
        ArrayList<Consumer<Boolean>> list;
        // Callbacks run on a copy taken under the lock, so they can add or remove callbacks
        // mid-loop without holding the lock.
        synchronized (this) {
            list = new ArrayList<>(callbacks.values());
        }
        for (Consumer<Boolean> callback : list) {
            callback.accept(success);
        }
    }
}
