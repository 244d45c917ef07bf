package sdk.core.core.splash;

/**
 * Result of a splash ad: onFinish gets 0 skipped, 1 timed out, 2 failed, 3 not supported, 4 load timeout.
 */
public interface SplashListener {

    void onFinish(int result);

    /**
     * Receives the code of the ad that was shown.
     */
    void onAdShow(String code);
}
