/*
 * Reads the context map of a process, or of one of its activities, from the Shark engine inside
 * the caller's SharkTransaction, locating the object through SharkFunctions; any failure
 * propagates as an exception.
 */
package com.talrarex.CUF.util.extension;

import com.talrarex.util.SharkFunctions;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

/**
 * Odczyt kontekstów procesu i zadania w transakcji silnika (zadania automatyczne).
 */
public class SharkClientFunctions {

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getProcessContextMap(SharkTransaction st, String processId) throws Exception {
		return SharkFunctions.getWfProcess(st, processId).process_context(st);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getActivityContextMap(SharkTransaction st, String processId, String activityId)
			throws Exception {
		return SharkFunctions.getWfActivity(st, processId, activityId).process_context(st);
	}
}
