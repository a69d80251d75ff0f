// Stand-in for Huawei AGConnect Auth (a sign-in service no registry serves).
package com.huawei.agconnect.auth;

public class AGCAuthException extends Exception {
    /** Wrong password, or no account for the number. */
    public static final int WRONG_PHONE_OR_PASSWORD = 203818032;
    public static final int ALREADY_REGISTERED = 203818048;

    private final int code;

    public AGCAuthException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
