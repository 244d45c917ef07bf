/*
 * Implements ActionListener with no members of its own, so only the interface's default methods
 * apply.
 */
package corelib.sdk.business.impl;

import lib.event.callback.ActionListener;

public class DefaultActionListener implements ActionListener {
}
