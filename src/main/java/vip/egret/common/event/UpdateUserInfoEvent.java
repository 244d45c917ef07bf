/*
 * Wraps a QfqBaseDataModel of QfqUserModel behind a getter and a setter; the constructor and the
 * setter store the reference as given, and neither checks for null.
 */
package vip.egret.common.event;

import vip.egret.common.storage.QfqBaseDataModel;
import vip.egret.common.storage.QfqUserModel;

public class UpdateUserInfoEvent {
    private QfqBaseDataModel<QfqUserModel> userInfo;

    public UpdateUserInfoEvent(QfqBaseDataModel<QfqUserModel> userInfo) {
        this.userInfo = userInfo;
    }

    public QfqBaseDataModel<QfqUserModel> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(QfqBaseDataModel<QfqUserModel> userInfo) {
        this.userInfo = userInfo;
    }
}
