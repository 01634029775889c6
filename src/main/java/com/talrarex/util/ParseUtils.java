package com.talrarex.util;

import com.talrarex.database.DBManagement;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Zamiana wartości tekstowych (z formularzy, akcji, atrybutów) na wartości zmiennych procesu.
 */
public class ParseUtils {

    private static Logger log = Logger.getLogger(ParseUtils.class);

    private ParseUtils() {
    }

    /** Typ podstawowy zmiennej XPDL (STRING, INTEGER, FLOAT, DATETIME, BOOLEAN ...) albo null. */
    public static String getBasicType(DataField dataField) {
        try {
            return dataField.getDataType().getDataTypes().getBasicType().getType();
        } catch (Exception e) {
            return null;
        }
    }

    /** Wartość sValue w typie obecnej wartości zmiennej (String, gdy typu nie da się ustalić). */
    public static Object SetObjectValue(Object current, String sValue) {
        if (current == null) {
            return sValue;
        }
        return convert(sValue, current.getClass().getSimpleName());
    }

    /** Wartość sValue w typie zmiennej dataField (lub obecnej wartości, gdy definicja nie podaje typu). */
    public static Object SetObjectValue(Object current, String sValue, DataField dataField) {
        String type = dataField != null ? getBasicType(dataField) : null;
        if (type == null) {
            return SetObjectValue(current, sValue);
        }
        return convert(sValue, type);
    }

    private static Object convert(String sValue, String type) {
        if (sValue == null) {
            return null;
        }
        String value = sValue.trim();
        try {
            if (type.equalsIgnoreCase("Long") || type.equalsIgnoreCase("INTEGER") || type.equalsIgnoreCase("Integer")) {
                return StringUtils.isEmpty(value) ? null : Long.valueOf(value);
            } else if (type.equalsIgnoreCase("Double") || type.equalsIgnoreCase("FLOAT") || type.equalsIgnoreCase("Float")) {
                return StringUtils.isEmpty(value) ? null : Double.valueOf(value.replace(',', '.').replace(" ", ""));
            } else if (type.equalsIgnoreCase("BigDecimal")) {
                return StringUtils.isEmpty(value) ? null : new BigDecimal(value.replace(',', '.').replace(" ", ""));
            } else if (type.equalsIgnoreCase("Boolean")) {
                return Boolean.valueOf(value);
            } else if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("DATETIME") || type.equalsIgnoreCase("Timestamp")) {
                return StringUtils.isEmpty(value) ? null : parseDate(value);
            }
        } catch (NumberFormatException e) {
            log.warn("Nie mozna zamienic wartosci [" + sValue + "] na typ " + type);
            return null;
        }
        return sValue;
    }

    /** Data w formacie yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm albo yyyy-MM-dd (null, gdy nie pasuje). */
    public static Date parseDate(String value) {
        for (String format : new String[] {DBManagement.CONST_DATEFORMAT, "yyyy-MM-dd HH:mm", DBManagement.CONST_ONLYDATEFORMAT}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                sdf.setLenient(false);
                return sdf.parse(value);
            } catch (ParseException e) {
                // następny format
            }
        }
        log.warn("Nie rozpoznano daty: " + value);
        return null;
    }
}
