// Stand-in for Huawei AGConnect Auth (a sign-in service no registry serves).
package com.huawei.agconnect.auth;

/** A phone account: getPhone answers "+86-" and the number; no display name is set. */
public class AGConnectUser {
    private final String uid;
    private final String phone;

    AGConnectUser(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplayName() {
        return null;
    }
}
