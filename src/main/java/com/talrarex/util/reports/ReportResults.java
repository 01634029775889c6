/*
 * Pairs one page of report results with the total row count across all pages. Both values are
 * fixed in the constructor, and the list is kept as passed.
 */
package com.talrarex.util.reports;

import com.talrarex.util.ReportResult;

import java.util.List;

/**
 * Strona wyników raportu i łączna liczba wierszy.
 */
public class ReportResults {

    private final List<ReportResult> results;
    private final int records;

    public ReportResults(List<ReportResult> results, int records) {
        this.results = results;
        this.records = records;
    }

    public List<ReportResult> getResults() {
        return results;
    }

    public int getRecords() {
        return records;
    }
}
