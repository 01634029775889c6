/*
 * Data access contract for UserGroup entities keyed by Long id, inheriting the BaseDao operations.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.BaseDao;

public interface UserGroupDao extends BaseDao<UserGroup, Long> {
}
