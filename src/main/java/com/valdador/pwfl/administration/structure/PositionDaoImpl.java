/*
 * Spring repository that gives Position the generic BaseDaoImpl data access with Long ids and adds
 * nothing.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class PositionDaoImpl extends BaseDaoImpl<Position, Long> implements PositionDao {
}
