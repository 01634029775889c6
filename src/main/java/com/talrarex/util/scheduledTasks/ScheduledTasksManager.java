/*
 * init creates the worker pool and a single scheduler thread, clears leftover processing flags and
 * starts the poll. Each poll runs runDueTasks. For every due row it first moves next_run forward
 * or deactivates the task, and only then hands a new Task to the TaskExecutor. The executor's map
 * tells the poll which ids are still running, so those are not started twice. shutdown stops both
 * executors and lets a later init start again.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.hibernate.query.NamedParametersQuery;
import com.talrarex.database.hibernate.query.SimpleQuery;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

/**
 * Uruchamia zaplanowane zadania (tabela pm_scheduled_tasks): co {@link #POLL_SECONDS} s wybiera aktywne zadania,
 * których czas (next_run) nadszedł, przesuwa ich next_run o repeat_interval (zadanie bez interwału jest
 * dezaktywowane) i wykonuje je w puli wątków. Wykonuje też zadania zlecone wprost ({@link TaskExecutor}).
 */
public class ScheduledTasksManager {

	private static Logger log = Logger.getLogger(ScheduledTasksManager.class);

	public static final int POLL_SECONDS = 30;

	/**
	 * Eager singleton; nothing runs until init is called.
	 */
	private static final ScheduledTasksManager instance = new ScheduledTasksManager();

	private ScheduledExecutorService scheduler;
	private TaskExecutor executor;

	public static ScheduledTasksManager getInstance() {
		return instance;
	}

	/**
	 * Wykonuje zadania w puli wątków; pamięta zadania wg identyfikatora.
	 */
	public static class TaskExecutor {
		private final ExecutorService pool;
		private final Map<String, AbstractTask> tasks = new ConcurrentHashMap<String, AbstractTask>();

		TaskExecutor(ExecutorService pool) {
			this.pool = pool;
		}

		public void executeTask(AbstractTask task) {
			// Registered before submission, so the next poll already sees the task; this replaces
			// any earlier task with the same id.
			tasks.put(String.valueOf(task.getId()), task);
			pool.execute(task);
		}

		/**
		 * Ostatnio zlecone zadanie o podanym identyfikatorze (wykonywane albo zakończone) albo null.
		 */
		public AbstractTask getTask(String id) {
			return tasks.get(id);
		}

		boolean isRunning(String id) {
			AbstractTask task = tasks.get(id);
			return task != null && !task.getStatus().isFinished();
		}
	}

	public synchronized void init() {
		// Further calls are ignored while the manager is started.
		if (scheduler != null) {
			return;
		}
		// Pool size comes from the Shark properties, default 4; a non-numeric value throws before
		// anything is started.
		int poolSize = Integer.parseInt(Shark.getInstance().getProperties().getProperty("ScheduledTasks.PoolSize", "4").trim());
		executor = new TaskExecutor(Executors.newFixedThreadPool(poolSize, threadFactory("ScheduledTask-")));
		scheduler = Executors.newSingleThreadScheduledExecutor(threadFactory("ScheduledTasksManager-"));
		new SimpleQuery("update pm_scheduled_tasks set is_processing = false where is_processing = true").executeUpdate();
		scheduler.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				// An exception escaping a fixed-delay task would cancel all later polls, so
				// everything is caught and logged.
				try {
					runDueTasks();
				} catch (Throwable t) {
					log.error("Błąd uruchamiania zaplanowanych zadań", t);
				}
			}
		}, 0, POLL_SECONDS, TimeUnit.SECONDS);
		log.info("Uruchomiono zaplanowane zadania");
	}

	synchronized void runDueTasks() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("now", new Date());
		NamedParametersQuery query = new NamedParametersQuery("select id, next_run, repeat_interval from pm_scheduled_tasks "
				+ "where active = true and (is_processing is null or is_processing = false) and next_run <= :now", params, null);
		Map<String, org.hibernate.type.Type> scalars = new HashMap<String, org.hibernate.type.Type>();
		scalars.put("id", StandardBasicTypes.LONG);
		scalars.put("next_run", StandardBasicTypes.TIMESTAMP);
		scalars.put("repeat_interval", StandardBasicTypes.LONG);
		query.setScalars(scalars);
		List<Map<String, Object>> due = query.list(0, 0);
		for (Map<String, Object> row : due) {
			Long id = (Long) row.get("id");
			// An id whose earlier execution in this process is unfinished is skipped, and its
			// next_run is left unchanged, so a later poll picks it up.
			if (executor.isRunning(String.valueOf(id))) {
				continue;
			}
			// Rescheduling comes first, so a long or failing execution does not leave the row due
			// again.
			scheduleNextRun(id, (Date) row.get("next_run"), (Long) row.get("repeat_interval"));
			executor.executeTask(new Task(id));
		}
	}

	private void scheduleNextRun(Long id, Date nextRun, Long interval) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		if (interval == null || interval <= 0) {
			new NamedParametersQuery("update pm_scheduled_tasks set active = false where id = :id", params, null)
					.executeUpdate();
			return;
		}
		long next = nextRun.getTime();
		long now = System.currentTimeMillis();
		// The interval is added in milliseconds until past now, so missed runs collapse into one:
		// next_run 10:00, interval 3600000, now 12:30 gives 13:00.
		while (next <= now) {
			next += interval;
		}
		params.put("next", new Date(next));
		new NamedParametersQuery("update pm_scheduled_tasks set next_run = :next where id = :id", params, null)
				.executeUpdate();
	}

	public TaskExecutor getExecutor() {
		return executor;
	}

	public synchronized void shutdown() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			// Also interrupts running tasks; setting scheduler to null lets init start again.
			executor.pool.shutdownNow();
			scheduler = null;
		}
	}

	private static ThreadFactory threadFactory(final String prefix) {
		final AtomicInteger counter = new AtomicInteger();
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, prefix + counter.incrementAndGet());
				// Daemon threads do not keep the JVM alive; names are the prefix plus a counter,
				// e.g. ScheduledTask-1.
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
