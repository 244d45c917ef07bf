package base.sdk.splash.api;

/**
 * Decides whether a splash ad code may be shown.
 */
public interface SplashStrategy {

    boolean isSupported(String code);
}
