/*
 * User record with an id, a new-member flag and a time string, exposed only through getters.
 */
package vip.egret.common.storage;

/**
 * 用户信息
 */
public class QfqUserModel {
    private String id;
    private boolean newMember;
    private String time;

    public String getId() {
        return id;
    }

    public boolean isNewMember() {
        return newMember;
    }

    public String getTime() {
        return time;
    }
}
