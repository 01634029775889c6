/*
 * Log4j appender that sends events carrying both taskId and historyId in the MDC to one file per
 * task. The writer stays open between events until close(taskId). The most recently constructed
 * instance is published statically, so task code can find the configured appender and close its
 * file. All writer access is synchronized on the appender.
 */
package com.talrarex.util.scheduledTasks.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender log4j zapisujący komunikaty zaplanowanego zadania z historią (MDC taskId, historyId) do pliku
 * &lt;Directory&gt;/task-&lt;taskId&gt;-&lt;historyId&gt;.log; zadanie zamyka swój plik po zakończeniu.
 */
public class TaskMDCBasedAppender extends AppenderSkeleton {

	private static TaskMDCBasedAppender instance;

	/**
	 * Replaced by the Directory property through setDirectory.
	 */
	private String directory = System.getProperty("java.io.tmpdir") + File.separator + "plusworkflow-tasks";
	private final Map<Object, Writer> writers = new HashMap<Object, Writer>();

	public TaskMDCBasedAppender() {
		instance = this;
	}

	/**
	 * Appender skonfigurowany w log4j albo null.
	 */
	public static TaskMDCBasedAppender getInstance() {
		return instance;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}

	@Override
	protected synchronized void append(LoggingEvent event) {
		Object taskId = event.getMDC("taskId");
		Object historyId = event.getMDC("historyId");
		if (taskId == null || historyId == null) {
			return;
		}
		try {
			// Writers are keyed by taskId only: the file name takes the historyId of the first
			// event after opening, and later events go to that file until it is closed.
			Writer writer = writers.get(taskId);
			if (writer == null) {
				File dir = new File(directory);
				dir.mkdirs();
				writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "task-" + taskId + "-" + historyId + ".log"),
						true), "UTF-8");
				writers.put(taskId, writer);
			}
			writer.write(layout == null ? event.getRenderedMessage() + "\n" : layout.format(event));
			// Flushed on each event, so the file is readable while the task runs.
			writer.flush();
		} catch (IOException e) {
			errorHandler.error("Nie udało się zapisać logu zadania " + taskId, e, 0);
		}
	}

	/**
	 * Zamyka plik logu zadania.
	 */
	public synchronized void close(Long taskId) {
		// The key must equal the MDC value, so taskId must have been put into the MDC as a Long.
		Writer writer = writers.remove(taskId);
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				errorHandler.error("Nie udało się zamknąć logu zadania " + taskId, e, 0);
			}
		}
	}

	@Override
	public synchronized void close() {
		// Keys are copied first because close(Long) removes entries while looping.
		for (Object taskId : writers.keySet().toArray()) {
			close((Long) taskId);
		}
		closed = true;
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
