package com.tortaren.sdk.tool.model;

import vip.egret.common.storage.QfqBaseDataModel;
import vip.egret.common.storage.QfqUserModel;

/**
 * binduser 接口的应答
 */
public class QfqUser extends QfqBaseDataModel<QfqUserModel> {
}
