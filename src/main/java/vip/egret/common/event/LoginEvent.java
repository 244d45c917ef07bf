package vip.egret.common.event;

/**
 * Carries no fields, so only the type itself tells it apart.
 */
public class LoginEvent {
}
