package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.InputStream;

/**
 * Zdarzenie przed wysłaniem pliku użytkownikowi; może zmienić treść albo odmówić (ReadFileEventException)
 */
public interface ReadFileEvent {

	InputStream execute(InputStream input, WfFile file, String mimeType, String processId, String activityId,
			String userName) throws ReadFileEventException;
}
