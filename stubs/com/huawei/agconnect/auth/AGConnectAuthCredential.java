// Stand-in for Huawei AGConnect Auth (a sign-in service no registry serves).
package com.huawei.agconnect.auth;

/** A phone number and password to sign in or register with. */
public class AGConnectAuthCredential {
    private final String phone;
    private final String password;

    AGConnectAuthCredential(String countryCode, String phoneNumber, String password) {
        this.phone = "+" + countryCode + "-" + phoneNumber;
        this.password = password;
    }

    String getPhone() {
        return phone;
    }

    String getPassword() {
        return password;
    }
}
