/*
 * Carries one data chooser call's output: the pagination fixed at construction, which
 * DataChooserEvaluator reads for offset and limit, plus the page of string records and the overall
 * count that the evaluator sets.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.search.Pagination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wynik data choosera: strona rekordów i liczba wszystkich rekordów
 */
public class DataChooserResult {

	private final Pagination pagination;
	/**
	 * Starts as an empty list, so getData is non-null before the evaluator runs.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Stays 0 until setTotal is called.
	 */
	private int total;

	public DataChooserResult(Pagination pagination) {
		this.pagination = pagination;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public List<Map<String, String>> getData() {
		return data;
	}

	public void setData(List<Map<String, String>> data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
