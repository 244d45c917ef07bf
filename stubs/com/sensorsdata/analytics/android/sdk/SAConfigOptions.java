/*
 * Stand-in for the SensorsData SDK's start options (not the real SDK).
 */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
}
