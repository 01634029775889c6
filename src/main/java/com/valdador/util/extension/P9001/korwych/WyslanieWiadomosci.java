/*
 * Workflow tool step that gives the process a register number, mails the people listed in the
 * context's table and grants them access to the document. These steps run in order inside one try
 * block, so a failure skips the rest; the handler only logs and adds an admin comment. Afterwards
 * the same map is saved as both the process and the activity context, whether or not the try block
 * finished.
 */
package com.valdador.util.extension.P9001.korwych;

import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientMailSender;
import com.valdador.util.extension.P9001.tools.ClientTools;
import com.valdador.util.extension.P9001.tools.ProcessTools;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class WyslanieWiadomosci {

	public static Logger log = Logger.getLogger(WyslanieWiadomosci.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		
		//Wysłanie wiadomości do użytkowników z tabeli osób i nadanie im uprawnień do dokumentu
		try {
			// Runs first, so nr_rejestru is already in the map and is still saved if mailing fails
			// later.
			setRegisterNo(mProcessMap);
			String sLogins = Tools.getLoginsFromTable(mProcessMap, "dzial_symbol", "osoba_login", null);
			// An empty login string still gives one element, an empty string, because split on
			// empty input returns a one-element array.
			String[] aLogins = sLogins.split(";");
			List<String> lLogins = Arrays.asList(aLogins);

			ClientMailSender clientMailSender = new ClientMailSender(lLogins, "Informacja o korespondencji wychodzącej",
					"outgoingMailNotificatoin", sProcessId);
			
			
			Map<String, String> extraVarible = new HashMap<String, String>();
			// The link in the mail points to this process's most recent rejestracja_koresponden
			// activity.
			Activity activToShowInLink = ProcessTools
					.getLastActivityByProcesIdAndActivityDefinitionId(sProcessId, "rejestracja_koresponden");
			String sHistoryLink = Tools.getHistoryLink(sProcessId, activToShowInLink.getActivityId());
			extraVarible.put("historylinkcust", sHistoryLink);
			clientMailSender.setmExtraMailValues(extraVarible);
			
			clientMailSender.sendMessages();

			log.debug("Rozpoczynam przypisywanie osob do dokumentu " + sLogins);
			ClientTools.addUsersToDocumentPermissionList(mProcessMap, sLogins, sProcessId);

		} catch (Exception ex) {
			log.error("Nie powiodło się wysyłanie wiadomości do użytkowników" + ex.getMessage(), ex);
			Tools.addCommentAsAdmin(
					"Nie udało się wysłać powiadomień. Skontaktuj się z administratorem systemu.",
					sActivityId, sProcessId);
		}
		
		processService.setProcessContext(sProcessId, mProcessMap);
		ActivityService activityService = ServiceFactory.getActivityService();
		activityService.setActivityContext(sProcessId, sActivityId, mProcessMap);
	}

	/**
	 * Takes the next value of a sequence named NrRejestru plus the lokalizacja value, so each
	 * location keeps its own count. The sequence is created with arguments 0 and 1 when it does
	 * not exist. A missing lokalizacja gives the name NrRejestrunull.
	 */
	private static void setRegisterNo(Map<String, Object> mProcessMap) {
		String sLokalizacja = (String) mProcessMap.get("lokalizacja");
		SequenceService sequenceService = ServiceFactory.getSequenceService();
		String sSequenceName = "NrRejestru" + sLokalizacja;
		if (!sequenceService.sequenceExist(sSequenceName)) {
			sequenceService.createSequence(sSequenceName, 0, 1);
		}
		Long lNextValue = sequenceService.getNextSequenceValue("NrRejestru" + sLokalizacja);
		mProcessMap.put("nr_rejestru", lNextValue.toString());
	}

}
