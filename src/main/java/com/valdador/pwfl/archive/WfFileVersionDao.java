/*
 * DAO for WfFileVersion entities keyed by Long, using only BaseDao operations.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.BaseDao;

public interface WfFileVersionDao extends BaseDao<WfFileVersion, Long> {
}
