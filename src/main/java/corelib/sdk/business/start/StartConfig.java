package corelib.sdk.business.start;

/**
 * 启动配置
 */
public class StartConfig {
}
