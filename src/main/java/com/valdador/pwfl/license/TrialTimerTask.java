package com.valdador.pwfl.license;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Okresowo (co 4 h) wczytuje licencję od nowa, aby upływ terminu ważności zablokował system.
 */
public class TrialTimerTask extends TimerTask {

	private static Logger log = Logger.getLogger(TrialTimerTask.class);

	@Override
	public void run() {
		try {
			LicenseAccessor.setLdToNull();
			if (LicenseAccessor.getInstance().isAllBlocked()) {
				log.warn("Brak ważnej licencji - system zablokowany");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
