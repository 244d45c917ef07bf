package sdk.base.core.event;

/**
 * Posted when the basic permissions (storage, phone state) have all been granted.
 */
public class PermissionGrantedEvent extends MessageEvent {

    /**
     * Only carries a message. The event type itself signals that the permissions were granted.
     */
    public PermissionGrantedEvent(String message) {
        super(message);
    }
}
