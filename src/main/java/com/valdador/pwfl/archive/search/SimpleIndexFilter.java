/*
 * Builds one SQL condition on a class index table aliased idx. The index id is turned into a
 * column name, which is passed with the value and the operator to SimpleSQLFilter.buildCondition.
 * Negative ids select system columns instead of an index column.
 */
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;

/**
 * Warunek na jednym indeksie (id indeksu) albo na kolumnie systemowej tabeli pm_idx000&lt;klasa&gt;.
 */
public class SimpleIndexFilter implements IndexFilter {

	/**
	 * The ids -1 to -4 stand for the document id, file id, expiration date and expired columns of
	 * the table.
	 */
	public static final Long DOCUMENTID_COLUMN = Long.valueOf(-1);
	public static final Long FILEID_COLUMN = Long.valueOf(-2);
	public static final Long EXPIRATION_DATE_COLUMN = Long.valueOf(-3);
	public static final Long EXPIRED_COLUMN = Long.valueOf(-4);

	private Long indexId;
	private Object value;
	private FilterOperator operator;

	public SimpleIndexFilter(Long indexId, Object value) {
		// Without an operator, the condition is an equality.
		this(indexId, value, FilterOperator.EQ);
	}

	public SimpleIndexFilter(Long indexId, Object value, FilterOperator operator) {
		this.indexId = indexId;
		this.value = value;
		this.operator = operator;
	}

	public static String getColumnName(Long indexId) {
		if (DOCUMENTID_COLUMN.equals(indexId)) {
			return "idx.id";
		} else if (FILEID_COLUMN.equals(indexId)) {
			return "idx.fileid";
		} else if (EXPIRATION_DATE_COLUMN.equals(indexId)) {
			return "idx.expiretion_date";
		} else if (EXPIRED_COLUMN.equals(indexId)) {
			return "idx.expired";
		}
		// Any other id becomes an index column, so id 7 gives idx.idx0007.
		return "idx.idx000" + indexId;
	}

	public String getSQL() {
		return SimpleSQLFilter.buildCondition(getColumnName(indexId), value, operator);
	}

	public Long getIndexId() {
		return indexId;
	}

	public Object getValue() {
		return value;
	}

	public FilterOperator getOperator() {
		return operator;
	}
}
