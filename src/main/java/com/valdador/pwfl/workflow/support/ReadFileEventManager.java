/*
 * Runs a chain of ReadFileEvent handlers over a file stream before it is sent to a user. Each call
 * reads the class list again and creates a fresh instance of every class. Each handler receives
 * the stream returned by the previous one, so the last handler's stream is the result.
 */
package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;

/**
 * Uruchamia zdarzenia odczytu pliku (ReadFileEvent) wskazane we właściwości Shark "ReadFileEvent"
 * (nazwy klas rozdzielone przecinkami)
 */
public class ReadFileEventManager {

	public static InputStream execute(InputStream input, WfFile file, String mimeType, String processId,
			String activityId, String userName) throws ReadFileEventException {
		String classes = Shark.getInstance().getProperties().getProperty("ReadFileEvent");
		// A missing or blank property returns the input stream unchanged, without creating any
		// handler.
		if (StringUtils.isBlank(classes)) {
			return input;
		}
		InputStream result = input;
		// The order in the property is the order of the chain. For example, "A, B" gives
		// B.execute(A.execute(input)). Empty entries such as those in "A,,B" are skipped.
		for (String className : classes.split(",")) {
			if (StringUtils.isBlank(className)) {
				continue;
			}
			ReadFileEvent event;
			try {
				// Any failure to load, instantiate or cast the class becomes a
				// ReadFileEventException. An exception thrown by a handler's execute passes
				// through unchanged, and the remaining handlers are not run.
				event = (ReadFileEvent) Class.forName(className.trim()).newInstance();
			} catch (Exception e) {
				throw new ReadFileEventException("Nie można utworzyć zdarzenia odczytu pliku: " + className, e);
			}
			result = event.execute(result, file, mimeType, processId, activityId, userName);
		}
		return result;
	}
}
