/*
 * Static checks for phone and email input, plus the current time formatted by a caller-given
 * pattern; a null input fails each check.
 */
package com.obrabex.libs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and date text.
 */
public class StringUtil {

    // A mainland mobile number: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isLegalPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isLegalEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static String currentDateToString(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
