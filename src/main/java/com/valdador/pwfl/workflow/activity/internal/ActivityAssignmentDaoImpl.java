/*
 * Spring repository for ActivityAssignment with Long identifiers. It hands the entity class to
 * BaseDaoImpl, whose inherited generic methods do all the work.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.support.BaseDaoImpl;
import com.valdador.pwfl.workflow.activity.ActivityAssignment;
import com.valdador.pwfl.workflow.activity.ActivityAssignmentDao;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityAssignmentDaoImpl extends BaseDaoImpl<ActivityAssignment, Long> implements ActivityAssignmentDao {

	public ActivityAssignmentDaoImpl() {
		super(ActivityAssignment.class);
	}
}
