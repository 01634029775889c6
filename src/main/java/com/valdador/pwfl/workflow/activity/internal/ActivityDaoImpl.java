/*
 * Repository typed on the Activity interface but built with ActivityEntity.class, so the inherited
 * BaseDaoImpl operations target the mapped entity.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.support.BaseDaoImpl;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityDao;
import com.valdador.pwfl.workflow.activity.ActivityEntity;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityDaoImpl extends BaseDaoImpl<Activity, Long> implements ActivityDao {

	public ActivityDaoImpl() {
		super(ActivityEntity.class);
	}
}
