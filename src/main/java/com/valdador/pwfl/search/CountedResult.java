/*
 * Pairs one page of items with the total number of matching records.
 */
package com.valdador.pwfl.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Strona wyników wraz z całkowitą liczbą rekordów.
 */
public class CountedResult<T> {

	private long total;
	/**
	 * Starts as an empty list, so a default-constructed result never returns null data; the
	 * two-argument constructor stores whatever list it is given.
	 */
	private List<T> data = new ArrayList<T>();

	public CountedResult() {
	}

	public CountedResult(long total, List<T> data) {
		this.total = total;
		this.data = data;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
