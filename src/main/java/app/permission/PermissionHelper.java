/*
 * Checks and requests the storage, phone-state and location runtime permissions, plus optional
 * extras, for an activity or fragment wrapped in a PermissionRequest. checkAndRequest or
 * checkAndRequestAll issues the request with code 123 and returns WAIT; the caller then passes the
 * system's result to getPermissionResult, which maps storage and phone-state denials to a status,
 * using shouldShowRationale to tell a plain denial from one that can only be undone in settings.
 * Below Android M the checks report granted without asking.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.sdk.core.util.SystemUtils;

/**
 * Holds only static methods; all state lives in the PermissionRequest passed in and in the
 * system's permission records.
 */
public class PermissionHelper {
    /**
     * Reads the result of a request made with code 123; any other request code yields WAIT. A null
     * permissions array leaves both flags true and yields GRANTED.
     */
    public static PermissionStatus getPermissionResult(@NonNull PermissionRequest request, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            boolean hasPhoneStatePermission = true;
            boolean hasStoragePermission = true;
            if (permissions != null) {
                int length = permissions.length;
                for (int p = 0; p < length; p++) {
                    // The loop runs over permissions, so grantResults must be at least as long or
                    // this throws ArrayIndexOutOfBoundsException.
                    int result = grantResults[p];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // TextUtils.equals tolerates a null entry, which then matches none of the
                        // three types.
                        if (TextUtils.equals(PermissionType.STORAGE.stringValue(), permissions[p])) {
                            hasStoragePermission = false;
                        } else if (TextUtils.equals(PermissionType.PHONE_STATE.stringValue(), permissions[p])) {
                            hasPhoneStatePermission = false;
                        } else if (TextUtils.equals(PermissionType.LOCATION.stringValue(), permissions[p])) {
                            // a denied location permission does not change the result
                        }
                    }
                }
            }
            // For example, storage denied and phone state granted skips this and the next branch
            // and reaches the storage-only branch.
            if (hasPhoneStatePermission && hasStoragePermission) {
                return PermissionStatus.GRANTED;
            }
            if (!hasPhoneStatePermission && hasStoragePermission) {
                //phone state permission denied
                if (shouldShowRationale(request, PermissionType.PHONE_STATE.stringValue())) {
                    return PermissionStatus.ONLY_PHONE_STATE_DENIED;
                } else {
                    return PermissionStatus.DENIED_TO_SETTING;
                }
            }
            if (!hasStoragePermission && hasPhoneStatePermission) {
                //storage permission denied
                if (shouldShowRationale(request, PermissionType.STORAGE.stringValue())) {
                    return PermissionStatus.ONLY_STORAGE_DENIED;
                } else {
                    return PermissionStatus.DENIED_TO_SETTING;
                }
            }
            // When both are denied, either one still eligible for a rationale gives DENIED; only
            // when neither is does it return DENIED_TO_SETTING.
            if (!hasStoragePermission && !hasPhoneStatePermission) {
                if (shouldShowRationale(request, PermissionType.PHONE_STATE.stringValue()) || shouldShowRationale(request, PermissionType.STORAGE.stringValue())) {
                    return PermissionStatus.DENIED;
                } else {
                    return PermissionStatus.DENIED_TO_SETTING;
                }
            }
        }
        return PermissionStatus.WAIT;
    }

    /**
     * Asks the fragment when one is set, otherwise the activity, matching where
     * requestPermissions sent the request.
     */
    public static boolean shouldShowRationale(@NonNull PermissionRequest request, String permission) {
        if (request.getFragment() != null) {
            return request.getFragment().shouldShowRequestPermissionRationale(permission);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(request.getActivity(), permission);
        }
    }

    public static boolean hasPermission(Context context, String permissionStr) {
        // Below Android M, install-time grants are assumed, so this returns true even for a null
        // context; from M on, a null context returns false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (null != context && context.checkSelfPermission(permissionStr) == PackageManager.PERMISSION_GRANTED)
                );
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, PermissionType.STORAGE.stringValue());
    }

    public static PermissionStatus checkAndRequest(@NonNull PermissionRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionStatus.GRANTED;
        }

        // On devices SystemUtils.isSpecialDevice flags, phone state counts as granted and is never
        // requested.
        boolean hasPhoneStatePermission = SystemUtils.isSpecialDevice() || ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.PHONE_STATE.stringValue()) == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.STORAGE.stringValue()) == PackageManager.PERMISSION_GRANTED;
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.LOCATION.stringValue()) == PackageManager.PERMISSION_GRANTED;

        // Location is part of the all-granted test here, although getPermissionResult ignores a
        // location denial.
        boolean hasAllPermission = hasStoragePermission && hasPhoneStatePermission && hasLocationPermission;
        if (!hasAllPermission) {
            //no all of needs permission
            ArrayList<String> permissionList = new ArrayList<>();
            if (!hasStoragePermission) {
                permissionList.add(PermissionType.STORAGE.stringValue());
            }
            if (!hasPhoneStatePermission) {
                permissionList.add(PermissionType.PHONE_STATE.stringValue());
            }
            if (!hasLocationPermission) {
                permissionList.add(PermissionType.LOCATION.stringValue());
            }
            // The request returns at once; the answer arrives later in the activity's or
            // fragment's result callback with code 123.
            requestPermissions(request, permissionList.toArray(new String[permissionList.size()]));
        }
        // WAIT means a request is now in flight, not that anything was denied.
        return hasAllPermission ? PermissionStatus.GRANTED : PermissionStatus.WAIT;
    }

    public static void requestPermissions(@NonNull PermissionRequest request, @NonNull String[] permissionsArray) {
        // The fragment takes precedence so that its own onRequestPermissionsResult receives the
        // result.
        if (request.getFragment() != null) {
            request.getFragment().requestPermissions(permissionsArray, 123);
        } else {
            ActivityCompat.requestPermissions(
                    request.getActivity(),
                    permissionsArray,
                    123);
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        if (SystemUtils.isSpecialDevice()) {
            return true;
        }
        return hasPermission(context, PermissionType.PHONE_STATE.stringValue());
    }

    public static boolean hasAllBasicPermissions(Context context) {
        // Location is not part of this test.
        return hasPhoneStatePermission(context) && hasStoragePermission(context);
    }

    /**
     * permissions example :
     * String[] permissions = new String[]{
     * Manifest.permission.WRITE_CALENDAR,
     * Manifest.permission.WRITE_SETTINGS,
     * };
     */
    public static PermissionStatus checkAndRequestAll(@NonNull PermissionRequest request, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionStatus.GRANTED;
        }

        boolean hasPhoneStatePermission = SystemUtils.isSpecialDevice() || ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.PHONE_STATE.stringValue()) == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.STORAGE.stringValue()) == PackageManager.PERMISSION_GRANTED;
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(request.getActivity(),
                PermissionType.LOCATION.stringValue()) == PackageManager.PERMISSION_GRANTED;
        // Unlike checkAndRequest, the list is always built and the returned status follows only
        // whether it ends up empty.
        ArrayList<String> permissionList = new ArrayList<>();
        if (!hasStoragePermission) {
            permissionList.add(PermissionType.STORAGE.stringValue());
        }
        if (!hasPhoneStatePermission) {
            permissionList.add(PermissionType.PHONE_STATE.stringValue());
        }
        if (!hasLocationPermission){
            permissionList.add(PermissionType.LOCATION.stringValue());
        }
        if (null != permissions) {
            //other permission exclude storage state and location
            for (String item : permissions) {

                // Checked against the activity even when the request targets a fragment.
                if (ContextCompat.checkSelfPermission(request.getActivity(), item) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(item);
                }

            }
        }
        //no all of needs permission
        if (!permissionList.isEmpty()) {
            requestPermissions(request, permissionList.toArray(new String[permissionList.size()]));
        }
        // GRANTED only when every basic and extra permission is already held.
        return permissionList.isEmpty() ? PermissionStatus.GRANTED : PermissionStatus.WAIT;
    }

    /**
     * Maps each basic permission to its Android manifest permission name, the string compared
     * against in getPermissionResult.
     */
    public enum PermissionType {
        STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
        PHONE_STATE("android.permission.READ_PHONE_STATE"),
        LOCATION("android.permission.ACCESS_FINE_LOCATION");

        private String stringValue;

        PermissionType(String value) {
            stringValue = value;
        }

        public String stringValue() {
            return stringValue;
        }
    }

    /**
     * Only GRANTED, DENIED, WAIT, ONLY_PHONE_STATE_DENIED, ONLY_STORAGE_DENIED and
     * DENIED_TO_SETTING are returned by this helper.
     */
    public enum PermissionStatus {
        GRANTED("已授权"),
        DENIED("未授权"),
        WAIT("等待授权"),
        NOT_NEED("无需授权"),
        ONLY_PHONE_STATE_DENIED("没有获取手机状态权限"),
        ONLY_STORAGE_DENIED("没有读写SD卡权限"),
        ONLY_LOCATION_DENIED("没有位置信息权限"),
        DENIED_TO_SETTING("禁止授权提示");

        /**
         * Each constant carries a human-readable label, returned by stringValue.
         */
        private String stringValue;

        PermissionStatus(String value) {
            stringValue = value;
        }

        public String stringValue() {
            return stringValue;
        }
    }

}
