/*
 * Adds, shows and hides fragments by tag through the support FragmentManager of a FragmentActivity
 * context. Any other context, including null, makes each method do nothing. Each change is
 * committed with commitNowAllowingStateLoss, so it has taken effect by the time the method
 * returns, and it still runs after the activity has saved its state. Shown fragments are capped at
 * RESUMED and hidden ones at STARTED. Hiding therefore pauses a fragment without stopping it, and
 * showing resumes it.
 */
package lib.util;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

public class FragmentHelper {

    public static FragmentManager getFragmentManager(Context context) {
        return context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null;
    }

    public static Fragment findFragment(FragmentManager manager, String tag) {
        return null != manager ? manager.findFragmentByTag(tag) : null;
    }

    public static void addFragment(Context context, int containerViewId, Fragment fragment, String tag) {
        // A zero container id is rejected here, while addFragmentHidden passes any id to the
        // transaction.
        if (null != fragment && 0 != containerViewId) {
            FragmentManager manager = getFragmentManager(context);
            if (null == manager) {
                return;
            }
            // An already added fragment is left as it is, so calling twice never adds it twice.
            if (fragment.isAdded()) {
                return;
            }
            manager.beginTransaction().add(containerViewId, fragment, tag)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Adds and hides in one transaction, so the fragment starts hidden and paused until
     * showFragment is called with the same tag.
     */
    public static void addFragmentHidden(Context context, int containerViewId, Fragment fragment, String tag) {
        if (null == fragment) {
            return;
        }
        FragmentManager manager = getFragmentManager(context);
        if (null == manager) {
            return;
        }
        if (fragment.isAdded()) {
            return;
        }
        manager.beginTransaction().add(containerViewId, fragment, tag)
                .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                .hide(fragment)
                .commitNowAllowingStateLoss();
    }

    public static void showFragment(Context context, String tag) {
        FragmentManager manager = getFragmentManager(context);
        if (null == manager) {
            return;
        }
        Fragment fragment = findFragment(manager, tag);
        // Only a fragment found by tag and not currently visible is changed; an unknown tag gives
        // null and nothing happens.
        if (null != fragment && !fragment.isVisible()) {
            manager.beginTransaction().show(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    .commitNowAllowingStateLoss();
        }
    }

    public static void hideFragment(Context context, String tag) {
        FragmentManager manager = getFragmentManager(context);
        if (null == manager) {
            return;
        }
        Fragment fragment = findFragment(manager, tag);
        // Needs the fragment added and not already hidden, so repeated calls do nothing.
        if (null != fragment && fragment.isAdded() && !fragment.isHidden()) {
            manager.beginTransaction().hide(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    .commitNowAllowingStateLoss();
        }
    }

}
