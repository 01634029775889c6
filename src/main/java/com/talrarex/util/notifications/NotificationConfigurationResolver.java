/*
 * Builds the text of a workflow notification for one Shark process and activity. It loads a
 * template for the process definition and the current language from the database, falling back to
 * a default row, and replaces each ${name} placeholder with a process variable or a computed meta
 * value. getString must run first in each use, because it fills wfActivity, wfProcess,
 * processContext and notifConf, which resolve, getMetaVariable and getAssigments then read. A
 * users_delivered placeholder that finds no recipients cancels the whole message, and getString
 * turns that into an empty string.
 */
package com.talrarex.util.notifications;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.notifications.NotificationConfiguration;
import com.talrarex.database.notifications.NotificationConfigurationDAO;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.util.GlobalParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.HistoryNotAvailable;
import org.enhydra.shark.api.client.wfmodel.InvalidState;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.util.MultiValueMap;

/**
 * Holds per-call state in its fields, and each getString call overwrites that state.
 */
public class NotificationConfigurationResolver {
	/**
	 * log4j logger
	 */
	private static Logger log = Logger.getLogger(NotificationConfigurationResolver.class);
	
	/**
	 * Holds the activityEnd, processEnd and activityDeliver templates, and getString picks one of
	 * them by typeOfNotification.
	 */
	private NotificationConfiguration notifConf;
	
	/**
	 * Process variables keyed by variable id, loaded in getString and read by getVariableValue; it
	 * stays null until getString runs.
	 */
	private Map<String,Object> processContext;
	private Map<String,Object> userNames;
	private StringBuffer builder;
	
	/**
	 * Used for the Shark lookups and also written into the HTML links built for the link and
	 * historylist placeholders.
	 */
	private String processId;
	private String activityId;
	/**
	 * Rodzaj powiadomienia
	 * activityEnd
	 * processEnd
	 * activityDelivered
	 */
	private String typeOfNotification; 
	
	/**
	 * Supplies the "n_a" text that stands in for missing variables and for end times of objects
	 * that are not closed yet.
	 */
	private MessageSourceAccessor messageSource;
	/**
	 * Translates XPDL keys into display names for processes and activities.
	 */
	private I18Nxpdl xpdl;
	
	private WfProcess wfProcess;
	private WfActivity wfActivity;
	
	/**
	 * Maps a process id to the activity keys whose not-started assignees count for
	 * users_delivered; when it is null, getAssigments looks at every not-started activity of
	 * wfProcess instead.
	 */
	private MultiValueMap<String, String> processesWithActivities;
	
