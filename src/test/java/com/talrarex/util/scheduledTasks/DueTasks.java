package com.talrarex.util.scheduledTasks;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

/**
 * Dla testów innych pakietów: uruchamia zadania, których czas nadszedł (jak wątek menedżera), i czeka na zadanie.
 */
public class DueTasks {

	/**
	 * Fails unless the task with this id finishes within 30 seconds after runDueTasks starts due
	 * tasks.
	 */
	public static AbstractTask run(Long id) throws Exception {
		ScheduledTasksManager.getInstance().runDueTasks();
		AbstractTask task = ScheduledTasksManager.getInstance().getExecutor().getTask(String.valueOf(id));
		assertTrue(task.awaitCompletion(30, TimeUnit.SECONDS));
		return task;
	}
}
