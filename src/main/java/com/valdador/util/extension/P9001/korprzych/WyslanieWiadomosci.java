/*
 * Sends the incoming-correspondence notice. Logins gathered by Tools.getLoginsFromTable from the
 * dzial_powiadomienie and osoba_login_powiadomien keys get a mail with the
 * incomingMailNotificatoin template, carrying a history link to the latest potwierdzenie_odbioru_k
 * activity. Those logins are then added to the document's permission list. A failure is logged and
 * posted as an admin comment, and either way the context is saved to both the process and the
 * current activity.
 */
package com.valdador.util.extension.P9001.korprzych;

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
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class WyslanieWiadomosci {
	public static Logger log = Logger.getLogger(WyslanieWiadomosci.class);

	public static void execute(
			AppParameter transaction,
			AppParameter processId,
			AppParameter activityId) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		try{
			String sLogins = Tools.getLoginsFromTable(mProcessMap, "dzial_powiadomienie", "osoba_login_powiadomien", null);
			String[] aLogins = sLogins.split(";");
			ClientMailSender clientMailSender = new ClientMailSender(Arrays.asList(aLogins),"Informacja o korespondencji przychodzącej", "incomingMailNotificatoin",sProcessId);
			Map<String, String> extraVarible = new HashMap<String, String>();
			// The link targets the last activity with definition potwierdzenie_odbioru_k, not the
			// activity running this step.
			Activity activToShowInLink = ProcessTools.getLastActivityByProcesIdAndActivityDefinitionId(sProcessId, "potwierdzenie_odbioru_k");
			String sHistoryLink = Tools.getHistoryLink(sProcessId,activToShowInLink.getActivityId());
			extraVarible.put("historylinkcust", sHistoryLink);
			clientMailSender.setmExtraMailValues(extraVarible);
			clientMailSender.sendMessages();	
			// Permissions are granted only after sending returned normally; an exception earlier
			// in the block skips this step.
			ClientTools.addUsersToDocumentPermissionList(mProcessMap, sLogins, sProcessId);
		}catch(Exception ex){
			log.error("Nie powiodło się wysyłanie wiadomości do użytkowniów"+ex.getMessage());
			Tools.addCommentAsAdmin("Nie udało się wysłać powiadomień. Skontaktuj się z administratorem systemu.", sActivityId, sProcessId);
		}
		// Runs after the try block, so the context is saved whether or not the notification
		// succeeded.
		processService.setProcessContext(sProcessId, mProcessMap);
		ActivityService activityService = ServiceFactory.getActivityService();
		activityService.setActivityContext(sProcessId, sActivityId, mProcessMap);
	}
}
