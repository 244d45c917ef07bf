package vip.qqf.common.module;

import java.util.HashSet;
import java.util.Set;

import vip.qqf.common.dto.QfqModuleConfig;

/**
 * A module of the app (a tab page); its activities may be kept free of the warm start splash.
 */
public interface IQfqModule {

    // 不弹出闪屏页的页面
    Set<String> splashWhiteList = new HashSet<>();

    /**
     * The set above is an interface constant: one mutable set shared by every module.
     */
    QfqModuleConfig getConfig();
}
