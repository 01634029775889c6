package com.talrarex.enhydra.shark;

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
		} catch (Throwable t) {
			log.error("Akceptacja zadania " + manager.getActivityId() + " procesu " + manager.getProcessId()
					+ " nie powiodła się", t);
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}
}
