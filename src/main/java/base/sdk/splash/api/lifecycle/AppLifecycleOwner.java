package base.sdk.splash.api.lifecycle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Lifecycle of the whole app: started while any of its activities is started, stopped when the
 * last one stops (the app went to the background). LifecycleDispatcher feeds it.
 */
public class AppLifecycleOwner implements LifecycleOwner {

    /**
     * Not final, because init replaces it. Read get() each time rather than keeping the instance.
     */
    private static AppLifecycleOwner instance = new AppLifecycleOwner();

    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * Count of started activities. ON_START fires on the step from 0 to 1, ON_STOP on the step
     * from 1 to 0.
     */
    private int startedCount;

    public static AppLifecycleOwner get() {
        return instance;
    }

    /**
     * Called once per process, before the application is created; it starts a new app lifecycle.
     */
    public static void init(Context context) {
        // A fresh owner resets the count and has none of the old owner's observers.
        instance = new AppLifecycleOwner();
        // Starts in CREATED, so observers added now stay inactive until the first activity starts.
        instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Called from activity callbacks on the main thread, which LifecycleRegistry requires. The
     * count has no locking.
     */
    final void activityStarted() {
        startedCount++;
        if (startedCount == 1) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    final void activityStopped() {
        // A stop without a counted start is ignored, so the count never goes negative.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
