/*
 * Carries one sorter, a start offset and a page size; the static create sets all three at once.
 */
package com.valdador.pwfl.search;

/**
 * Sortowanie i zakres strony; limit 0 lub null oznacza brak ograniczenia.
 */
public class Pagination {

	private Sorter sorter;
	private Integer start;
	/**
	 * Null start or limit is accepted; the class itself checks no range.
	 */
	private Integer limit;

	public static Pagination create(Sorter sorter, Integer start, Integer limit) {
		Pagination p = new Pagination();
		p.sorter = sorter;
		p.start = start;
		p.limit = limit;
		return p;
	}

	public Sorter getSorter() {
		return sorter;
	}

	public void setSorter(Sorter sorter) {
		this.sorter = sorter;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
