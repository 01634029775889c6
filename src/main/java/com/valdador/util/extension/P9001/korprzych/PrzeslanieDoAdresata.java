/*
 * Picks the next confirming addressee from the process context. It decrements the counter passed
 * in liczba, writes the new value back to that parameter, and uses it as a zero-based index into
 * the semicolon-separated logins in bufor_adresatow_loginy. The chosen login goes to
 * adresat_potwierdzajacy, and the context is saved back.
 */
package com.valdador.util.extension.P9001.korprzych;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PrzeslanieDoAdresata {
	public static Logger log = Logger.getLogger(PrzeslanieDoAdresata.class);
	public static void execute(AppParameter transaction,
			AppParameter processId,
			AppParameter activityId,
			AppParameter liczba) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		String sProcessId = (String) processId.the_value;
		String sNo = (String) liczba.the_value;
		Integer iNo = Integer.valueOf(sNo);
		// The counter is one-based, so 3 becomes index 2, and with buffer a;b;c that picks c.
		// liczba must lie between 1 and the number of logins.
		iNo=iNo-1;		
		liczba.the_value=Integer.toString(iNo);
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		String sLoginyAdersatów = (String)mProcessMap.get("bufor_adresatow_loginy");
		// An empty buffer leaves adresat_potwierdzajacy as it was.
		if(!(sLoginyAdersatów.isEmpty())){
			String[] aLoginyAdersatów = sLoginyAdersatów.split(";");
			mProcessMap.put("adresat_potwierdzajacy",aLoginyAdersatów[iNo]);
		}
		processService.setProcessContext(sProcessId, mProcessMap);
	}
}
