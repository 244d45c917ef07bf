package sdk.base.core.event;

/**
 * Event posted on the event bus; the message says what happened.
 */
public class MessageEvent {

    /**
     * Final and set once in the constructor. Subscribers read the field directly.
     */
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
