/*
 * Keeps the given content config in a public static field for later readers; start only stores it.
 */
package vip.qqf.common;

import lib.event.model.ContentConfig;

/**
 * 登录后启动内容模块，保存其配置
 */
public class QfqBaseInitializer {

    public static ContentConfig config;

    public static void start(ContentConfig contentConfig) {
        config = contentConfig;
    }
}
