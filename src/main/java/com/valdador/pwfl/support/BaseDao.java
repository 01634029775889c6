/*
 * Contract for generic entity access: lookups by id, field or criteria, counting, and save,
 * update, merge and delete. The joins varargs name associations to fetch in the same query as the
 * entity.
 */
package com.valdador.pwfl.support;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Podstawowe operacje na encji. Implementacja ogólna: {@link BaseDaoImpl}.
 */
public interface BaseDao<E, ID extends Serializable> {

	E get(ID id, String... joins);

	List<E> getAll(String... joins);

	E getByField(String field, Object value, String... joins);

	E findOneByProperty(String property, Object value, String... joins);

	List<E> findByCriteria(DetachedCriteria dc);

	List<E> findByCriteria(DetachedCriteria dc, Integer start, Integer limit);

	E findOne(DetachedCriteria dc);

	long count(DetachedCriteria dc);

	ID save(E entity);

	void update(E entity);

	E merge(E entity);

	void delete(E entity);
}
