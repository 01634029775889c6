/*
 * Holds one row of a report: a value and a display name for each column name, with the columns
 * kept in the order they were first added.
 */
package com.talrarex.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wiersz wyniku raportu: wartości kolumn w kolejności raportu.
 */
public class ReportResult {

    private final List<String> names = new ArrayList<String>();
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, String> viewNames = new LinkedHashMap<String, String>();

    /**
     * A repeated name overwrites its value and view name but keeps its first position. Adding a,
     * then b, then a again leaves names [a, b], with a holding the last value.
     */
    public void addVariable(String name, String value, String viewName) {
        if (!values.containsKey(name)) {
            names.add(name);
        }
        values.put(name, value);
        viewNames.put(name, viewName);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this row.
     */
    public List<String> getNames() {
        return names;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public String getViewName(String name) {
        return viewNames.get(name);
    }
}
