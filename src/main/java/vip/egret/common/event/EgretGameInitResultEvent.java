/*
 * Wraps one public boolean, success, set at construction and still writable afterwards.
 */
package vip.egret.common.event;

public class EgretGameInitResultEvent {
    public boolean success;

    public EgretGameInitResultEvent(boolean success) {
        this.success = success;
    }
}
