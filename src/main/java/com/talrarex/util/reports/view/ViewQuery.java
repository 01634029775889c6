/*
 * Holds a view's SQL and the report types of its result columns. The constructor runs
 * PostgreSQLValidator on the SQL before asking DBManagement for column names and database types.
 * It then maps each type to a report type with the same validator. Types set through setNamesTypes
 * take precedence in type().
 */
package com.talrarex.util.reports.view;

import com.talrarex.database.DBManagement;
import com.talrarex.util.reports.sqlquery.validator.PostgreSQLValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Zapytanie widoku: zmienne i ich typy odczytane z metadanych zapytania, typy można nadpisać (setNamesTypes).
 */
public class ViewQuery {

    private final String sql;
    private final Map<String, String> columnTypes = new LinkedHashMap<String, String>();
    private Map<String, String> namesTypes = new HashMap<String, String>();

    public ViewQuery(String sql) {
        this.sql = sql;
        PostgreSQLValidator validator = new PostgreSQLValidator();
        // A banned word throws IllegalArgumentException here, before the database is queried.
        validator.validate(sql);
        Map<String, String> columns = new DBManagement().variableNamesAndTypes(sql);
        // Null metadata leaves the variable set empty instead of failing.
        if (columns != null) {
            for (Map.Entry<String, String> column : columns.entrySet()) {
                columnTypes.put(column.getKey(), validator.type(column.getValue()));
            }
        }
    }

    public String toSQL() {
        return sql;
    }

    /** Nazwy kolumn zapytania (małymi literami). */
    public Set<String> variableSet() {
        return columnTypes.keySet();
    }

    /** Typ zmiennej: nadany przez setNamesTypes albo wynikający z typu kolumny. */
    public String type(String variable) {
        String type = namesTypes.get(variable);
        return type != null ? type : columnTypes.get(variable);
    }

    public void setNamesTypes(HashMap<String, String> namesTypes) {
        // Stores the given map itself; null resets to no overrides, so type() falls back to the
        // column types.
        this.namesTypes = namesTypes != null ? namesTypes : new HashMap<String, String>();
    }
}
