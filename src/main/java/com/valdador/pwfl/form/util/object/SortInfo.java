/*
 * Holds a table's sort column, which is null when unset, and the direction, which is ascending
 * until set.
 */
package com.valdador.pwfl.form.util.object;

/**
 * Sortowanie tabel ExtJS (parametry sort, dir).
 */
public class SortInfo {

	private String sort;
	private String dir = "ASC";

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}
}
