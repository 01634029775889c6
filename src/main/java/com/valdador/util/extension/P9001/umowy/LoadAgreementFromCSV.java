/*
 * Declares a static load method that takes a path, plus a per-instance logger.
 */
package com.valdador.util.extension.P9001.umowy;

import org.apache.log4j.Logger;

public class LoadAgreementFromCSV {
	Logger log = Logger.getLogger(LoadAgreementFromCSV.class);

	public LoadAgreementFromCSV() {

	}

	public static void load(String sPath) {
	}
}
