package com.valdador.pwfl.support;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Usługa dla encji, która nie ma własnej klasy usługi.
 */
public interface CustomService<E, ID extends Serializable> {

	E get(ID id, String... joins);

	E getByField(String field, Object value, String... joins);

	List<E> findByCriteria(DetachedCriteria dc);

	ID save(E entity);

	void update(E entity);

	void delete(E entity);
}
