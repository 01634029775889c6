/*
 * Data-access contract for Position entities with Long ids, all inherited from BaseDao.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.BaseDao;

public interface PositionDao extends BaseDao<Position, Long> {
}
