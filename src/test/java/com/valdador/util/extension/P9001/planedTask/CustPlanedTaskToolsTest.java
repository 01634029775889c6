/*
 * Runs CustPlanedTaskTools.addAllUsersFromGrouToGroup through the scheduled task manager, the same
 * way a stored pm_scheduled_tasks row would run. It then checks that the members of the source
 * group now also belong to the target group.
 */
package com.valdador.util.extension.P9001.planedTask;

import static com.talrarex.util.NotificationsTest.sql;
import static com.talrarex.util.NotificationsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.DueTasks;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.valdador.util.extension.P9001.P9001TestSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Zadanie planowane CustPlanedTaskTools.addAllUsersFromGrouToGroup (P9001): użytkownicy jednej grupy dopisani do drugiej.
 */
public class CustPlanedTaskToolsTest extends P9001TestSupport {

	@Test
	public void usersOfOneGroupAreAddedToAnother() throws Exception {
		// Group ids get a nanoTime suffix, so the target group is new and empty and its only
		// member afterwards must be the copied user.
		String z = "cp_z_" + System.nanoTime(), doGrupy = "cp_do_" + System.nanoTime();
		sql("insert into grouptable (groupid) values (?), (?)", z, doGrupy);
		addUser("cp_w_grupie", "CP_DZ", "box_faktury", "cp_rola");
		sql("insert into usergrouptable (userid, groupid) select u.oid, g.oid from usertable u, grouptable g"
				+ " where u.userid = 'cp_w_grupie' and g.groupid = ?", z);

		run("addAllUsersFromGrouToGroup", z, doGrupy);
		assertEquals("cp_w_grupie", value("select string_agg(u.userid, ',') from usertable u join usergrouptable ug on ug.userid = u.oid"
				+ " join grouptable g on g.oid = ug.groupid where g.groupid = ?", doGrupy));
	}

	/** Wiersz pm_scheduled_tasks (teraz) z parametrami tekstowymi, uruchomiony przez menedżera zadań. */
	private static void run(String method, String... parameters) throws Exception {
		// The start time is set one second in the past so the task is already due; the method name
		// doubles as the task name.
		ScheduledTasksTable task = new ScheduledTasksTable(method, "", true, CustPlanedTaskTools.class.getName(), method,
				new Date(System.currentTimeMillis() - 1000), null, null, null);
		List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
		for (int i = 0; i < parameters.length; i++) {
			// Each parameter is stored with type String and its position, which keeps the order of
			// the method's arguments.
			params.add(new ScheduledTasksParametersTable(task, String.class.getName(), parameters[i], i));
		}
		task.setScheduled_tasks_parameters(params);
		// addScheduledTask stores the task and DueTasks.run executes it; the run must report
		// success.
		assertTrue(DueTasks.run(ScheduledTaskService.addScheduledTask(task)).getStatus().isSuccess());
	}
}
