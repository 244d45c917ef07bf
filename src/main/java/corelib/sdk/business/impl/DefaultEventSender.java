/*
 * Passes each event name and its JSON parameters unchanged to SensorsHelper.track.
 */
package corelib.sdk.business.impl;

import org.json.JSONObject;

import app.ads.stats.SensorsHelper;
import lib.event.callback.EventSender;

/**
 * 事件发往神策统计
 */
public class DefaultEventSender implements EventSender {

    @Override
    public void send(String eventName, JSONObject params) {
        SensorsHelper.track(eventName, params);
    }
}
