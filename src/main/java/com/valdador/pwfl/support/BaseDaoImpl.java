/*
 * Implements the generic entity access on Hibernate. Reads go through criteria for the entity
 * class and are run by the injected QueryExecutor, while writes go straight to its current
 * session. Each association named in joins is fetched by join. The entity class comes from the
 * subclass's type argument or from the constructor and must be known before any query.
 */
package com.valdador.pwfl.support;

import com.valdador.pwfl.util.QueryExecutor;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;

/**
 * Ogólna implementacja {@link BaseDao} na Hibernate. Klasa encji to pierwszy parametr typu podklasy albo klasa
 * podana w konstruktorze (gdy E jest interfejsem).
 */
public class BaseDaoImpl<E, ID extends Serializable> implements BaseDao<E, ID> {

	protected Class<? extends E> type;

	@Autowired
	protected QueryExecutor queryExecutor;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl() {
		// Resolved only when a subclass fixes the type arguments, e.g. OrderDao extends
		// BaseDaoImpl<Order, Long>; otherwise args is null and type stays null.
		Class<?>[] args = GenericTypeResolver.resolveTypeArguments(getClass(), BaseDaoImpl.class);
		if (args != null) {
			type = (Class<? extends E>) args[0];
		}
	}

	public BaseDaoImpl(Class<? extends E> type) {
		this.type = type;
	}

	protected Session getSession() {
		return queryExecutor.getSession();
	}

	protected DetachedCriteria criteria(String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		if (joins != null) {
			for (String join : joins) {
				dc.setFetchMode(join, FetchMode.JOIN);
			}
		}
		return dc;
	}

	@Override
	public E get(ID id, String... joins) {
		if (id == null) {
			return null;
		}
		// Without joins the session's get is used; with joins the id becomes a criteria
		// restriction so that the fetch modes apply.
		if (joins == null || joins.length == 0) {
			return type.cast(getSession().get(type, id));
		}
		return findOne(criteria(joins).add(Restrictions.idEq(id)));
	}

	@Override
	public List<E> getAll(String... joins) {
		// Fetch joins of collections repeat the root row once per child, and the transformer
		// collapses these repeats into distinct entities.
		return findByCriteria(criteria(joins).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY));
	}

	@Override
	public E getByField(String field, Object value, String... joins) {
		return findOneByProperty(field, value, joins);
	}

	@Override
	public E findOneByProperty(String property, Object value, String... joins) {
		DetachedCriteria dc = criteria(joins);
		// Restrictions.eq with null would produce "= null", which matches nothing, so a null value
		// is mapped to "is null".
		dc.add(value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value));
		return findOne(dc);
	}

	@Override
	public List<E> findByCriteria(DetachedCriteria dc) {
		return queryExecutor.findByCriteria(dc);
	}

	@Override
	public List<E> findByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
		return queryExecutor.findByCriteria(dc, start, limit);
	}

	@Override
	public E findOne(DetachedCriteria dc) {
		// Fetches at most one row; with several matches and no order in dc, which one comes back
		// is left to the database.
		List<E> list = queryExecutor.findByCriteria(dc, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public long count(DetachedCriteria dc) {
		return queryExecutor.count(dc);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ID save(E entity) {
		return (ID) getSession().save(entity);
	}

	@Override
	public void update(E entity) {
		getSession().update(entity);
	}

	@Override
	@SuppressWarnings("unchecked")
	public E merge(E entity) {
		return (E) getSession().merge(entity);
	}

	@Override
	public void delete(E entity) {
		getSession().delete(entity);
	}
}
