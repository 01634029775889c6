/*
 * Filters a field against a list of allowed values. The field name is stored in the inherited
 * field and the list is kept as given.
 */
package com.talrarex.servlet.packages.filter;

import java.util.List;

/**
 * Filtr pola z listą dopuszczalnych wartości.
 */
public class ListFilter extends Filter {

    private final List<String> values;

    public ListFilter(String field, List<String> values) {
        this.field = field;
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
