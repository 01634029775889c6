/*
 * Runs a scheduled task described by a database row identified by id. beforeExecute loads the row,
 * marks it as processing and, when history saving is on, opens a history record and tags the
 * thread's log4j MDC. The getters then supply the class name, method name, arguments and name from
 * that row. afterExecute clears the processing flag and, with history on, clears the MDC keys,
 * closes the appender for this id and stores the outcome. Per-run state lives in persistentTask
 * and history, set in beforeExecute and cleared in afterExecute.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskHistoryDAO;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.util.scheduledTasks.logging.TaskMDCBasedAppender;

import java.util.Date;

import org.apache.log4j.MDC;

public class Task extends AbstractTask {

	private final Long id;
	private ScheduledTasksTable persistentTask;
	private ScheduledTaskHistory history;

	public Task(Long id) {
		this.id = id;
	}

	@Override
	protected void beforeExecute() {
		// Every later getter except getId, and afterExecute, read this field, so this call must
		// come first in each run.
		persistentTask = ScheduledTasksTableDAO.getWithParameters(id);
		history = new ScheduledTaskHistory();
		Date now = new Date();

		persistentTask.setIs_processing(true);
		persistentTask.setLast_run(now);
		ScheduledTasksTableDAO.updateStatus(persistentTask);

		// A null saveHistory counts as off. When on, the history row is saved before its id is put
		// into the MDC together with the start time and task id.
		if (persistentTask.getSaveHistory() != null && persistentTask.getSaveHistory() == true) {
			history.setTask(persistentTask);
			history.setStartDate(now);
			ScheduledTaskHistoryDAO.save(history);

			MDC.put("taskStart", history.getStartDate());
			MDC.put("historyId", history.getId());
			MDC.put("taskId", persistentTask.getId());
		}
	}

	@Override
	protected void afterExecute(Object result, Throwable error) {
		Date now = new Date();
		try {
			persistentTask.setIs_processing(false);
			ScheduledTasksTableDAO.updateStatus(persistentTask);

			if (persistentTask.getSaveHistory() != null && persistentTask.getSaveHistory() == true) {
				MDC.remove("taskStart");
				MDC.remove("historyId");
				MDC.remove("taskId");
				TaskMDCBasedAppender appender = TaskMDCBasedAppender.getInstance();
				if (appender != null) {
					appender.close(id);
				}

				history.setFinishDate(now);
				if (error == null) {
					history.setSuccess(true);
					history.setResult(result == null ? null : result.toString());
				} else {
					history.setSuccess(false);
					// The cause is recorded when present, otherwise the error itself; text over
					// 1000 characters is cut to 996 plus "...", 999 characters in all.
					String stackTrace = ScheduledTasksUtils.getStackTrace(
							error.getCause() == null ? error : error.getCause());
					if (stackTrace.length() > 1000) {
						// Przycinamy zbyt długi stack trace
						stackTrace = stackTrace.substring(0, 996).concat("...");
					}
					history.setResult(stackTrace);
				}
				ScheduledTaskHistoryDAO.save(history);
			}
		} finally {
			// Because both fields are cleared here, getClassName, getMethodName, getTaskArguments
			// and getName throw NullPointerException until beforeExecute runs again.
			persistentTask = null;
			history = null;
		}
	}

	@Override
	protected String getClassName() {
		return persistentTask.getClass_name();
	}

	@Override
	protected String getMethodName() {
		return persistentTask.getMethod_name();
	}

	@Override
	protected TaskMethodArgs getTaskArguments() {
		return ScheduledTasksUtils
				.getMethodArgs(persistentTask.getScheduled_tasks_parameters());
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return persistentTask.getName();
	}

}
