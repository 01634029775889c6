/*
 * Runs as an automatic workflow task. It unpacks the process id, activity id and Shark transaction
 * from the tool-agent parameters and loads the activity and process context maps through that
 * transaction. In the finally block it writes both maps back through the activity and process
 * services, and does no other work on them in between. If loading throws, a fixed error comment is
 * attached to the activity via Tools.addComment before the method returns. Failures while adding
 * that comment or saving the maps are only logged.
 */
package com.valdador.util.extension.procesobiegufaktur.automatictasks;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.Tools;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PobranieWiadomosciEmail {
	public static Logger log = Logger.getLogger(PobranieWiadomosciEmail.class);
	/**
	 * Each AppParameter carries its value in the_value. The casts expect two Strings and a
	 * SharkTransaction, and a wrong type throws ClassCastException here, outside the try block.
	 */
	public static void execute(AppParameter s_processid , AppParameter s_activityid, AppParameter transaction) throws ClassNotFoundException {
		String processId = (String) s_processid.the_value;
		String activityId = (String) s_activityid.the_value;
		SharkTransaction st = (SharkTransaction) transaction.the_value;
		 
		log.info("VerifyInvoiceData - processid: " + processId + ", activityid: " + activityId);

		// These are declared outside the try so the finally block can tell whether loading
		// succeeded; they stay null if the lookup throws before assigning them.
		Map<String, Object> activityContextMap = null;
		Map<String, Object> processContextMap = null;

		// Comment text for add into process
		String commentText = "";

		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();
				
		try {
			// Get process context map and activity context map
			log.debug("Pobieranie map kontekstowych zadania i procesu.");
			activityContextMap = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
			processContextMap = SharkClientFunctions.getProcessContextMap(st, processId);

			// A null or empty map is only logged and execution carries on. The finally block still
			// saves both maps if neither is null, even if one is empty.
			if (activityContextMap == null || activityContextMap.size() <= 0 || processContextMap == null || processContextMap.size() <= 0) {
				log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
			}

			
		} catch (Exception e) {
			commentText = "Wystąpił błąd podczas weryfikacji danych z faktury. Skontaktuj się z administratorem w celu rozwiązania problemu.";			
			log.error(e.getMessage(), e);
			return;
		} finally {
			// commentText stays empty on the normal path, so a comment is added only after the
			// catch block has set the error text.
			if(!StringUtils.isBlank(commentText)){
				try {
					Tools.addComment(processId, activityId, commentText);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			// Both maps must be non-null. If the activity map loaded but the process lookup threw,
			// neither map is saved.
			if (activityContextMap != null && processContextMap != null) {
				// Save activity and process context maps
				log.debug("Zapis mapy kontekstowej zadania i procesu.");
				try {
					// The activity context is written first. If that write throws, the process
					// context is not written and the error is only logged.
					activityService.setActivityContext(processId, activityId, activityContextMap);
					processService.setProcessContext(processId, processContextMap);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				log.debug("Zapis mapy kontenkstowej powiódł się.");
			}
		}
	}
}
