/*
 * Prepares a newly started correspondence process. ClientTools.rewriteDataByLocalization is given
 * the two registering role names and the barcode, registrant and location keys. A document
 * identifier and today's registration date are then written to the context. If ClientTools returns
 * a message about the same barcode, it is added as an admin comment on the activity, and the
 * context is saved last.
 */
package com.valdador.util.extension.P9001.korprzych;

import com.valdador.pwfl.tools.NextProcessIdTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientTools;
import com.valdador.util.extension.P9001.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class RozpoczecieProcesu {
	public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);
	public static final SimpleDateFormat SYSTEM_DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd");
	public static void execute(

			AppParameter transaction,
			AppParameter processId,
			AppParameter activityId) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		// Runs before setId, so any location it writes is the one the identifier is built from.
		ClientTools.rewriteDataByLocalization(mProcessMap, 
											  "rejestrujacy_korespondencje_torun", 
											  "rejestrujacy_korespondencje_bydgoszcz", 
											  "numer_kodu_kreskowego",
											  "rejestrujacy_login",
											  "lokalizacja");
		setId(mProcessMap);
		String sDataRejestracji = SYSTEM_DATE_FORMATER.format(new Date());
		mProcessMap.put("data_rejestracji", sDataRejestracji);
		String sBarcodeValue = (String)mProcessMap.get("numer_kodu_kreskowego");
		String sMessage = ClientTools.getMessageAboutTheSameCodeMailIncoming(sProcessId, sBarcodeValue);
		if(!sMessage.isEmpty()){
			Tools.addCommentAsAdmin(sMessage, sActivityId, sProcessId);
		}
		processService.setProcessContext(sProcessId, mProcessMap);
	}
	
	/**
	 * Builds identyfikator_dokumentu as KW/lokalizacja/current year/number. The number is the next
	 * value of the series for this location and box_kor_przych, passed through addZeroInString
	 * with width 5. It is also called after a location switch, which is why it reads lokalizacja
	 * from the map.
	 */
	static void setId(Map<String, Object> mProcessMap){
		NextProcessIdTools nextProcessIdTools = new NextProcessIdTools();
		String sLokalizacja =(String) mProcessMap.get("lokalizacja");
		int nextValue = nextProcessIdTools.generateNextNumberBySymbol(sLokalizacja, "box_kor_przych");
		String sNextValue = String.valueOf(nextValue);
		String idProcessValue = "KW/"+sLokalizacja+"/"+nextProcessIdTools.getCurrentYear()+"/"
				+NextProcessIdTools.addZeroInString(sNextValue, 5);
		mProcessMap.put("identyfikator_dokumentu", idProcessValue);
	}
}
