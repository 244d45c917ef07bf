/*
 * Stand-in for the SensorsData analytics SDK (not the real SDK): sends nothing, keeps what it is
 * sent (events with the super and dynamic properties merged in, the profile) so a run can read it.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The distinct id is a fresh random UUID on each process start, startWithConfigOptions ignores its
 * context, trackFragmentAppViewScreen only sets a flag, and events get no preset properties,
 * whereas the SDK keeps a stored id, tracks fragment screens and adds preset properties.
 */
public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public final List<JSONObject> events = new ArrayList<>();
    public final JSONObject profile = new JSONObject();
    public final JSONObject superProperties = new JSONObject();
    public SensorsDataDynamicSuperProperties dynamicSuperProperties;
    public SAConfigOptions options;
    public boolean fragmentViewScreenTracked;
    private final String distinctId = UUID.randomUUID().toString();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.options = options;
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * Each kept event is {"event": name, "properties": {...}}: super, then dynamic, then own.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        copy(superProperties, merged);
        if (dynamicSuperProperties != null) {
            copy(dynamicSuperProperties.getDynamicSuperProperties(), merged);
        }
        copy(properties, merged);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", merged);
        } catch (JSONException ignore) {
        }
        events.add(event);
    }

    public void trackAppInstall(JSONObject properties) {
        track("$AppInstall", properties);
    }

    public synchronized void profileSetOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!profile.has(key)) {
                try {
                    profile.put(key, properties.opt(key));
                } catch (JSONException ignore) {
                }
            }
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    public void trackFragmentAppViewScreen() {
        fragmentViewScreenTracked = true;
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException ignore) {
            }
        }
    }
}
