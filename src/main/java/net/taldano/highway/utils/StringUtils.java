package net.taldano.highway.utils;

public class StringUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** A password of at least 6 characters. */
    public static boolean validePassword(String password) {
        return password != null && password.length() >= 6;
    }
}
