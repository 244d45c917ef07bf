/*
 * Implements TrackingHandler with no members of its own, so only the interface's default methods
 * apply.
 */
package corelib.sdk.business.impl;

import lib.event.callback.TrackingHandler;

public class DefaultEventBuilder implements TrackingHandler {
}
