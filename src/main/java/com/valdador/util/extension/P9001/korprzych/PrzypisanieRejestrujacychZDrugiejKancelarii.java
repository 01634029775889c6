/*
 * Hands a registration over to the other office. A lokalizacja of TT is switched to TB and TB to
 * TT, and a new document identifier is generated for the new location. The registrant login field
 * is then filled with all users of the other office's registering role. Any other location leaves
 * the context unchanged and unsaved.
 */
package com.valdador.util.extension.P9001.korprzych;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientTools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PrzypisanieRejestrujacychZDrugiejKancelarii {
	public static Logger log = Logger.getLogger(PrzypisanieRejestrujacychZDrugiejKancelarii.class);

	public static void execute(
			AppParameter transaction,
			AppParameter processId,
			AppParameter activityId) {
		log.debug("****** PrzypisanieRejestrujacychZDrugiejKancelarii void execute ******");
		String sProcessId = (String) processId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		String sLokalizacja = (String)mProcessMap.get("lokalizacja");
		String sRole = "";
		String sNowaLokalizacja = "";
		// lokalizacja must be non-null, because equals is called on it directly.
		if(sLokalizacja.equals("TT")){
			sRole = "rejestrujacy_korespondencje_bydgoszcz";
			sNowaLokalizacja = "TB";
		}else if(sLokalizacja.equals("TB")){
			sRole = "rejestrujacy_korespondencje_torun";
			sNowaLokalizacja = "TT";
		}
		if(sLokalizacja.equals("TT") || sLokalizacja.equals("TB")){
			// The location is updated first because setId reads it to choose the number series and
			// the identifier prefix.
			mProcessMap.put("lokalizacja", sNowaLokalizacja);
			RozpoczecieProcesu.setId(mProcessMap);
			String sUsersIds =ClientTools.getAllUsersByRole(sRole);
			log.debug("Przypisuję do rejestrującego wartość: "+sUsersIds);
			mProcessMap.put("rejestrujacy_login", sUsersIds);
			processService.setProcessContext(sProcessId, mProcessMap);
		}else{
			log.debug("Nie mam zdefiniowanej lokalizcji. Zwracam do osób poprzednio przypisanych.");
		}
	}
}
