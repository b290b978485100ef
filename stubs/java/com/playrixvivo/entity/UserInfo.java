// Stand-in for the channel SDK's UserInfo (com.playrixvivo): the signed-in account; a local guest has no platform account.
package com.playrixvivo.entity;

public class UserInfo {
    private final String uid;
    private final String userName;
    private final String token;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getRealName() {
        return null;
    }

    public String getPlatformUsername() {
        return null;
    }

    public String getPlatformUid() {
        return null;
    }

    public String getPlatformStatus() {
        return null;
    }

    public String getIsQGPay() {
        return null;
    }

    public String getExtra() {
        return null;
    }

    public String getPlatformPassword() {
        return null;
    }

    public String getStopCreateTime() {
        return null;
    }
}
