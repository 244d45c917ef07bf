/*
 * Registers one set of ActivityLifecycleCallbacks on the Application, so each activity start and
 * stop in the process reaches AppLifecycleOwner. AppLifecycleOwner counts started activities to
 * turn them into app-wide start and stop events. The other callbacks do nothing.
 */
package base.sdk.splash.api.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Hands every activity start and stop of the app on to AppLifecycleOwner.
 */
public class LifecycleDispatcher {

    /**
     * Call once: each call adds another set of callbacks, and every start and stop would then be
     * counted again.
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The owner is looked up on each event, so the new instance that
                // AppLifecycleOwner.init creates still receives events.
                AppLifecycleOwner.get().activityStarted();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                AppLifecycleOwner.get().activityStopped();
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }
}
