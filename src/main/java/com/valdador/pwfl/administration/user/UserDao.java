/*
 * Data access contract for User entities keyed by Long id, inheriting the BaseDao operations.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.BaseDao;

public interface UserDao extends BaseDao<User, Long> {
}
