/*
 * Static helpers for per-class index columns named "idx000" followed by the index id. They map
 * IndexType to Hibernate types, build where and assignment fragments with named parameters "val"
 * plus the id, and bind values to those parameters. The fragment builders and setIdxParams should
 * get the same map so that every :valN placeholder is bound.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.util.exception.ServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class DocumentIndexQueryUtils {

	/**
	 * SimpleDateFormat keeps mutable parse state and this instance is shared by all callers, so
	 * parsing is synchronized on it in setIdxParams.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Only DOUBLE, LONG and DATE get their own type; every other value, including LIST and null,
	 * maps to STRING.
	 */
	public static Type getIndexType(IndexType type) {
		if (type == IndexType.DOUBLE) {
			return StandardBasicTypes.DOUBLE;
		} else if (type == IndexType.LONG) {
			return StandardBasicTypes.LONG;
		} else if (type == IndexType.DATE) {
			return StandardBasicTypes.DATE;
		} else {
			return StandardBasicTypes.STRING;
		}
	}

	public static String buildIdxWhereQuery(Map<Long, Object> indexes) {
		return buildIdxWhereQuery(indexes, " and ");
	}

	/**
	 * Non-null values become named-parameter equalities and nulls become "is null" tests, with the
	 * trailing operator cut off; e.g. {3=5, 4=null} with " and " gives "idx0003 =:val3 and idx0004
	 * is null ", and an empty map gives "".
	 */
	public static String buildIdxWhereQuery(Map<Long, Object> indexes, String operator) {
		Set<Long> nullIdx = new HashSet<>();
		Map<Long, Object> valueIdx = new HashMap<>();
		for (Long idx : indexes.keySet()) {
			Object value = indexes.get(idx);
			if (value != null) {
				valueIdx.put(idx, value);
			} else {
				nullIdx.add(idx);
			}
		}
		StringBuilder where = new StringBuilder();
		for (Long id : valueIdx.keySet()) {
			where.append("idx000").append(id).append(" =:val").append(id).append(operator);
		}
		for (Long id : nullIdx) {
			where.append("idx000").append(id).append(" is null ").append(operator);
		}
		if (where.length() > 0) {
			return where.substring(0, where.length() - operator.length());
		} else {
			return "";
		}
	}

	/**
	 * Unlike the where builder, null values also get a :valN placeholder, so a column can be set
	 * to null; e.g. {3=x, 5=y} with ", " gives "idx0003 =:val3, idx0005 =:val5".
	 */
	public static String buildIdxUpdateQuery(Map<Long, Object> indexes, String operator) {
		StringBuilder where = new StringBuilder();
		for (Long id : indexes.keySet()) {
			where.append("idx000").append(id).append(" =:val").append(id).append(operator);
		}
		if (where.length() > 0) {
			return where.substring(0, where.length() - operator.length());
		} else {
			return "";
		}
	}

	public static Map<Long, IndexType> getIndexTypeMap(Set<DocumentClassIndex> indexes) {
		Map<Long, IndexType> indexTypes = new HashMap<>();
		for (DocumentClassIndex dci : indexes) {
			indexTypes.put(dci.getId(), dci.getType());
		}
		return indexTypes;
	}

	/**
	 * A null value binds a typed null, and an id missing from indexTypes falls through to the
	 * string branch.
	 */
	public static void setIdxParams(SQLQuery sql, Map<Long, Object> idx, Map<Long, IndexType> indexTypes) {
		for (Long id : idx.keySet()) {
			IndexType type = indexTypes.get(id);
			Object val = idx.get(id);
			if (val == null) {
				sql.setParameter("val" + id, null, DocumentIndexQueryUtils.getIndexType(type));
			} else {
				if (type == IndexType.LONG) {
					sql.setParameter("val" + id, val);
				} else if (type == IndexType.DOUBLE) {
					// A DOUBLE value must already be a Double, or the cast throws
					// ClassCastException.
					Double d = (Double) val;
					sql.setDouble("val" + id, d);
				} else if (type == IndexType.DATE) {
					Date date = null;
					if (val instanceof Date) {
						date = (Date) val;
					} else {
						// A non-Date value is parsed as yyyy-MM-dd; an empty string leaves date
						// null, and an unparsable string throws ServiceException.
						String sDate = val.toString();
						if (!StringUtils.isEmpty(sDate)) {
							try {
								synchronized (sdf) {
									date = sdf.parse(sDate);
								}
							} catch (ParseException e) {
								throw new ServiceException(
										"Warość indeksu o id " + id + " ma nieprawidłową wartość: " + val);
							}
						}
					}
					sql.setDate("val" + id, date);
				} else if (type == IndexType.LIST) {
					sql.setParameter("val" + id, val);
				} else {
					sql.setString("val" + id, val.toString());
				}
			}
		}
	}

}
