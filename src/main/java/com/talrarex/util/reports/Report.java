package com.talrarex.util.reports;

import com.talrarex.util.reports.sqlquery.validator.PostgreSQLValidator;
import com.talrarex.util.reports.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Raport: wybrane zmienne (kolumny) widoku, z sortowaniem wg kolumny.
 */
public class Report {

    private final View view;
    private final List<String> names;

    /**
     * @param view widok danych
     * @param names nazwy kolumn raportu (null - wszystkie zmienne widoku)
     */
    public Report(View view, List<String> names) {
        this.view = view;
        this.names = names != null ? new ArrayList<String>(names) : new ArrayList<String>(view.variableViewNames().keySet());
    }

    public View getView() {
        return view;
    }

    public List<String> names() {
        return names;
    }

    public String variableViewName(String name) {
        String viewName = view.variableViewNames().get(name.toLowerCase());
        return viewName != null ? viewName : name;
    }

    /** Zapytanie raportu; iSortOrderType 1 - malejąco, 2 - rosnąco, 0 - bez sortowania. */
    public String query(int iSortOrderType, String sSortColumnName) {
        StringBuilder sql = new StringBuilder("select * from (").append(viewSQL()).append(") report");
        if (iSortOrderType != 0 && sSortColumnName != null && sSortColumnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            sql.append(" order by ").append(sSortColumnName).append(iSortOrderType == 1 ? " desc" : " asc");
        }
        return sql.toString();
    }

    /** Zapytanie o liczbę wierszy (kolumna count). */
    public String countQuery() {
        return "select count(*) as count from (" + viewSQL() + ") report";
    }

    /** Zapytanie widoku sprawdzone walidatorem bazy (zakazane słowa). */
    private String viewSQL() {
        String sql = view.toSQL();
        new PostgreSQLValidator().validate(sql);
        return sql;
    }
}
