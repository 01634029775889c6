/*
 * Static getters for the finder beans of the workflow, archive, organisational structure,
 * substitution, user and SQL search modules, each resolved by type from SpringContext on every
 * call. Nothing is cached here, so each call goes through the application context. A call made
 * before Spring has set the context fails with NullPointerException, and a context holding two
 * beans of one finder type makes getBean(Class) fail as well.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;

/**
 * Statyczny dostęp do wyszukiwarek (beanów Springa).
 */
public class FinderFactory {

	/**
	 * Lookup by type means a bean of an ActivityFinder subtype is also returned here.
	 */
	public static ActivityFinder getActivityFinder() {
		return SpringContext.getBean(ActivityFinder.class);
	}

	public static DocumentClassActionFinder getDocumentClassActionFinder() {
		return SpringContext.getBean(DocumentClassActionFinder.class);
	}

	public static DocumentFinder getDocumentFinder() {
		return SpringContext.getBean(DocumentFinder.class);
	}

	public static FileFinder getFileFinder() {
		return SpringContext.getBean(FileFinder.class);
	}

	public static OrganizationalUnitFinder getOrganizationalUnitFinder() {
		return SpringContext.getBean(OrganizationalUnitFinder.class);
	}

	public static PositionFinder getPositionFinder() {
		return SpringContext.getBean(PositionFinder.class);
	}

	public static ProcessFinder getProcessFinder() {
		return SpringContext.getBean(ProcessFinder.class);
	}

	public static SQLFinder getSQLFinder() {
		return SpringContext.getBean(SQLFinder.class);
	}

	public static SubstitutionFinder getSubstitutionFinder() {
		return SpringContext.getBean(SubstitutionFinder.class);
	}

	public static UserFinder getUserFinder() {
		return SpringContext.getBean(UserFinder.class);
	}
}