	public NotificationConfigurationResolver(String processId, String activityId,
			String typeOfNotification, MessageSourceAccessor messageSource, I18Nxpdl xpdl) throws TransactionException, BaseException, ConnectFailed, NotConnected {
		// Passes a null map, so users_delivered is gathered from this process only.
		this(processId, activityId, typeOfNotification, messageSource, xpdl, null);
	}
	
	
	
	
	public NotificationConfigurationResolver(
			String processId, 
			String activityId,
			String typeOfNotification, 
			MessageSourceAccessor messageSource, 
			I18Nxpdl xpdl,
			MultiValueMap<String, String> processesWithActivities) throws TransactionException, BaseException, ConnectFailed, NotConnected {
		this.processId=processId;
		this.activityId=activityId;
		this.typeOfNotification=typeOfNotification;
		this.messageSource=messageSource;
		this.xpdl=xpdl;
		this.processesWithActivities=processesWithActivities;
	}
	
	
	/**
	 * Queries by process definition id and language, and retries with "default_configuration" and
	 * the same language when nothing matches. It returns the first row, so when neither query
	 * finds a row, list.get(0) throws IndexOutOfBoundsException after the commit.
	 */
	public static NotificationConfiguration getConfiguration(String processDefId, String lang) {
		Transaction transaction=null;
		try {
			Session session = HibernateUtil.getSession();
			transaction = session.beginTransaction();
			NotificationConfiguration nc = new NotificationConfiguration();
			nc.setProcessDefId(processDefId);
			nc.setLang(lang);
			List<NotificationConfiguration> list = NotificationConfigurationDAO.get(session, nc, 0, 0);
			if(list.size()==0)
			{
				nc.setProcessDefId("default_configuration");
				list = NotificationConfigurationDAO.get(session, nc, 0, 0);
			}
			transaction.commit();
			return list.get(0);
		} 
		catch (HibernateException he) 
		{
			// The rollback is attempted before the original exception is rethrown, and a failed
			// rollback is only logged so it does not hide the first error.
			try {
				transaction.rollback();
			} catch (HibernateException he1) {
				log.error(he1.getMessage(), he1);
			}
			throw he;
		}
	}
	
	
	/*------------------------metody publiczne-----------------------*/
	public String getString(SharkTransaction tx) throws Exception {
		
		// These loads must come before resolve, because the meta variables and getVariableValue
		// read these fields.
		wfActivity = SharkFunctions.getWfActivity(tx, processId, activityId);
		wfProcess = SharkFunctions.getWfProcess(tx, processId);
		processContext = SharkFunctions.GetProcessContext(tx, wfProcess);
		
		String processDefId = SharkFunctions.getProcessDefId(tx, processId);
		// The template language is the language code of the current Spring locale, for example
		// "en".
		notifConf=getConfiguration(processDefId, LocaleContextHolder.getLocale().getLanguage());
		
		try
		{
			if (typeOfNotification.equals("activityEnd")) {
				return resolve(notifConf.getActivityEnd(), tx);
			}
			else if (typeOfNotification.equals("processEnd")) {
				return resolve(notifConf.getProcessEnd(), tx);
			}
			else if (typeOfNotification.equals("activityDelivered")) {
				return resolve(notifConf.getActivityDeliver(), tx);
			}				
			else throw new RuntimeException();
		}
		catch(NoNotificationToSendException e) {
			// Raised only for users_delivered with no recipients, so that notification becomes an
			// empty string.
			return "";
		}
	}
	
	private Object getVariableValue(String variableId) {
		return processContext.get(variableId);
	}
	
