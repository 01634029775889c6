/*
 * Spring repository that gives Substitution the generic BaseDaoImpl data access with Long ids and
 * adds nothing.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class SubstitutionDaoImpl extends BaseDaoImpl<Substitution, Long> implements SubstitutionDao {
}
