package com.alranix.trunk.util;

/**
 * Field checks of the registration screen.
 */
public class Validator {

    /** 11 digits starting with 1, as mainland mobile numbers are. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The 6-digit code sent by SMS. */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /** 6 or more characters, letters and digits mixed (密码为6位以上英文数字混合). */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }
}
