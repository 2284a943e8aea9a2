package com.melvonor.melvonor.utils;

import android.util.Base64;

import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");

    private StringUtils() {
    }

    /**
     * Whether the text is Base64 data (e.g. an inline image), not a name or URL.
     */
    public static boolean isBase64(String text) {
        if (text == null || text.isEmpty() || !BASE64.matcher(text).matches()) {
            return false;
        }
        try {
            Base64.decode(text, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
