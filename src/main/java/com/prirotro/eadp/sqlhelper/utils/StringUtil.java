package com.prirotro.eadp.sqlhelper.utils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;

public class StringUtil {

    /**
     * FastDateFormat is thread-safe, so these shared constants can be used from any thread without
     * copying.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

    public static final FastDateFormat TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Matches one backslash, a 'u' and exactly four hex digits; the Java literal needs four
     * backslashes to give the regex one literal backslash.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * 按格式返回当前时间
     */
    public static String currentTimeString(String pattern) {
        // getInstance caches formats by pattern, so repeated calls do not rebuild one; a malformed
        // pattern throws IllegalArgumentException.
        return FastDateFormat.getInstance(pattern).format(new Date());
    }

    /**
     * 将字符串中的\\uXXXX转为对应字符，其余内容不变
     */
    public static String unicodeToString(String str) {
        // A null str throws NullPointerException here.
        Matcher matcher = UNICODE.matcher(str);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a decoded '\' or '$' would otherwise be read as a
            // group reference by appendReplacement.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
