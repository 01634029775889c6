/*
 * Finds a date marker in a default value and pairs the marker text with the already formatted date
 * it stands for, so a caller can replace one with the other.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Znacznik daty w wartości domyślnej: &lt;CURRENTDATE&gt; (data) albo &lt;CURRENTDATETIME&gt; (data i czas),
 * opcjonalnie z przesunięciem [+-]&lt;liczba&gt;&lt;h|d|w|m|y&gt;, np. &lt;CURRENTDATE+7d&gt;.
 */
public class DateMarker {

    private static final Pattern MARKER = Pattern.compile("<(CURRENTDATETIME|CURRENTDATE)([+-]\\d+[hdwmy])?>");

    private final String originalValue;
    private final String formatedValue;

    public DateMarker(String originalValue, String formatedValue) {
        this.originalValue = originalValue;
        this.formatedValue = formatedValue;
    }

    /** Pierwszy znacznik daty w wartości albo null. */
    public static DateMarker getDateMarkers(String value) {
        if (value == null) {
            return null;
        }
        // Only the first match is used. A marker with an unknown unit, such as <CURRENTDATE+7x>,
        // does not match at all.
        Matcher matcher = MARKER.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        // With no offset the current moment is used; an offset such as +7d is handed to
        // Tools.getDateForValue.
        Date date = matcher.group(2) != null ? Tools.getDateForValue(matcher.group(2)) : new Date();
        String format = "CURRENTDATETIME".equals(matcher.group(1)) ? DBManagement.CONST_DATEFORMAT : DBManagement.CONST_ONLYDATEFORMAT;
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. For
        // "Due <CURRENTDATE+7d>" the original value is "<CURRENTDATE+7d>", formatted with the
        // date-only pattern.
        return new DateMarker(matcher.group(), new SimpleDateFormat(format).format(date));
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public String getFormatedValue() {
        return formatedValue;
    }
}
