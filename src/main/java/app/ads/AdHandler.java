package app.ads;

/**
 * 广告处理器
 */
public interface AdHandler {
}
