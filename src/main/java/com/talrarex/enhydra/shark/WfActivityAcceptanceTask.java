/*
 * Runnable for the acceptance thread pool. It sets the requester's locale on the worker thread,
 * runs the manager's sequential acceptance, and then writes the process variables to the index
 * tables. Any Throwable is logged rather than rethrown. The locale context is reset in finally, so
 * a pooled thread does not carry it over to the next task.
 */
package com.talrarex.enhydra.shark;

import com.talrarex.database.DBManagement;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Akceptacja zadania wykonywana w puli wątków akceptacji (z ustawieniami językowymi zlecającego).
 */
public class WfActivityAcceptanceTask implements Runnable {

	private static Logger log = Logger.getLogger(WfActivityAcceptanceTask.class);

	private final WfActivityManager manager;
	private final Locale locale;

	public WfActivityAcceptanceTask(WfActivityManager manager, Locale locale) {
		this.manager = manager;
		this.locale = locale;
	}

	@Override
	public void run() {
		LocaleContextHolder.setLocale(locale);
		try {
			manager.acceptActivitySequentially();
			// Runs only after acceptance returns normally, so a failed acceptance leaves the index
			// tables untouched.
			saveIndexes(manager.getProcessId());
		} catch (Throwable t) {
			log.error("Akceptacja zadania " + manager.getActivityId() + " procesu " + manager.getProcessId()
					+ " nie powiodła się", t);
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}

	/** Zmienne procesu po akceptacji do tabeli indeksów procesu (pm_idx_&lt;definicja&gt;), po której szuka ProcessFinder. */
	private static void saveIndexes(String processId) throws Exception {
		// The package is found by the process definition id, and the process is loaded again by
		// id, outside any transaction passed in.
		new DBManagement().SaveVariableValuesToDB(XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(
				SharkFunctions.getProcessDefId(processId)), SharkFunctions.getWfProcess(processId), null);
	}
}
