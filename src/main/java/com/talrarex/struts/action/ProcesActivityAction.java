/*
 * Opens a workflow task for the logged-in user. It finds the activity and process IDs, then asks
 * the Shark engine whether the user currently holds an assignment for that activity, accepts it if
 * it is not yet accepted, and fills the request with what the task form needs. IDs come from
 * request parameters; if either is missing they come from the instance fields, then from the
 * session. A request with no logged-in user parks the IDs in the session and goes to "welcome".
 * Closed and future tasks, and calls with procName "procname", are handed to other actions. Engine
 * work runs in one Shark transaction, committed on success and rolled back on error, and a static
 * map records which user is accepting which activity on this server.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.workflow.activities.ActivityStatus;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.struts.form.TaskBeanForm;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.form.FormBuilderService;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.springframework.context.i18n.LocaleContextHolder;

public class ProcesActivityAction extends Action {


	public static Logger log = Logger.getLogger(ProcesActivityAction.class);
	public static Logger testlog = Logger.getLogger("TestLog");
	public static Logger performanceLog = Logger.getLogger("PerformanceLog");
	public boolean m_bDefaultTab=false;
	/**
	 * Text shown on the task page. Each call overwrites it from the "message" parameter, and it is
	 * replaced later by the re-acceptance warning when a status record exists.
	 */
	public String m_sMessage="";
	/**
	 * Fallback IDs, used only when a request parameter is missing and both fields are non-empty;
	 * otherwise the session values are used.
	 */
	public String m_activityId;
	public String m_processKey;

	/**
	 * Mapa zawierajaca identyfikatory aktualnie przetwarzanych activity
	 * oraz nazwy uzytkownikow, ktorzy je przetwarzaja.
	 */
	private static final ConcurrentHashMap<String, String> lockedActivities = new ConcurrentHashMap<>();


	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.debug("******************************ProcesActivityAction********************");
		Date dt = new Date();
		Locale locale = LocaleContextHolder.getLocale();
		HttpSession session = request.getSession(false);
		// getSession(false) does not create a session, so with no session the user name is null
		// and the login check below sends the request to "welcome".
		String sUserName = session != null ? (String)session.getAttribute("username") : null;
		String sOriginalUserName = session != null ? (String)session.getAttribute("originalusername") : null;
		// Tags this request's log lines with its start time and user name; NDC.remove clears the
		// thread's context stack before the method returns.
		NDC.push("*******"+dt.getTime()+"_"+sUserName+"***** *");

		String activityId = request.getParameter("activityId");
		String processKey = request.getParameter("processKey");
		String devMode = request.getParameter("devMode");
		String redirect = request.getParameter("redirect");

		// Only a non-blank parameter is resolved through MessageHelper; a null or blank value is
		// kept as it is.
		m_sMessage =request.getParameter("message");
		if (StringUtils.isNotBlank(m_sMessage)) {
			m_sMessage = MessageHelper.getOptionalMessage(m_sMessage,locale);
		}

		// The two IDs are replaced together: if only processKey is missing, a valid activityId
		// parameter is also discarded in favour of the fields or the session.
		if ((activityId == null) || (processKey == null)){
			if(StringUtils.isNotEmpty(m_activityId) && 
					StringUtils.isNotEmpty(m_processKey)){
				//Dane pobierane z zmiennych globalnych
				activityId = m_activityId;
				processKey = m_processKey;
				log.debug("GLOBAL VARIABLE");
			}else{
				// With no session both IDs keep their request values, so one of them may still be
				// null.
				activityId = session != null ? (String)session.getAttribute("activityId") : activityId;
				processKey = session != null ? (String)session.getAttribute("processKey") : processKey;
				log.debug("SESSION");
			}
		}
		
		// Not logged in: the IDs and an "externalClick" marker are kept in the session so the same
		// task can be resumed after login.
		if (session==null || session.getAttribute("username")==null)
		{
			if (session!=null)
			{
				session.setAttribute("externalClick", "ProcesActivity");
				session.setAttribute("activityId", activityId);
				session.setAttribute("processKey", processKey);
			}
			NDC.pop();
			NDC.remove();
			
			return mapping.findForward("welcome");
		}
		// A logged-in user consumes the marker, and the session IDs are cleared so a later call
		// does not reopen this task by accident.
		String sExternalClick = (String)session.getAttribute("externalClick");
		if (sExternalClick!=null)
		{
			if (sExternalClick.compareToIgnoreCase("ProcesActivity")==0)
			{
				session.setAttribute("externalClick", null);
				session.setAttribute("activityId", null);
				session.setAttribute("processKey", null);
				
			}
		}
		String activitystate = "";
		//parametr okreslajacy czy wywolanie bylo z kalendarza
		String sCal = request.getParameter("cal");

		String processName = request.getParameter("procName");
		String processTaskType = request.getParameter("procTaskType");

		log.debug("activityId: " + activityId + " processKey: " + processKey);

		session.setAttribute("OperatorMode", "FALSE");

		/* zadania zamkniete i przyszle obslugiwane sa przez wyszukiwanie
		lub historie procesu */
		if(processTaskType==null || 
			(processTaskType.compareToIgnoreCase("closeTask")!=0 && processTaskType.compareToIgnoreCase("futureTask")!=0)) {
			// An open task (type null or anything other than closeTask/futureTask) whose procName
			// is "procname", ignoring case, is shown as the work list instead.
			if(processName!=null && processName.compareToIgnoreCase("procname")==0){
				log.debug("call showWorkListAction.execute");
				NDC.pop();
				NDC.remove();
				ShowWorkListAction showWorkListAction = new ShowWorkListAction();
				return showWorkListAction.execute(mapping, form, request, response);
			}
			
		} else {
			// A closed or future task with procName "procname" goes to the task search with a new,
			// empty form.
			if(processName!=null && processName.compareToIgnoreCase("procname")==0){
				log.debug("call SearchTaskAction.execute");
				TaskBeanForm taskSearchBeanForm = new TaskBeanForm();	
				NDC.pop();
				NDC.remove();
				SearchTaskAction searchTaskAction = new SearchTaskAction();
				return searchTaskAction.execute(mapping, taskSearchBeanForm, request, response);
			}
			
			log.debug("call ShowDetailHistoryAction.execute");
				
			// Any other closed or future task opens its history; the IDs are passed through fields
			// so that older session state is not used.
			ShowDetailHistoryAction showDetailHistoryAction = new ShowDetailHistoryAction();
			/* przekazanie identyfikatora zadania i procesu
			(a nie stanu z sesji) */
			showDetailHistoryAction.m_histActivityId=activityId;
			showDetailHistoryAction.m_processKey=processKey;
			NDC.pop();
			NDC.remove();
			return showDetailHistoryAction.execute(mapping, form, request, response);
			
		}

				
		//Sprawdzenie, czy dany user może wykonać to zadanie
		SharkTransaction sharkTransaction = Shark.getInstance().createTransaction();
		String processDefId = ""; 
		String activityDefId = ""; 
		org.enhydra.shark.xpdl.elements.Package pack = null;
		try{
			String domain = (String)session.getAttribute("domain");
			
			ExecutionAdministration eAdmin =  Shark.getInstance().getAdminInterface().getExecutionAdministration();
			
			// A null domain or "plusworkflow" connects with the session password; any other domain
			// connects with an empty password.
			if(domain == null || domain.compareTo("plusworkflow")==0 ){
				eAdmin.connect(sharkTransaction, (String)session.getAttribute("username"), (String)session.getAttribute("password"), "KlientTestowy", null);
 
			}else{
				eAdmin.connect(sharkTransaction, (String)session.getAttribute("username"), "", "KlientTestowy", null);
			}
			WfResource resource = eAdmin.getResource(sharkTransaction ,sUserName );
			WfAssignment assignment = null;
			try{
				// An exception from the assignment lookup is treated as the task being already
				// done or taken by someone else.
				assignment = SharkFunctions.GetWfAssignment(sharkTransaction, eAdmin, processKey, activityId, sUserName);
			}catch(Exception e)
			{
				log.debug("UWAGA. Bieżące zadanie zostało już wykonane",e);
				request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika",locale)+".");
				NDC.pop();
				NDC.remove();
				return mapping.findForward("notask");
			}
			
			try{
				if(assignment == null){
					log.debug("Użytkownik: "+sUserName+" nie może wykonać tego zadania");
					
					// With no assignment, the message depends on whether any running activity of
					// the process has a key containing activityId (a substring match): if so it is
					// "being done by another user", otherwise "already completed".
					String[] states = {"open.running"};
					WfActivity[] runningWfActivities = SharkFunctions.getWfActivities(sharkTransaction, processKey, states);
					boolean activityIsRunning = false;
					if(!ArrayUtils.isEmpty(runningWfActivities)) {
						for(WfActivity runningWfActivity : runningWfActivities) {
							if(runningWfActivity.key(sharkTransaction).contains(activityId)) {
								activityIsRunning = true;
								break;
							}
						}
					}
					if(activityIsRunning) {
						request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_wykonywane_jest_ono_przez_innego_uzytkownika",locale)+".");
					}else {
						request.setAttribute("message", MessageHelper.getOptionalMessage("Zadanie_zostalo_juz_zrealizowane",locale)+".");
					}
					NDC.remove();
					return mapping.findForward("notask");
				}else{
					// An assignment that exists but is not among this resource's work items
					// belongs to another user.
					if(!resource.is_member_of_work_items(sharkTransaction, assignment)){
						log.debug("Użytkownik: "+sUserName+" nie może wykonać tego zadania");
						request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_wykonywane_jest_ono_przez_innego_uzytkownika",locale)+".");
						NDC.remove();
						return mapping.findForward("notask");
					}
				}
			}catch(Exception e){
				log.debug("Bieżące zadanie zostało już wykonane", e);
				log.error(e.getMessage(), e);
				request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika",locale)+".");
				NDC.pop();
				NDC.remove();
				return mapping.findForward("notask");
			}	
			String sActivityState = assignment.activity(sharkTransaction).state(sharkTransaction);
			// A suspended activity is rejected before any state change or acceptance.
			if (sActivityState.compareTo("open.not_running.suspended")==0)
			{
				log.warn("Użytkownik: "+sUserName+" nie może wykonać tego zadania gdyz jest ono zawieszone");
				request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_zadanie_jest_zawieszone",locale)+".");
				NDC.remove();
				return mapping.findForward("notask");
			}
			// The IDs are stored in the session only after the checks pass, so the session
			// fallback above later reuses a task this user was allowed to open.
			session.setAttribute("activityId", activityId);
			session.setAttribute("processKey", processKey);
			log.debug("zmieniam stan");
			WfActivity acc = assignment.activity(sharkTransaction);
			boolean bAccepted = assignment.get_accepted_status(sharkTransaction);
			// Acceptance runs only when the assignment is not yet accepted: the activity is moved
			// to open.running if needed, and the accept time is saved.
			if (!bAccepted)
			{
				try{
					activitystate = acc.state(sharkTransaction);
					log.debug("Current state:"+activitystate);
					if(activitystate.compareToIgnoreCase("open.running")!=0)
					{
					   log.debug("zmieniam stan na OPEN.");
					   acc.change_state(sharkTransaction, "open.running");
					}
					
					DBManagement.SaveAcceptedTime(activityId, true);
					//Synchronizacja dla zapytan z tego samego serwera
					if (lockedActivities.putIfAbsent(activityId, sUserName) != null) {
						log.debug("Activity[" + activityId + "] is processed by user["
								+ lockedActivities.get(activityId) + "]");
						request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik", locale) + ": " + sUserName + " "
								+ MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_zostalo_ono_juz_wykonane_lub_jest_aktualnie_wykonywane_przez_innego_uzytkownika", locale) + ".");
						return mapping.findForward("notask");
					}		
				}catch(Exception e)
				{
					// Failures while accepting do not stop the request. They are logged as a
					// warning if the activity still ended up open.running, and as an error
					// otherwise.
					activitystate = acc.state(sharkTransaction);
					log.debug("Current state:"+activitystate,e);
					if(activitystate.compareToIgnoreCase("open.running")==0)
					log.warn("WARNING: błąd przy zmianie statusu:"+e.getMessage()+"-"+e.getLocalizedMessage()  );
					else
					{
						log.error(e.getMessage(), e);
					}
				}
			}
			
			// Re-reads the accepted status and, if accepted, fetches the assignment again to
			// confirm the user still holds it after the state change.
			bAccepted = assignment.get_accepted_status(sharkTransaction);
			if (bAccepted)
			{
				assignment = SharkFunctions.GetWfAssignment(sharkTransaction, eAdmin, processKey, activityId, sUserName);
				if(assignment == null){
					log.debug("Użytkownik: "+sUserName+" nie może wykonać tego zadania");
					request.setAttribute("message", MessageHelper.getOptionalMessage("Zadanie_zostalo_juz_zrealizowane",locale)+".");
					NDC.pop();
					NDC.remove();
					return mapping.findForward("notask");
				}else{
					if(!resource.is_member_of_work_items(sharkTransaction, assignment)){
						log.debug("zadanie zostało już przetworzone");
						request.setAttribute("message", MessageHelper.getOptionalMessage("Uzytkownik",locale)+": "+sUserName+" "+MessageHelper.getOptionalMessage("nie_moze_wykonac_tego_zadania_gdyz_wykonywane_jest_ono_przez_innego_uzytkownika",locale)+".");
						NDC.pop();
						NDC.remove();
						return mapping.findForward("notask");
					}
				}
			}
			
			// Definition IDs and the XPDL package are read in the same transaction before commit;
			// the page attributes below use them.
			AdminMisc adm = Shark.getInstance().getAdminInterface().getAdminMisc();
			processDefId = adm.getProcessDefinitionId(sharkTransaction, processKey);
			activityDefId = adm.getActivityDefinitionId(sharkTransaction, processKey, activityId);
			pack = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction,processKey);

			// Flush all data modifications to the database
			sharkTransaction.commit();
		}
		
		catch (Exception exception) {
			// Clear cache, rollback transaction, re-throw exceptions up
			if (sharkTransaction != null) {
				// The engine caches are emptied and the transaction rolled back. A failed rollback
				// is only logged, and the original exception is rethrown.
				try {
					Shark.getInstance().emptyCaches(sharkTransaction);
					sharkTransaction.rollback();
				} catch (TransactionException transactionException) {
					log.error(transactionException.getMessage(), transactionException);
				}
			}
			throw exception;
		} finally {
			// Release all database-related resources
			if (sharkTransaction != null)
				SharkFunctions.ClearSharkTransaction(sharkTransaction);

			// Runs on every exit from the try block, including the "notask" returns, so the lock
			// lasts only for this request. Comparing user names keeps the entry of another user's
			// request in place. sUserName is non-null here because of the login check.
			if (sUserName.equals(lockedActivities.get(activityId)))
				lockedActivities.remove(activityId);
		}
		
		//Aktualizacja komunikatu jeśli dla danej ID aktywności nastąpi ponowna akceptacja.
		ActivityStatus status = ActivityStatusManagerExtended.getActivityCurrentStatus(processKey, activityId);
		// Any existing status record for this activity replaces the message with the re-acceptance
		// warning, overriding the request's message.
		if (status != null) {
			m_sMessage = MessageHelper.getOptionalMessage("ponowna_akceptacja_warn_msg");
		}

		String sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sUserName);
		/*************Dynamiczne tworzenie buildera formularza (dynamic editor)*******************/
		FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);
		try{
			request.setAttribute("realusername",sRealName);
			request.setAttribute("taskusername", sUserName);
			request.setAttribute("originaltaskusername",sOriginalUserName);
			request.setAttribute("message",m_sMessage );
			request.setAttribute("processId", processKey);
			request.setAttribute("activityId", activityId);
			request.setAttribute("processDefId", processDefId);
			request.setAttribute("activityDefId", activityDefId);
			// pack is set only when the try block completes, so it is always assigned by this
			// point.
			request.setAttribute("packageId", pack.getId());
			request.setAttribute("packageVersion", pack.getInternalVersion());
			// The form model is built for this process, activity and user.
			request.setAttribute("valdadorForm", formBuilderService.buildForm(processKey, activityId, sUserName));
			// Boolean.valueOf yields true only for "true" in any letter case; null or other text
			// gives false.
			request.setAttribute("devMode", Boolean.valueOf(devMode).booleanValue());
			// A missing redirect becomes an empty string, so the page always receives a value.
			request.setAttribute("redirect", redirect == null ? "" : redirect);

			Date dt2 = new Date();
			// Pipe-separated timing record: action, user, activity and elapsed milliseconds; a
			// start at 1000 ms and an end at 1250 ms logs 250.
			performanceLog.debug("|ProcesActivity|"+sUserName+"|"+activityId+"|"+ (dt2.getTime()-dt.getTime()));


			log.debug("Execute in:"+ (dt2.getTime()-dt.getTime()));
			NDC.pop();
			NDC.remove();

			request.setAttribute("auditSuccess", true);
		
			// A calendar call (cal equal to "true", ignoring case) gets the "taskbody" view;
			// anything else gets the full "task" page.
			if (StringUtils.equalsIgnoreCase(sCal, "true")) {
				return mapping.findForward("taskbody");
			}
			else
			{
				return mapping.findForward("task");
			}
		}catch(Exception e)
		{
			// Failures while filling the request are logged and rethrown unchanged.
			log.error(e,e);
			throw e;
		}
	}
}
