package com.talrarex.util.reports.sqlquery.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sprawdzanie zapytań raportów dla danej bazy: zakazane słowa (zapytanie może tylko czytać) i odwzorowanie
 * typów kolumn bazy na typy zmiennych raportu (INTEGER, FLOAT, DATE; pozostałe STRING).
 */
public abstract class _Validator {

    public static final String DEFAULT_TYPE = "STRING";

    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_\\-]*");

    protected HashMap<String, String> types;
    protected ArrayList<String> banned;

    /**
     * Odrzuca zapytanie zawierające zakazane słowo (poza literałami tekstowymi): raport może tylko czytać.
     *
     * @throws IllegalArgumentException z pierwszym zakazanym słowem zapytania
     */
    public void validate(String sql) {
        Matcher matcher = WORD.matcher(sql.replaceAll("'[^']*'", "''"));
        while (matcher.find()) {
            if (banned.contains(matcher.group().toUpperCase())) {
                throw new IllegalArgumentException("Zapytanie raportu zawiera niedozwolone słowo: " + matcher.group());
            }
        }
    }

    /** Typ zmiennej raportu dla nazwy typu kolumny bazy. */
    public String type(String columnTypeName) {
        if (columnTypeName == null) {
            return DEFAULT_TYPE;
        }
        String type = types.get(columnTypeName.toLowerCase());
        return type != null ? type : DEFAULT_TYPE;
    }
}
