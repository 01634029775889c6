/*
 * Start-of-process tool agent for incoming correspondence registration. It loads the process and
 * activity context maps. When both are non-empty, it fills in the document id, the registration
 * and receipt dates, and a warning on duplicate ids, and for admin or SYSTEM initiators an
 * assignment. Every change is written to both maps, and the finally block saves them, so edits
 * reach the workflow even when a later step fails.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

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

/**
 * Tool agent na potrzeby procesu rejestracji korespondencji przychodzącej.
 */
public class RozpoczecieProcesu {

	public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);

	public static void execute(AppParameter st, AppParameter processIdParam, AppParameter activityIdParam) {

		log.debug("****** RozpoczecieProcesu void execute ******");

		Map<String, Object> activityContextMap = null;
		Map<String, Object> processContextMap = null;
		String processId = (String) processIdParam.the_value;
		String activityId = (String) activityIdParam.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();
		String commentText = null;

		try {
			// Pobieranie map kontekstowych procesu i zadania z których będą brane dane.
			log.debug("Pobieranie map kontekstowych zadania i procesu.");

			processContextMap = processService.getProcessContext(processId);
			activityContextMap = activityService.getActivityContext(processId, activityId);
			// Both maps must be non-null and non-empty; otherwise only an error is logged. The
			// finally block still saves the maps unchanged when both are non-null.
			if ((activityContextMap != null) && (activityContextMap.size() > 0)
					&& (processContextMap != null) && (processContextMap.size() > 0)) {
					// Pobieranie z mapy kontekstowej procesu zmiennych potrzebnych do ustawienia innych pól

					log.debug("Pobranie zmiennych: Initiator, identyfikator_umowy.");
					String documentId = (String) processContextMap.get("identyfikator_dokumentu");
					String initiator = (String) processContextMap.get("Initiator");

					log.debug("documentId=" + documentId);
					log.debug("initiator=" + initiator);

					// A missing Initiator value throws here, and control lands in the catch block.
					if (initiator.equalsIgnoreCase("admin") || initiator.equalsIgnoreCase("SYSTEM"))
						ClientTools.setProperAssignment("rejestrujacy_korespondencje", activityContextMap, processContextMap);
					
					if (documentId != null)
					{
						// Only an empty id is replaced, with one generated from the named counter
						// using the "99 " prefix. A null id is logged and kept, and it later
						// reaches the uniqueness check as null.
						if (documentId.isEmpty()) {
							log.debug("Generowanie wartości zmiennej identyfikator_dokumentu.");
							// pobieranie wartości licznika do nadawania ID dokumentu
							documentId = ClientTools.generateNextId("99 ", "pm_proces_korespondencji_przychodzacej_identyfikator_dokumentu");

							activityContextMap.put("identyfikator_dokumentu", documentId);
							processContextMap.put("identyfikator_dokumentu", documentId);
						}
					log.debug("identyfikator_dokumentu=" + documentId);
					} else {
						log.error("Problem z pobraniem zmiennej identyfikator dokumentu - null.");
					}
					
					// ustawienie daty rejestracji i wpływu na bieżącą datę
					log.debug("Ustawienie daty rejestracji i wpływu.");
					// A single Date is taken, so both dates in both maps hold the same instant.
					Date currentDate = Calendar.getInstance().getTime();

					activityContextMap.put("data_rejestracji", Tools.convertDateFromDateToString(currentDate));
					processContextMap.put("data_rejestracji", Tools.convertDateFromDateToString(currentDate));

					activityContextMap.put("data_wplywu", Tools.convertDateFromDateToString(currentDate));
					processContextMap.put("data_wplywu", Tools.convertDateFromDateToString(currentDate));

					log.debug("Ustawienie powiodło się: " + Tools.convertDateFromDateToString(currentDate));

					// Sprawdzamy czy nie ma juz takiego id w systemie
					if (!ClientTools.isBarcodeIsUnique(documentId, processId, "box_unikalny_id_korespondencji_przychodzacej")) {						
						// Runs after the id is settled, so a generated id is checked too. A
						// duplicate only overwrites opis_sprawy with a warning and does not stop
						// the process.
						activityContextMap.put("opis_sprawy", "UWAGA !!!\n\nDokument o nr " + documentId + " istnieje już w systemie PlusWorkflow.");
						processContextMap.put("opis_sprawy", "UWAGA !!!\n\nDokument o nr " + documentId + " istnieje już w systemie PlusWorkflow.");
					}
					
				} else {
					log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
				}
		} catch (Exception e) {
			// The return still runs the finally block, which adds this text as an activity comment
			// and saves the maps loaded before the failure.
			commentText = "Wystąpił błąd w zadaniu inicjalizującym proces. Skontaktuj się z administratorem w celu rozwiązania problemu.";
			log.error(e.getMessage(), e);
			return;
		} finally {

			if (!StringUtils.isBlank(commentText)) {
				try {
					ClientTools.addComment(processId, activityId, commentText);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			// Zapis mapy kontekstowej zadania i procesu..
			if (activityContextMap != null && processContextMap != null) {
				log.debug("Zapis mapy kontekstowej zadania i procesu.");
				try {
					// The activity context is saved first. Both saves share one try, so a failure
					// there skips the process save and is only logged.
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
