/*
 * Read-only holder for the SDK template part of the server config: WeChat app id, tab module
 * configs, lock-screen settings and master-control settings. It has only getters, so the values
 * must be filled from outside.
 */
package com.tortaren.sdk.tool.model;

import java.util.List;

import vip.qqf.common.dto.QfqModuleConfig;

/**
 * SDK 模板配置
 */
public class QfqTemplate {
    private String weChatAppID;
    private List<QfqModuleConfig> modules;
    private LockScreen lockScreen;
    private MasterControl masterControl;

    public String getWeChatAppID() {
        return weChatAppID;
    }

    public List<QfqModuleConfig> getModules() {
        return modules;
    }

    public LockScreen getLockScreen() {
        return lockScreen;
    }

    public MasterControl getMasterControl() {
        return masterControl;
    }

    public static class LockScreen {
        /**
         * When these are never set, onoff is false and ejectCount is 0.
         */
        private boolean onoff;
        private int ejectCount;

        public boolean getOnoff() {
            return onoff;
        }

        public int getEjectCount() {
            return ejectCount;
        }
    }

    public static class MasterControl {
        /**
         * A masterControl or lockScreen that is never set stays null, so callers must check it
         * before reading these fields.
         */
        private long installActiveMin;

        public long getInstallActiveMin() {
            return installActiveMin;
        }
    }
}
