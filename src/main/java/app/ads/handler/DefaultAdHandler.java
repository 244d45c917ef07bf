package app.ads.handler;

import app.ads.AdHandler;

/**
 * 默认广告处理器
 */
public class DefaultAdHandler implements AdHandler {
}
