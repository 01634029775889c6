/*
 * Prepares the process history page for one workflow process instance. execute checks the login
 * and can short-circuit a re-sort request using the history kept in the session. Otherwise it
 * resolves the process id, loads the history, and inside a read-only Shark transaction fetches the
 * process to build its conditional menu and localized name. The results go into session and
 * request attributes for the showProcessHistory view. generateMenu saves a
 * ProcessHistoryActionSection in the SectionHolder so that menu conditions are evaluated against
 * the process id, type, name and state.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProcessHistoryForm;
import com.talrarex.util.HistoryVariable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.bpmn.BPMNController;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuItem;
import com.valdador.plugin.framework.web.support.Section;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.ui.section.SectionHolder;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.transaction.TransactionStatus;

public class ShowProcessHistoryAction extends Action {

	public static Logger log = Logger.getLogger(ShowProcessHistoryAction.class);

	private static SectionHolder sectionHolder = SpringContext.getBean(SectionHolder.class);

	private static WebFragmentsManager webFragmentsManager = SpringContext.getBean(WebFragmentsManager.class);

	/**
	 * Fallback process id, used when neither the request nor the form supplies one.
	 */
	public String m_sProcessId = null;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("******************************ShowProcessHistoryAction********************");
		HistoryVariable[] aViewList1 = null;
		HistoryVariable[] activitiesHistory = null;
		final String processId;
		String procId = null;

		ProcessHistoryForm processHistoryForm = (ProcessHistoryForm) form;
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		}
		String refresh = "";
		refresh = request.getParameter("srt");
		if (refresh == null) {
			refresh = "0";
		}
		log.debug("Sort:" + refresh);
		// srt=1 reuses the history saved in the session by an earlier call and skips all lookups;
		// if nothing is saved yet, processing continues as for a fresh request.
		if (refresh.compareToIgnoreCase("1") == 0) {
			aViewList1 = (HistoryVariable[]) session.getAttribute("activitiesHistory");
			if (aViewList1 != null) {
				log.debug("activitiesHistory not null:" + aViewList1);
				return mapping.findForward("showProcessHistory");
			} else {
				log.debug("viewList null:" + aViewList1);
			}
		}

		// The process id comes from the ProcessId parameter first, then from the form, then from
		// m_sProcessId; tasks comes from the parameter, then from the form.
		procId = request.getParameter("ProcessId");

		String tasks = request.getParameter("tasks");
		if (processHistoryForm != null) {
			if (tasks == null) {
				tasks = (processHistoryForm).getTasks();
			}
			if (procId == null) {
				procId = (processHistoryForm).getProcessId();
			}
		}
		if (StringUtils.isEmpty(procId) && StringUtils.isNotEmpty(m_sProcessId)) {
			log.debug("Pobieram zewnętrzne id procesu:" + m_sProcessId);
			procId = m_sProcessId;
		}
		log.debug(" procId: " + procId);

		// The history is loaded outside the transaction below, using the resolved procId.
		activitiesHistory = HistoryVariable.getProcessHistory(procId);

		String processName = null;
		String processId2 = procId;

		SharkTransactionTemplate tx = new SharkTransactionTemplate();
		tx.setReadOnly(true);

		// A separate final copy is needed because procId is reassigned above, and the anonymous
		// callback can only capture final or effectively final locals.
		processId = processId2;
		// The read-only transaction both sets the menu request attribute and returns the localized
		// process name; execute has no handler of its own for failures in this callback.
		processName = tx.execute(new SharkTransactionCallback<String>() {
			@Override
			public String doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
				ExecutionAdministration ea = SharkFunctions.getExecutionAdministration(transaction);
				WfProcess proc = ea.getProcess(transaction, processId);
				request.setAttribute("menu", generateMenu(proc, transaction));
				return LanguageUtils.getProcessName(proc.name(transaction), SharkFunctions.getProcessDefId(transaction, processId));
			}

		});

		Locale locale = LocaleContextHolder.getLocale();
		// tasks equal to "true" in any letter case selects the Zadan message; any other value,
		// including null, selects Uzytkownikow.
		if ((tasks != null) && (tasks.compareToIgnoreCase("TRUE") == 0)) {
			request.setAttribute("viewtasks", MessageHelper.getMessage("Zadan", locale));
		} else {
			request.setAttribute("viewtasks", MessageHelper.getMessage("Uzytkownikow", locale));
		}

		int uriLenght = request.getRequestURI().length();
		int urlLenght = request.getRequestURL().length();
		String contextPath = request.getRequestURL().toString().substring(0, urlLenght - uriLenght);
		contextPath = contextPath + request.getContextPath();

		AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
		String processDefId = adminMisc.getProcessDefinitionId(procId);

		// activitiesHistory is what a later srt=1 request reuses; procName is stored alongside it.
		session.setAttribute("activitiesHistory", activitiesHistory);
		session.setAttribute("procName", processName);

		request.setAttribute("contextPath", contextPath);
		request.setAttribute("contextPath1", contextPath);
		request.setAttribute("processDefId", processDefId);
		request.setAttribute("processId", procId);
		request.setAttribute("tasks", tasks);
		request.setAttribute("simulationAvailable", BPMNController.isProcessSimulationAvailable());
		request.setAttribute("actionName", "SimulateProcess");
		request.setAttribute("auditSuccess", true);
		// Gantt charts are enabled when the GanttChart.Enabled property is missing; any set value
		// other than true, in any letter case, disables them.
		request.setAttribute("showGantt",
				Boolean.valueOf(Shark.getInstance().getProperties().getProperty("GanttChart.Enabled", "true")));

		return mapping.findForward("showProcessHistory");
	}

	/**
	 * Must run inside the caller's transaction, since every process accessor takes it. The section
	 * describing this process is saved in the shared SectionHolder, and the menu registered under
	 * the section key is then filtered by applying its conditions to that section.
	 */
	private List<MenuItem> generateMenu(WfProcess proc, SharkTransaction transaction) throws BaseException {
		String id = proc.key(transaction);
		String type = SharkFunctions.getProcessDefId(transaction, id);
		String name = LanguageUtils.getProcessName(proc.name(transaction), type);
		String state = proc.state(transaction);

		ProcessHistoryActionSection section = new ProcessHistoryActionSection(id, type, name, state);
		sectionHolder.save(section);
		return webFragmentsManager.getMenu(ProcessHistoryActionSection.KEY).applyConditions(section).getItems();
	}

	/**
	 * Description of one process that the history menu conditions are evaluated against; its
	 * fields are set only in the constructor, and KEY ties it to the menu fetched in generateMenu.
	 */
	public static class ProcessHistoryActionSection extends Section {

		public static final String KEY = "system.process.history.menu";

		private String processId;
		private String processType;
		private String processName;
		private ProcessState processState;

		public ProcessHistoryActionSection(String id, String type, String name, String state) {
			super(KEY);
			this.processId = id;
			this.processType = type;
			this.processName = name;
			// The raw Shark state string is converted once into a ProcessState.
			this.processState = ProcessState.getState(state);
		}

		public String getProcessId() {
			return processId;
		}

		public String getProcessName() {
			return processName;
		}

		public String getProcessType() {
			return processType;
		}

		public ProcessState getProcessState() {
			return processState;
		}

	}

}
