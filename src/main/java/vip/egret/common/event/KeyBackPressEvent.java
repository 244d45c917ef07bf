/*
 * Carries one public canGoBack flag, set at construction and still writable afterwards.
 */
package vip.egret.common.event;

public class KeyBackPressEvent {

    public boolean canGoBack;

    public KeyBackPressEvent(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }
}
