/*
 * Sends app_permission events with the permission name and a state: one value when the permission
 * is requested, and a granted or denied value once the user answers.
 */
package sdk.core.core.util;

import lib.event.EventBuilder;

/**
 * Reports permission requests and their results as analytics events.
 */
public class PermissionReporter {

    public static void reportRequest(String permissionName) {
        EventBuilder.create("app_permission")
                .put("permission_name", permissionName)
                .put("permission_state", "申请")
                .send();
    }

    public static void reportResult(String permissionName, boolean granted) {
        EventBuilder.create("app_permission")
                .put("permission_name", permissionName)
                .put("permission_state", granted ? "同意" : "拒绝")
                .send();
    }
}
