/*
 * Singleton holding the user info and base data that other code sets. Both are null until set, and
 * each setter stores the reference it is given. The config is not kept here; it is fetched from
 * QfqManager on every call.
 */
package corelib.sdk.business.user;

import corelib.sdk.business.config.SdkConfig;
import vip.egret.common.storage.QfqBaseDataModel;
import vip.qqf.component.sdk.QfqManager;

/**
 * Holds the current user's data for sharing and the pages.
 */
public class ShareManager {

    private static final ShareManager INSTANCE = new ShareManager();
    private UserInfo userInfo;
    private QfqBaseDataModel baseData;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public SdkConfig getConfig() {
        return QfqManager.getInstance().getConfig();
    }

    public QfqBaseDataModel getBaseData() {
        return baseData;
    }

    public void setBaseData(QfqBaseDataModel baseData) {
        this.baseData = baseData;
    }
}
