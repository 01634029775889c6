/*
 * Adds write operations to the finder base: each method runs in a Spring transaction and hands the
 * entity unchanged to the dao field inherited from BaseFinderImpl, returning whatever the DAO
 * returns.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.support.BaseDao;

import java.io.Serializable;

import org.springframework.transaction.annotation.Transactional;

/**
 * Wspólna część usług, które poza wyszukiwaniem zapisują i usuwają encje.
 */
public abstract class EditableServiceImpl<E, ID extends Serializable, DAO extends BaseDao<E, ID>>
		extends BaseFinderImpl<E, ID, DAO> {

	@Transactional
	public ID save(E entity) {
		return dao.save(entity);
	}

	@Transactional
	public void update(E entity) {
		dao.update(entity);
	}

	@Transactional
	public E merge(E entity) {
		return dao.merge(entity);
	}

	@Transactional
	public void delete(E entity) {
		dao.delete(entity);
	}
}
