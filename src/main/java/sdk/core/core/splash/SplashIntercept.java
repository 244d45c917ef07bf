package sdk.core.core.splash;

/**
 * Intercepts the splash screen (QfqSplashConfig.intercept).
 */
public interface SplashIntercept {
}
