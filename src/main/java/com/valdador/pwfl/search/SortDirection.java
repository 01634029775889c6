/*
 * Ascending or descending order for a Sorter, which defaults to ASC.
 */
package com.valdador.pwfl.search;

public enum SortDirection {
	ASC, DESC
}
