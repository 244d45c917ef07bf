/*
 * Carries the activity, and optionally a fragment, that PermissionHelper uses to check and request
 * permissions; the constructor sets only the activity, so fragment stays null unless assigned
 * directly.
 */
package app.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class PermissionRequest {

    public Activity activity;
    public Fragment fragment;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest wrap(Activity activity) {
        return new PermissionRequest(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
