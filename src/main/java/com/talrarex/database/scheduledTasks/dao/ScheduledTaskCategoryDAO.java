/*
 * Looks up scheduled task categories by name inside HibernateTx.execute.
 */
package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;

/**
 * Kategorie zaplanowanych zadan (pm_scheduled_task_categories).
 */
public class ScheduledTaskCategoryDAO {

	public static ScheduledTaskCategory getByName(String name) {
		// Ordering by id with setMaxResults(1) returns the lowest-id match when names repeat, so
		// uniqueResult does not throw for duplicates. When nothing matches it returns null.
		return HibernateTx.execute(session -> (ScheduledTaskCategory) session
				.createQuery("from ScheduledTaskCategory where name = :name order by id").setString("name", name)
				.setMaxResults(1).uniqueResult());
	}
}
