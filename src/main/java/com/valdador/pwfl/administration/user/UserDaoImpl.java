/*
 * Spring repository that gives User entities with Long keys the generic BaseDaoImpl behaviour.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl extends BaseDaoImpl<User, Long> implements UserDao {
}
