package com.talrarex.database.scheduledTasks.dao;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;

/**
 * Historia wykonan zaplanowanych zadan (pm_scheduled_task_history).
 */
public class ScheduledTaskHistoryDAO {

	/**
	 * Zapisuje nowy wpis albo aktualizuje zapisany wczesniej.
	 */
	public static void save(ScheduledTaskHistory history) {
		HibernateTx.execute(session -> {
			session.saveOrUpdate(history);
			return null;
		});
	}
}
