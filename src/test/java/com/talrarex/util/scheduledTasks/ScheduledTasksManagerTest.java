/*
 * Tests scheduled tasks end to end: each task is saved through ScheduledTaskService with a start
 * time one second in the past, so it is already due, and is then run by calling
 * ScheduledTasksManager.runDueTasks directly and waiting up to 30 seconds for it in the executor.
 * The tests then check the effect of the invoked method, its row in pm_scheduled_task_history and
 * the active and next_run state in pm_scheduled_tasks. The process and SQL helpers come from
 * NotificationsTest.
 */
package com.talrarex.util.scheduledTasks;

import static com.talrarex.util.NotificationsTest.sql;
import static com.talrarex.util.NotificationsTest.startProcess;
import static com.talrarex.util.NotificationsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.PlannedExternalTask.ExternalTask;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Zaplanowane zadania z tabeli pm_scheduled_tasks uruchamiane przez ScheduledTasksManager w ich czasie.
 */
public class ScheduledTasksManagerTest extends PlusWorkflowTestBase {

	@Test
	public void dueTaskRunsItsMethodWithItsParameterAndLeavesHistory() throws Exception {
		// The test process gives the deadline check an activity with a deadline row to mark.
		String processId = startProcess();
		Thread.sleep(10);
		// A null interval makes this a single run; the package id is passed as the one String
		// parameter of checkDeadline.
		Long id = addTask("Sprawdzanie terminów", ExternalTask.class.getName(), "checkDeadline", null, "deadline_notification_test");

		AbstractTask task = run(id);

		assertTrue(task.getStatus().isSuccess());
		// Marking the deadline of the process activity as executed shows that checkDeadline really
		// ran with that package id.
		assertEquals("1", value("select d.isexecuted from deadlines d join activities a on a.oid = d.activity where a.processid = ?",
				processId));
		// PostgreSQL returns a boolean read as text as "t" or "f".
		assertEquals("t", value("select success from pm_scheduled_task_history where taskid = ?", id));
		// After a successful run without an interval the task is left inactive, is no longer
		// processing and has last_run set.
		assertEquals("false|false", value("select active || '|' || is_processing from pm_scheduled_tasks where id = ? and last_run is not null", id));
	}

	@Test
	public void failingTaskRecordsItsErrorAndIsScheduledAgain() throws Exception {
		// Integer.parseInt("nie liczba") throws NumberFormatException; the interval of 3600000 ms
		// is one hour.
		Long id = addTask("Błędne zadanie", Integer.class.getName(), "parseInt", 3600000L, "nie liczba");

		AbstractTask task = run(id);

		assertTrue(task.getStatus().getError() != null);
		assertEquals("f", value("select success from pm_scheduled_task_history where taskid = ?", id));
		String result = value("select result from pm_scheduled_task_history where taskid = ?", id);
		// The stored result begins with the exception's toString text.
		assertTrue(result, result.startsWith("java.lang.NumberFormatException: For input string: \"nie liczba\""));
		// A failed task with an interval stays active and gets its next run moved into the future.
		assertEquals("t", value("select active from pm_scheduled_tasks where id = ? and next_run > now()", id));
	}

	@Test
	public void userRenameTaskOfChangeUserActionRenamesTheLogin() throws Exception {
		// Leftover rows from an earlier run are removed so the inserts below do not conflict.
		sql("delete from usertable where userid in ('login_stary', 'login_nowy')");
		sql("delete from pm_user_settings where username in ('login_stary', 'login_nowy')");
		sql("insert into usertable (userid, passwd) values ('login_stary', '')");
		// A user setting stored under the old login must move to the new one.
		sql("insert into pm_user_settings (username, name, value) values ('login_stary', 'LANGUAGE', 'en')");
		// The interval 31104000000 ms is 360 days; the start time one second ago makes the task
		// due at once.
		ScheduledTasksTable task = new ScheduledTasksTable("Zmiana loginu", "", true, "com.talrarex.util.UsersManagement", "ChangeUserLogin",
				new Date(System.currentTimeMillis() - 1000), null, null, 31104000000L);
		// The three String parameters are bound in the order of their indexes 0, 1 and 2: old
		// login, new login, then "admin".
		task.setScheduled_tasks_parameters(Arrays.asList(new ScheduledTasksParametersTable(task, String.class.getName(), "login_stary", 0),
				new ScheduledTasksParametersTable(task, String.class.getName(), "login_nowy", 1),
				new ScheduledTasksParametersTable(task, String.class.getName(), "admin", 2)));

		assertTrue(run(ScheduledTaskService.addScheduledTask(task)).getStatus().isSuccess());

		// Only one login_ row may remain, and it must be the new login.
		assertEquals("login_nowy", value("select userid from usertable where userid like 'login_%'"));
		assertEquals("en", value("select value from pm_user_settings where username = 'login_nowy'"));
	}

	private static Long addTask(String name, String className, String method, Long interval, String parameter) {
		ScheduledTasksTable task = new ScheduledTasksTable(name, name, true, className, method, new Date(System.currentTimeMillis() - 1000),
				null, true, interval);
		task.setScheduled_tasks_parameters(Arrays.asList(new ScheduledTasksParametersTable(task, String.class.getName(), parameter, 0)));
		return ScheduledTaskService.addScheduledTask(task);
	}

	/** Uruchamia zadania, których czas nadszedł (jak co POLL_SECONDS wątek menedżera), i czeka na zakończenie zadania. */
	private static AbstractTask run(Long id) throws Exception {
		ScheduledTasksManager.getInstance().runDueTasks();
		AbstractTask task = ScheduledTasksManager.getInstance().getExecutor().getTask(String.valueOf(id));
		// The executor knows the task only if runDueTasks picked it up as due.
		assertNotNull(task);
		assertTrue(task.awaitCompletion(30, TimeUnit.SECONDS));
		return task;
	}
}
