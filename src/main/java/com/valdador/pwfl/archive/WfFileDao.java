/*
 * DAO for WfFile entities keyed by Long, using only BaseDao operations.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.BaseDao;

public interface WfFileDao extends BaseDao<WfFile, Long> {
}
