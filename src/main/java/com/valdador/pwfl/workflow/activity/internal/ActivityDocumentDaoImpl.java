/*
 * Spring repository for ActivityDocument with Long identifiers; all of its behaviour comes from
 * BaseDaoImpl, which receives the entity class here.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.support.BaseDaoImpl;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityDocumentDao;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityDocumentDaoImpl extends BaseDaoImpl<ActivityDocument, Long> implements ActivityDocumentDao {

	public ActivityDocumentDaoImpl() {
		super(ActivityDocument.class);
	}
}
