/*
 * Runs as the first activity of an outgoing-correspondence process and prepares its context. It
 * loads the process and activity maps and continues only when both are non-empty. It fixes the
 * "pracownik" assignment for admin or SYSTEM initiators, generates an identifier when the stored
 * one is empty, and stamps the registration date. It also puts a warning into "opis" when the
 * identifier is not unique. Any exception adds a comment to the activity. Both maps are saved at
 * the end whenever both were fetched, so edits made before a failure are still persisted.
 */
package com.valdador.util.extension.proceskorespondencjiwychodzacej;

import com.valdador.pwfl.tools.ClientTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class RozpoczecieProcesu {
	
	public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);

	public static void execute(
			AppParameter st,
			AppParameter processIdParam,
			AppParameter activityIdParam) 
		{
		
		log.debug("****** RozpoczecieProcesu void execute ******");
		
		//deklaracja zmiennych
		Map<String,Object> activityContextMap = null;
		// Declared outside the try so the save step after it can reach both maps even when an
		// exception was thrown.
		Map<String,Object> processContextMap = null;
		
		String processId = (String)processIdParam.the_value;
		String activityId = (String)activityIdParam.the_value;
		
		String documentId;
		String initiator;
		String commentText = null;
		
		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();
		
		String opis;
		
		try {			
			log.debug("Pobieranie map kontekstowych zadania i procesu.");			
			// Pobranie mapy kontekstowej procesu
			processContextMap = processService.getProcessContext(processId);
			// Pobranie mapy kontekstowej zadania
			activityContextMap = activityService.getActivityContext(processId, activityId);
			
			// An empty map counts as a failure: nothing is changed, though non-null empty maps are
			// still written back below.
			if (activityContextMap == null || activityContextMap.size() <= 0 || processContextMap == null || processContextMap.size() <= 0) {
				log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
			} else {			
				log.debug("Pobranie zmiennych: Initiator, identyfikator_umowy.");			
					// 1. Pobranie wartości ze zmiennej "Initiator" (z mapy procesu)
					documentId = (String)processContextMap.get("identyfikator");
					initiator = (String)processContextMap.get("Initiator");
					
					log.debug("documentId=" + documentId);
					log.debug("initiator=" + initiator);					
					
					// 2. Ustawienie prawidłowego przypisania do zmiennej pracownik
					// Przypisanie w zadaniu
					if (initiator.equalsIgnoreCase("admin") || initiator.equalsIgnoreCase("SYSTEM")) {
						ClientTools.setProperAssignment("pracownik", activityContextMap, processContextMap);
					}					
					
				log.debug("Pobranie zmiennych: identyfikator");
				// 3. Pobranie lub generowanie wartości zmiennej "identyfikator"
					if(documentId != null) {
						if (documentId.isEmpty()) {
							log.debug("Generowanie wartości zmiennej identyfikator.");
							// The new identifier goes into both maps so the activity form and the
							// process see the same value.
							documentId = ClientTools.generateNextId("99 ", "pm_proces_korespondencji_wychodzacej_identyfikator"); 
							// Ustawienie wygenerowanej wartości zmiennej identyfikator w mapach kontekstowych
							activityContextMap.put("identyfikator", documentId);
							processContextMap.put("identyfikator", documentId);
						}
						log.debug("identyfikator=" + documentId);
					} else {
						log.error("Problem z pobraniem zmiennej identyfikator dokumentu - null.");
					}				
				
				log.debug("Ustawienie daty rejestracji i wpływu.");
					// One Date instance feeds both maps, so the two stored registration dates are
					// always identical.
					Date currentDate = Calendar.getInstance().getTime();
					activityContextMap.put("data_rejestracji", Tools.convertDateFromDateToString(currentDate));					
					processContextMap.put("data_rejestracji", Tools.convertDateFromDateToString(currentDate));					
					
					log.debug("Ustawienie powiodło się: " + Tools.convertDateFromDateToString(currentDate));
				// Sprawdzenie czy identyfikator nie istnieje już w systemie.
				if(!ClientTools.isBarcodeIsUnique(documentId, processId, "box_unikalny_id_korespondencji_wychodzacej")) {	
					opis = "UWAGA !!!" + "\n\n";
					opis += "Dokument o nr " + documentId + " istnieje już w systemie PlusWorkflow.";
					activityContextMap.put("opis", opis);
					processContextMap.put("opis", opis);
				}
			}
		} catch (Exception e) {
			// commentText is set only here, so the finally block adds a comment to the activity
			// only after a failure. A failure while adding the comment is just logged.
			commentText = "Wystąpił błąd w zadaniu inicjalizującym proces. Skontaktuj się z administratorem w celu rozwiązania problemu."; 
			log.error(e.getMessage(), e);
		} finally {
			if (!(StringUtils.isBlank(commentText))) {
				try { 
					ClientTools.addComment(processId, activityId, commentText);				
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		
		// Saving the activity map comes first; if it throws, the process map is not saved and the
		// error is only logged.
		if (activityContextMap != null && processContextMap != null) {
			//Zapisanie mapy kontekstowej procesu
			log.debug("Zapis mapy kontekstowej zadania i procesu.");			
			try {
				// Zapis mapy kontekstowej zadania
				activityService.setActivityContext(processId, activityId, activityContextMap);
				// Zapis map kontekstowej procesu				
				processService.setProcessContext(processId, processContextMap);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			log.debug("Zapis mapy kontenkstowej powiódł się.");			
		}
	}
}
