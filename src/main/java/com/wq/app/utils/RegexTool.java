package com.wq.app.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexTool {
    /**
     * Anchored: 1, a digit 3 to 9, then nine digits, nothing else.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland-China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String tel) {
        return tel != null && MOBILE.matcher(tel).matches();
    }
}
