/*
 * Holds the page window for a table request and defaults to the first 25 rows (start 0, limit 25)
 * when nothing is set.
 */
package com.valdador.pwfl.form.util.object;

/**
 * Stronicowanie tabel ExtJS (parametry start, limit).
 */
public class PagingInfo {

	private int start = 0;
	private int limit = 25;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
