/*
 * Builds the addressee list for a process. Tools.getLoginsFromTable gathers logins from the
 * process map using the dzial_symbol, adresat_login and adresat_korespondencji keys. The
 * semicolon-joined result is stored in bufor_adresatow_loginy, with its element count in licznik.
 * Any exception is logged, and the context is then not saved.
 */
package com.valdador.util.extension.P9001.korprzych;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PrzypisanieAdresatow {
	public static Logger log = Logger.getLogger(PrzypisanieAdresatow.class);

	public static void execute(
			AppParameter transaction,
			AppParameter processId,
			AppParameter activityId) {
		log.debug("****** PrzypisanieRejestrujacychZDrugiejKancelarii void execute ******");
		String sProcessId = (String) processId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		try{
			String sResult = Tools.getLoginsFromTable(mProcessMap, "dzial_symbol", "adresat_login", "adresat_korespondencji");
			log.debug("Do listy loginów przypisuję następujące loginy: "+sResult);
			// For a;b the count is 2. An empty result still counts as 1, since splitting an empty
			// string yields one empty element.
			Integer iLicznik = sResult.split(";").length;
			mProcessMap.put("licznik", Integer.toString(iLicznik));
			mProcessMap.put("bufor_adresatow_loginy", sResult);
			processService.setProcessContext(sProcessId, mProcessMap);
		}catch(Exception ex){
			log.error("Nie udało się przypisać adresatów");
			log.error(ex.getMessage(), ex);
		}
	}
}
