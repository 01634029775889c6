package com.talrarex.util.reports.view;

import com.talrarex.struts.form.ReportVariableForm;

import java.util.HashMap;

/**
 * Widok danych, na którym opiera się raport: zapytanie SQL i jego zmienne (kolumny).
 */
public interface View {

    /** Zapytanie SQL widoku. */
    String toSQL();

    /** Liczba zmiennych widoku. */
    int size();

    /** Zapisuje widok pod nazwą; zwraca identyfikator (-1, gdy widoku nie zapisuje się). */
    long save(String viewName);

    /** Nazwy wyświetlane zmiennych (klucz - nazwa kolumny małymi literami). */
    HashMap<String, String> variableViewNames();

    /** Typ zmiennej: STRING, INTEGER, FLOAT albo DATE. */
    String type(String variable);

    /** Wypełnia formularz zmiennych raportu zmiennymi widoku. */
    void populate(ReportVariableForm[] vars);

    /**
     * Identifier of this view, of the same long type as the value returned by save, where -1 means
     * the view is not saved.
     */
    long id();
}
