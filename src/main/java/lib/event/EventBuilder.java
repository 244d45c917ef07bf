/*
 * Collects a named event with optional key-value parameters and hands it to one globally set
 * EventSender. Callers chain create, put and send. If setSender was never called, send drops the
 * event silently.
 */
package lib.event;

import org.json.JSONException;
import org.json.JSONObject;

import lib.event.callback.EventSender;

public class EventBuilder {

    public final String eventName;
    /**
     * Stays null until the first put, so an event without parameters reaches the sender with null
     * params.
     */
    public JSONObject params;
    public static EventSender sender;

    public EventBuilder(String eventName) {
        this.eventName = eventName;
    }

    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    public static void setSender(EventSender sender) {
        EventBuilder.sender = sender;
    }

    public void send() {
        if (null != sender) {
            sender.send(eventName, params);
        }
    }

    public EventBuilder put(String key, Object value) {
       if (null == params) {
           params = new JSONObject();
       }
       try {
           params.put(key, value);
       } catch (JSONException e) {
           // ignore
       }
       return this;
    }

}
