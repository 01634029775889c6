/*
 * Data-access contract for Substitution entities with Long ids, all inherited from BaseDao.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.support.BaseDao;

public interface SubstitutionDao extends BaseDao<Substitution, Long> {
}