	/**
	 * Works in two passes. First it collects each placeholder's value into a map, then it replaces
	 * every occurrence. For example, "Task ${meta_activityname} for ${orderNo}" looks up the meta
	 * value "activityname" and the context variable "orderNo". A placeholder that appears twice is
	 * computed again on each match but stored once.
	 */
	private String resolve(String notif, SharkTransaction tx) throws BaseException, HistoryNotAvailable, InvalidState, NoNotificationToSendException {
		log.debug("Rozwiązywanie powiadomienia: "+notif);
		Map<String,Object> replacement = new HashMap<String,Object>();
		Pattern pattern = Pattern.compile("\\$\\{[^}]*\\}");
		Matcher matcher = pattern.matcher(notif);
		while(matcher.find()) {
			String group = matcher.group();
			log.debug("Znaleziono zmienną: "+group);
			String variableName = trimVariableName(group);
			Object variableValue = null;
			if(variableName.startsWith("meta_")){
				// The "meta_" prefix is five characters long and is cut off, so "meta_link" is
				// looked up as "link".
				variableValue = getMetaVariable(variableName.substring(5), tx);
			}
			else
				variableValue = getVariableValue(variableName);
			// No value in the map is ever null, which is why toString is called on each one below.
			if(variableValue == null) variableValue = messageSource.getMessage("n_a");
			
			log.debug("Zamieniono: "+variableName+" na: "+variableValue);
			replacement.put(variableName, variableValue);
		}
		for(Map.Entry<String,Object> replace:replacement.entrySet()) {
			// quoteReplacement keeps any "$" or "\" in a value literal instead of treating it as a
			// group reference.
			notif = notif.replaceAll("\\$\\{"+replace.getKey()+"\\}", Matcher.quoteReplacement(replace.getValue().toString()));
		}
		return notif;
		
		
		
	}
	
	
	/**
	 * Checks the names in turn and throws RuntimeException for any unknown name, which resolve
	 * does not catch. The "time" variants format only "HH:mm:ss", while the "day" variants give
	 * "yyyy-MM-dd HH:mm:ss". Both treat Shark's Long as epoch milliseconds and use the JVM default
	 * time zone.
	 */
	private Object getMetaVariable(String variableName, SharkTransaction tx) throws BaseException, HistoryNotAvailable, InvalidState, NoNotificationToSendException {

		/* Meta variables that we support:
		 * processtype - translated process definition name
		 * processname - process name
		 * activityname - translated activity definition name
		 * users_delivered - list of users who got the activity delivered
		 * link - link to process history
		 * historylist - link to activity details
		 * activitystarttime, activitystartday, processstarttime, processstartday, activityendtime, processendtime 
		 *  activityendday, processendday
		 */
		if (variableName.equals("processtype")) {
			String procDefId = SharkFunctions.getProcessDefId(tx, processId);
			String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
			return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).getKey());
		}
		if (variableName.equals("processname")) {
			return CoreTools.getProcessName(xpdl, wfProcess.name(tx), SharkFunctions.getProcessDefId(tx, processId));
		}
		if(variableName.equals("activitystarttime")) {
			Long startTime = Shark.getInstance().getAdminInterface().getAdminMisc().getActivityStartedTime(tx, processId, activityId);
			Date startDate = new Date(startTime.longValue());
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			return df.format(startDate);
		}
		if(variableName.equals("activitystartday")) {
			Long startTime = Shark.getInstance().getAdminInterface().getAdminMisc().getActivityStartedTime(tx, processId, activityId);
			Date startDate = new Date(startTime.longValue());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(startDate);
		}
		if(variableName.equals("processstarttime")) {
			Long startTime = Shark.getInstance().getAdminInterface().getAdminMisc().getProcessStartedTime(tx, processId);
			Date startDate = new Date(startTime.longValue());
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			return df.format(startDate);
		}
		if(variableName.equals("processstartday")) {
			Long startTime = Shark.getInstance().getAdminInterface().getAdminMisc().getProcessStartedTime(tx, processId);
			Date startDate = new Date(startTime.longValue());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(startDate);
		}
		if(variableName.equals("activityendtime")) {
			// The finish time is read only when the state starts with "closed", such as
			// "closed.completed"; otherwise "n_a" is returned.
			if(!wfActivity.state(tx).startsWith("closed")) return messageSource.getMessage("n_a");
			Long finishTime = Shark.getInstance().getAdminInterface().getAdminMisc().getActivityFinishTime(tx, processId, activityId);
			Date endDate = new Date(finishTime.longValue());
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			return df.format(endDate);
		}
		if(variableName.equals("activityendday")) {
			if(!wfActivity.state(tx).startsWith("closed")) return messageSource.getMessage("n_a");
			Long finishTime = Shark.getInstance().getAdminInterface().getAdminMisc().getActivityFinishTime(tx, processId, activityId);
			Date endDate = new Date(finishTime.longValue());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(endDate);
		}
		if(variableName.equals("processendtime")) {
			if(!wfProcess.state(tx).startsWith("closed")) return messageSource.getMessage("n_a");
			Long finishTime = Shark.getInstance().getAdminInterface().getAdminMisc().getProcessFinishTime(tx, processId);
			Date endDate = new Date(finishTime.longValue());
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			return df.format(endDate);
		}
		if(variableName.equals("processendday")) {
			if(!wfProcess.state(tx).startsWith("closed")) return messageSource.getMessage("n_a");
			Long finishTime = Shark.getInstance().getAdminInterface().getAdminMisc().getProcessFinishTime(tx, processId);
			Date endDate = new Date(finishTime.longValue());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(endDate);
		}
		if (variableName.equals("activityname")) {
			String procDef = SharkFunctions.getProcessDefId(tx, processId);
			String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDef);
			String actDef = SharkFunctions.getActivityDefId(tx, processId, activityId);
			// Builds the translation key from package, process definition and activity definition
			// ids, in that order.
			return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDef).forActivity(actDef).getKey());
		}
		if (variableName.equals("historylist")) {
			StringBuffer sb = new StringBuffer();
			// The link is prefixed with the servlet context path, so it works when the application
			// is deployed under a path other than root.
			sb.append("<a href=\""+GlobalParams.getServletContext().getContextPath()+"/ShowDetailHistory.do?histActivityId=").append(activityId)
			.append("&ProcessId=").append(processId).append("\">link</a>");
			
			return sb.toString();
		}
		if(variableName.equals("link")) {
			StringBuffer sb = new StringBuffer();
			sb.append("<a href=\""+GlobalParams.getServletContext().getContextPath()+"/ShowProcessHistory.do?ProcessId=").append(processId).append("\">link</a>");
			return sb.toString();
		}
		
		// Turns each assignee resource key into a real user name and joins them with ", ", so two
		// keys give "NameA, NameB".
		if(variableName.equals("users_delivered")) {
			List<String> realUsernames = new ArrayList<String>();
			List<String> usernames = getAssigments(tx);
			for (String string : usernames) {
				realUsernames.add(CoreTools.GetRealUserName(string));
			}
			String usersDelivered = StringUtils.join(realUsernames, ", ");
			// An empty join means no recipients, and the exception aborts the whole notification
			// rather than only this placeholder.
			if(StringUtils.isEmpty(usersDelivered))
				throw new NoNotificationToSendException();
			return usersDelivered;
		}
		
		throw new RuntimeException("Nie ma takiego");
	}

	
	private String trimVariableName(String variableWithBraces) {
		// Cuts off the leading "${" and the trailing "}". For "${abc}" of length 6, substring(2,
		// 5) gives "abc".
		return variableWithBraces.substring(2, variableWithBraces.length()-1);
	}
	
	
	
	public Map<String, Object> getUserNames() {
		return userNames;
	}
	
	public void setUserNames(Map<String, Object> userNames) {
		this.userNames = userNames;
	}
	
	
	/**
	 * Collects assignee resource keys of activities in state "open.not_running.not_started". The
	 * same user appears once for each assignment found.
	 */
	private List<String> getAssigments(SharkTransaction tx) throws BaseException, InvalidState {
		List<String> usernames = new ArrayList<String>();
		if(processesWithActivities != null) {
			// In this branch InvalidState, ConnectFailed and NotConnected are only logged, so the
			// names gathered up to the failure are still returned. In the else branch these
			// exceptions propagate.
			try {
				// The loop variable shadows the processId field, so each map key is looked up as
				// its own process.
				for (String processId : processesWithActivities.keySet()) {
					
					WfActivityIterator activityIterator = SharkFunctions.getWfProcess(tx, processId).get_activities_in_state(tx, "open.not_running.not_started");
					List<String> activitiesInProcess = processesWithActivities.get(processId);
					// The iterator is read exactly how_many times, one get_next_object call per
					// activity.
					int count = activityIterator.how_many(tx);
					for (int i = 0; i < count; i++) {
						WfActivity activity = activityIterator.get_next_object(tx);
						// Only activities whose key is listed for this process contribute
						// assignees.
						if(activitiesInProcess.contains(activity.key(tx))) {
							WfAssignment[] assigments = activity.get_sequence_assignment(tx, -1);
							for (WfAssignment wfAssignment : assigments) {
								usernames.add(wfAssignment.assignee(tx).resource_key(tx));
							}
						}
					}
				}
			} catch (InvalidState e) {
				log.error(e.getMessage(), e);
			} catch (ConnectFailed e) {
				log.error(e.getMessage(), e);
			} catch (NotConnected e) {
				log.error(e.getMessage(), e);
			}
		} else {
			WfActivityIterator activityIterator = wfProcess.get_activities_in_state(tx, "open.not_running.not_started");
			int count = activityIterator.how_many(tx);
			for (int i = 0; i < count; i++) {
				WfActivity activity = activityIterator.get_next_object(tx);
				WfAssignment[] assigments = activity.get_sequence_assignment(tx, -1);
				for (WfAssignment wfAssignment : assigments) {
					usernames.add(wfAssignment.assignee(tx).resource_key(tx));
				}
			}
		}
		return usernames;
	}
}
