/*
 * Stand-in for the SensorsData SDK (not the real SDK): source of properties read at each event.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {

    JSONObject getDynamicSuperProperties();
}
