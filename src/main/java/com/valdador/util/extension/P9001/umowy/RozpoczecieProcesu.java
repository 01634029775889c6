/*
 * Workflow task entry point that receives a transaction, a process id and an activity id. It loads
 * the process context, has ClientTools rewrite fields using the given keys and the lokalizacja
 * value, checks the barcode against other agreements and finally writes the context back. The
 * context is one map that flows through every step before the single save at the end.
 */
package com.valdador.util.extension.P9001.umowy;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientTools;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Task rozpoczecie procesu
 * 1. Przepisuje dane procesu wedlug lokalizacji
 * 2. Sprawdza czy wystepuja inne dokumenty ze tym samym kodem kreskowym
 * **/
public class RozpoczecieProcesu {

	public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);

	public static void execute(AppParameter transaction,AppParameter processId, AppParameter activityId) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		
		Map<String, Object> mProcessMap = processService
				.getProcessContext(sProcessId);

		ClientTools.rewriteDataByLocalization(mProcessMap, 
				"um_kancelaria_torun", 
				"um_kancelaria_bydgoszcz", 
				"numer_kodu_kreskowego", 
				"rejestrujacy_umowe_logi", 
				"lokalizacja"
				);
		// The barcode is read after the rewrite, so the check sees whatever value the rewrite left
		// in the map.
		String sBarcodeValue = (String) mProcessMap.get("numer_kodu_kreskowego");
		String sMessage = ClientTools.getMessageAboutTheSameCodeAgrement(sProcessId, sBarcodeValue);
		// A non-empty message is added as an administrator comment on the current activity; an
		// empty one adds nothing.
		if (!sMessage.isEmpty()) {
			Tools.addCommentAsAdmin(sMessage, sActivityId, sProcessId);
		}
		// Saving last means both the rewrite and the original map contents are stored in one call
		// after the checks.
		processService.setProcessContext(sProcessId, mProcessMap);
	
	}

}
