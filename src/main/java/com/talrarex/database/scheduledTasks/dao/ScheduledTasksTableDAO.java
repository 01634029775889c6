/*
 * Loads scheduled tasks and writes their run status, each call inside HibernateTx.execute.
 */
package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;

import org.hibernate.Hibernate;

/**
 * Zaplanowane zadania (pm_scheduled_tasks).
 */
public class ScheduledTasksTableDAO {

	public static ScheduledTasksTable getWithParameters(Long id) {
		return HibernateTx.execute(session -> {
			// session.get returns null for an unknown id. Hibernate.initialize loads the lazy
			// parameter list while the session is still open, so callers can read it afterwards.
			ScheduledTasksTable task = (ScheduledTasksTable) session.get(ScheduledTasksTable.class, id);
			if (task != null) {
				Hibernate.initialize(task.getScheduled_tasks_parameters());
			}
			return task;
		});
	}

	/**
	 * Zapisuje stan wykonywania zadania (is_processing, last_run).
	 */
	public static void updateStatus(ScheduledTasksTable task) {
		// This bulk HQL update touches only these two columns and leaves other columns and any
		// entity already loaded in a session unchanged. setTimestamp keeps the time of day of
		// last_run.
		HibernateTx.execute(session -> session
				.createQuery("update ScheduledTasksTable set is_processing = :processing, last_run = :lastRun where id = :id")
				.setParameter("processing", task.getIs_processing()).setTimestamp("lastRun", task.getLast_run())
				.setParameter("id", task.getId()).executeUpdate());
	}
}
