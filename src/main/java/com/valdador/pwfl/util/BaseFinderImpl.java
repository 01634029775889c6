/*
 * Base for finders: each query method runs in a Spring transaction and delegates to the DAO.
 * getCountedResult counts the matches, adds the optional sort, fetches the requested slice and
 * returns the total and the rows together as a CountedResult.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.BaseDao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.core.GenericTypeResolver;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wspólna część wyszukiwarek: zapytania o encję typu {@link #type} przez {@link #dao}.
 */
public abstract class BaseFinderImpl<E, ID extends Serializable, DAO extends BaseDao<E, ID>> {

	/**
	 * Never assigned here, so a subclass must set it before any query.
	 */
	protected DAO dao;

	protected Class<? extends E> type;

	@SuppressWarnings("unchecked")
	public BaseFinderImpl() {
		// Resolved from the subclass's first type argument; stays null when the subclass does not
		// fix it.
		Class<?>[] args = GenericTypeResolver.resolveTypeArguments(getClass(), BaseFinderImpl.class);
		if (args != null) {
			type = (Class<? extends E>) args[0];
		}
	}

	@Transactional
	public E get(ID id, String... joins) {
		return dao.get(id, joins);
	}

	@Transactional
	public List<E> getAll(String... joins) {
		return dao.getAll(joins);
	}

	@Transactional
	public List<E> findByCriteria(DetachedCriteria dc) {
		return dao.findByCriteria(dc);
	}

	@Transactional
	public List<E> findByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
		return dao.findByCriteria(dc, start, limit);
	}

	@Transactional
	public E findOne(DetachedCriteria dc) {
		return dao.findOne(dc);
	}

	@Transactional
	public long count(DetachedCriteria dc) {
		return dao.count(dc);
	}

	@Transactional
	public CountedResult<E> getCountedResult(DetachedCriteria dc, Pagination pagination) {
		if (pagination == null) {
			// Without pagination no sort is added, and start and limit are passed as null.
			return getCountedResult(dc, null, null, null);
		}
		return getCountedResult(dc, pagination.getSorter(), pagination.getStart(), pagination.getLimit());
	}

	@Transactional
	public CountedResult<E> getCountedResult(DetachedCriteria dc, Sorter sorter, Integer start, Integer limit) {
		// Counted before the order is added, so the count query carries no ordering.
		long total = dao.count(dc);
		if (sorter != null && sorter.getProperty() != null) {
			// The order is added to dc itself, so calling this twice with the same criteria adds
			// it twice.
			dc.addOrder(sorter.getDirection() == SortDirection.DESC ? Order.desc(sorter.getProperty())
					: Order.asc(sorter.getProperty()));
		}
		return new CountedResult<E>(total, dao.findByCriteria(dc, start, limit));
	}
}
