// Stand-in for Huawei AGConnect Auth (a sign-in service no registry serves).
package com.huawei.agconnect.auth;

public class PhoneAuthProvider {
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber, String password) {
        return new AGConnectAuthCredential(countryCode, phoneNumber, password);
    }
}
