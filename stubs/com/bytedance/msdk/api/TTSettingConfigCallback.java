/*
 * Stand-in for the mediation SDK's config callback (not the real SDK).
 */
package com.bytedance.msdk.api;

public interface TTSettingConfigCallback {
    void configLoad();
}
