/*
 * Holds the current user. Coin balance and id can be read and written, while newMember and
 * registTime have setters only.
 */
package com.tortaren.sdk.tool.model;

import java.util.Date;

/**
 * 当前用户
 */
public class QfqUserInfo {
    private int coin;
    private String id;
    private boolean newMember;
    private Date registTime;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewMember(boolean newMember) {
        this.newMember = newMember;
    }

    public void setRegistTime(Date registTime) {
        this.registTime = registTime;
    }
}
