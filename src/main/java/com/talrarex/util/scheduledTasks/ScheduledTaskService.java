/*
 * Saves a new scheduled-task row and its parameters in one HibernateTx unit of work and returns
 * the generated id.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Dodawanie zaplanowanych zadań (uruchamia je {@link ScheduledTasksManager} w ich czasie).
 */
public class ScheduledTaskService {

	public static Long addScheduledTask(final ScheduledTasksTable task) {
		return HibernateTx.execute(new HibernateTx.Work<Long>() {
			public Long run(Session session) {
				if (task.getScheduled_tasks_parameters() != null) {
					for (ScheduledTasksParametersTable parameter : task.getScheduled_tasks_parameters()) {
						// Each parameter gets its back-reference to the task before the save.
						parameter.setTask(task);
					}
				}
				if (task.getIs_processing() == null) {
					// An unset processing flag is stored as false.
					task.setIs_processing(false);
				}
				Serializable id = session.save(task);
				// The cast requires the mapping to generate Long ids.
				return (Long) id;
			}
		});
	}
}
