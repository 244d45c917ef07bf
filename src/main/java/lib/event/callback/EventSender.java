/*
 * Receives an event name and its parameter object when EventBuilder.send runs.
 */
package lib.event.callback;

import org.json.JSONObject;

public interface EventSender {

    void send(String eventName, JSONObject params);

}
