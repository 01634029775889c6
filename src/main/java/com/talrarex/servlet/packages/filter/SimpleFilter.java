package com.talrarex.servlet.packages.filter;

/**
 * Filtr pola z jedną wartością (porównanie "zawiera", bez rozróżniania wielkości liter).
 */
public class SimpleFilter extends Filter {

    private final String value;

    public SimpleFilter(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
