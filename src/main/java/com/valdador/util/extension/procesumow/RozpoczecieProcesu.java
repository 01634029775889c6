/*
 * Tool-agent step that initializes a contract process. It reads the process and activity context
 * maps and may reassign the registering role. It fills identyfikator_umowy when empty, stamps the
 * registration and receipt dates, and writes a warning into przedmiot_umowy when the number
 * already exists. Each change goes into both maps, and the finally block saves both maps whenever
 * both were loaded, even after an exception. An exception also records a comment on the activity
 * through ClientTools.addComment.
 */
package com.valdador.util.extension.procesumow;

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

    /**
     * The process and activity ids come from each Shark AppParameter's the_value; transaction is
     * not read.
     */
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
	log.debug("****** RozpoczecieProcesu void execute ******");

	Map<String, Object> contextActivityMap = null;
	Map<String, Object> contextProcessMap = null;
	String processID = (String)processId.the_value;
	String activityID = (String)activityId.the_value;
	ProcessService processService = ServiceFactory.getProcessService();
	ActivityService activityService = ServiceFactory.getActivityService();
	String  commentText = null;

	try {
		log.debug("Pobieranie map kontekstowych zadania i procesu.");
		contextProcessMap = processService.getProcessContext(processID);
		contextActivityMap = activityService.getActivityContext(processID, activityID);

		// A null or empty map ends the method early. The finally block still runs, but commentText
		// stays null, so no comment is added, and saving happens only when both maps are non-null.
		if (contextActivityMap == null || contextActivityMap.size() <= 0 || 
				contextProcessMap == null || contextProcessMap.size() <= 0) {
			log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
			return;
		}
		
		log.debug("Pobranie zmiennych: Initiator, identyfikator_umowy.");

        String identyfikator_umowy = (String)contextProcessMap.get("identyfikator_umowy");
        String initiator = (String)contextProcessMap.get("Initiator");

        log.debug("contractId=" + identyfikator_umowy);
        log.debug("initiator=" + initiator);
        // Reassignment runs only for processes started by admin or SYSTEM, compared
        // case-insensitively; any other initiator keeps the user's choice.
        if (initiator.equalsIgnoreCase("admin") || initiator.equalsIgnoreCase("SYSTEM"))
        {
        	//Jeśli proces nie był zainicjalizowany przez żadnego z wyżej wymienionych,
        	//nie ma potrzeby nadpisywania wyboru użytkownika 
        	ClientTools.setProperAssignment("um_rejestrujacy_umowe", contextActivityMap, contextProcessMap);
        }

        if (identyfikator_umowy != null)  {
        	// An empty id is replaced by the next generated value and put into both maps, and a
        	// non-empty id is kept. A null id is only logged, and processing continues.
        	if (identyfikator_umowy.isEmpty()){
        		log.debug("Generowanie wartości zmiennej identyfikator_umowy.");
        		identyfikator_umowy = ClientTools.generateNextId("99 ", "pm_proces_umow_identyfikator_umowy");
				contextActivityMap.put("identyfikator_umowy", identyfikator_umowy);
				contextProcessMap.put("identyfikator_umowy", identyfikator_umowy);
        	}
        	log.debug("identyfikator_dokumentu=" + identyfikator_umowy);
        }
        else {
        	log.error("Problem z pobraniem zmiennej identyfikator umowy - null.");
        }

        log.debug("Ustawienie daty rejestracji i wpływu.");
        // One timestamp is formatted for both fields in both maps, so the registration and receipt
        // dates always match.
        Date dateTime = Calendar.getInstance().getTime();
        contextActivityMap.put("data_rejestracji", Tools.convertDateFromDateToString(dateTime));
        contextProcessMap.put("data_rejestracji", Tools.convertDateFromDateToString(dateTime));
        contextActivityMap.put("data_wplywu", Tools.convertDateFromDateToString(dateTime));
        contextProcessMap.put("data_wplywu", Tools.convertDateFromDateToString(dateTime));
        
        log.debug("Ustawienie powiodło się: " + Tools.convertDateFromDateToString(dateTime));        
        
        // The uniqueness check uses the id as it stands after generation. When it reports a
        // duplicate, przedmiot_umowy in both maps is overwritten with a warning naming the number.
        if (!ClientTools.isBarcodeIsUnique(identyfikator_umowy, processID, "box_unikalny_id_umowy")) {
        	contextActivityMap.put("przedmiot_umowy", "UWAGA !!!\n\nDokument o nr " + identyfikator_umowy + " istnieje już w systemie PlusWorkflow.");
        	contextProcessMap.put("przedmiot_umowy", "UWAGA !!!\n\nDokument o nr " + identyfikator_umowy + " istnieje już w systemie PlusWorkflow.");
        }		
    } 
	catch (Exception e) {
        commentText = "Wystąpił błąd w zadaniu inicjalizującym proces. Skontaktuj się z administratorem w celu rozwiązania problemu.";
        log.error(e.getMessage(), e);
    } 
	finally {
    	if (!StringUtils.isBlank(commentText)) {
    		try {
    			ClientTools.addComment(processID, activityID, commentText);
    		} catch (Exception e1) {
        		log.error(e1.getMessage(), e1);					
			}
    	}

    	// Saving happens after the comment step. A failure while saving is logged and not
    	// rethrown, and the success message is logged either way.
    	if (contextActivityMap != null && contextProcessMap != null) {
    		log.debug("Zapis mapy kontekstowej zadania i procesu.");
    		try {
	    		activityService.setActivityContext(processID, activityID, contextActivityMap);
	    		processService.setProcessContext(processID, contextProcessMap);
    		}
        	catch (Exception e) {
        		log.error(e.getMessage(), e);
        	}
    		log.debug("Zapis mapy kontenkstowej powiódł się.");
    	}
    }
}
}
