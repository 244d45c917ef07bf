package vip.egret.common.event;

/**
 * Carries whether a back press may navigate back.
 */
public class KeyBackPressEvent {

    public boolean canGoback;

    public KeyBackPressEvent(boolean canGoback) {
        this.canGoback = canGoback;
    }
}
