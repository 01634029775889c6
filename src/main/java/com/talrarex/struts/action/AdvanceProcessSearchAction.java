/*
 * Serves the advanced process and task search page. Each request first builds parallel maps that
 * describe the fixed search fields: their form index, label, type, subtype, and list labels and
 * keys. The request's search form is then merged with the copy stored in the session. A POST
 * stores the form and redirects to a GET of the same action. A GET reads displaytag paging,
 * sorting and export parameters, runs the database search and count, and fills request attributes
 * for the result view. The offset, sort and form are saved back into the session, where the next
 * request uses them as fallbacks. Excel and CSV exports can bypass the page and stream the full
 * result straight into the response.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.Right;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.ActionButtons;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.Authorization;
import com.talrarex.util.DisplaytagExportController;
import com.talrarex.util.ProcesType;
import com.talrarex.util.ProcessSearchExtras;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.workflowData.ActivityData;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuItem;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;
import com.valdador.pwfl.web.ui.section.SectionHolder;
import com.valdador.pwfl.workflow.search.ActivitySearchQuery;
import com.valdador.pwfl.workflow.search.ProcessSearchQuery;
import com.valdador.pwfl.workflow.search.SearchQuery;
import com.valdador.pwfl.workflow.search.SearchResultActionSection;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.displaytag.properties.MediaTypeEnum;
import org.displaytag.util.ParamEncoder;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Struts action with no instance state. Everything per request lives in local variables, request
 * attributes or session attributes.
 */
public class AdvanceProcessSearchAction extends Action {

	public static Logger log = Logger.getLogger(AdvanceProcessSearchAction.class);
	/**
	 * Both beans are fetched from the Spring context once, at class initialization, and shared by
	 * every request.
	 */
	private static WebFragmentsManager webFragmentsManager = SpringContext.getBean(WebFragmentsManager.class);
	private static SectionHolder sectionHolder = SpringContext.getBean(SectionHolder.class);
        /**
         * Receives one pipe-separated line per completed search: user, view name and elapsed
         * milliseconds.
         */
        public static Logger performanceLog = Logger.getLogger("PerformanceLog");

	/**
	 * Returns the "welcome" forward when there is no logged-in session, a redirect for POST, null
	 * after a streamed export, "showResult" on success and "showSearchForm" when any exception
	 * escapes.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
	                             HttpServletRequest request, HttpServletResponse response) {
		log.debug("******************************AdvanceProcessSearchAction********************");
		// Start time for the elapsed-milliseconds entry written to the performance log at the end.
		Date dt = new Date();
		I18N oMessage = new I18N(request);

		// Decides whether the database search runs at all. It becomes true for source=displaytag,
		// for source=filter, when the saved view asks for it, or when there is no view.
		boolean bShowSearchResultOnResult = Boolean.FALSE;
		// Becomes true once any task field has a value or is active. It then selects the activity
		// query for the menu and the "activitiesSearch" flag for the page.
		boolean bActivitiesSearch = Boolean.FALSE;

		try {
			String sSource = "";
			String pageNr = "";
			String sVal = "";
			String exportType = "";
			boolean bExport = false;
			// This default is replaced a few lines below by the user's own page size.
			int iPageSize = 20;
			int iMaxPageSize = 0;
			int iOffset = 0;
			int iPageNr = 0;

			String sOrder;
			String sOrderVal;
			String sSortColumnNr;
			String sSortColumnNrVal;
			int iSortOrderType = 0;
			int iSortColumnNr = 0;
			String sSortColumnName = "";
			String sView_Name = "";

			// Passing false means no session is created for an anonymous request, so such requests
			// go to "welcome".
			HttpSession session = request.getSession(false);

			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}

			String userName = (String) session.getAttribute("username");

			// Mapa wiazaca nazwe zmiennej z jej numerem na formularzu
			HashMap<String, Integer> hmVariables = new HashMap<>();
			// Display labels for the fixed fields, resolved through the request's message bundle.
			HashMap<String, String> hmVariablesViewName = new HashMap<>();
			// Mapa definiujaca typ zmiennej
			HashMap<String, String> hmVariablesTypes = new HashMap<>();
			HashMap<String, String> hmVariablesSubTypes = new HashMap<>();
			// Mapa wiazaca nazwe listy z jej podpowiedziami (dla typu LISTBOX)
			HashMap<String, String[]> hmVariablesListValues = new HashMap<>();
			// Mapa wiazaca nazwe listy z kluczami jej pozycji
			HashMap<String, String[]> hmVariablesListKeys = new HashMap<>();

			// These indices are the slots of the fixed fields in the form's "variable" array.
			// Later code reads slot 0 (processType), slot 9 (taskName) and slot 17 (procDefId)
			// directly, so the form must keep this order.
			hmVariables.put("processType", new Integer(0));
			hmVariables.put("procName", new Integer(1));
			hmVariables.put("procDescr", new Integer(2));
			hmVariables.put("procInitiator", new Integer(3));
			hmVariables.put("procStateSelect", new Integer(4));
			hmVariables.put("realizationPercent", new Integer(5));
			hmVariables.put("procStart", new Integer(6));
			hmVariables.put("procFinish", new Integer(7));
			hmVariables.put("processDeadline", new Integer(8));
			hmVariables.put("taskName", new Integer(9));
			hmVariables.put("taskStateSelect", new Integer(10));
			hmVariables.put("taskUser", new Integer(11));
			hmVariables.put("taskStart", new Integer(12));
			hmVariables.put("taskFinish", new Integer(13));
			hmVariables.put("taskDeadline", new Integer(14));
			hmVariables.put("onlyActiveTask", new Integer(15));
			hmVariables.put("onlyLoggedUserTask", new Integer(16));
			hmVariables.put("procDefId", new Integer(17));

			hmVariablesViewName.put("processType", oMessage.getString("Typ_procesu"));
			hmVariablesViewName.put("procName", oMessage.getString("Nazwa_procesu"));
			hmVariablesViewName.put("procDescr", oMessage.getString("Opis_procesu"));
			hmVariablesViewName.put("procInitiator", oMessage.getString("Inicjator"));
			hmVariablesViewName.put("procStateSelect", oMessage.getString("Status_procesu"));
			hmVariablesViewName.put("realizationPercent", oMessage.getString("Procent_realizacji"));
			hmVariablesViewName.put("procStart", oMessage.getString("Data_rozpoczecia"));
			hmVariablesViewName.put("procFinish", oMessage.getString("Data_zakonczenia"));
			hmVariablesViewName.put("processDeadline", oMessage.getString("Przekroczenie_terminu_w_dn"));
			hmVariablesViewName.put("taskName", oMessage.getString("Nazwa_zadania"));
			hmVariablesViewName.put("taskStateSelect", oMessage.getString("Status_zadania"));
			hmVariablesViewName.put("taskUser", oMessage.getString("Uzytkownik"));
			hmVariablesViewName.put("taskStart", oMessage.getString("Data_rozpoczecia"));
			hmVariablesViewName.put("taskFinish", oMessage.getString("Data_zakonczenia"));
			hmVariablesViewName.put("taskDeadline", oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
			hmVariablesViewName.put("onlyActiveTask", oMessage.getString("Tylko_zadania_do_wykonania"));
			hmVariablesViewName.put("onlyLoggedUserTask", oMessage.getString("Tylko_moje_zadania"));
			hmVariablesViewName.put("procDefId", oMessage.getString("n_a"));

			// The two "only..." checkbox fields have no entry here. When they are active columns,
			// their type comes out as null rather than the STRING default.
			hmVariablesTypes.put("processType", "STRING");
			hmVariablesTypes.put("procName", "STRING");
			hmVariablesTypes.put("procDescr", "STRING");
			hmVariablesTypes.put("procInitiator", "STRING");
			hmVariablesTypes.put("procStateSelect", "STRING");
			hmVariablesTypes.put("realizationPercent", "STRING");
			hmVariablesTypes.put("procStart", "DATE");
			hmVariablesTypes.put("procFinish", "DATE");
			hmVariablesTypes.put("processDeadline", "INTEGER");
			hmVariablesTypes.put("taskName", "STRING");
			hmVariablesTypes.put("taskStateSelect", "STRING");
			hmVariablesTypes.put("taskUser", "STRING");
			hmVariablesTypes.put("taskStart", "DATE");
			hmVariablesTypes.put("taskFinish", "DATE");
			hmVariablesTypes.put("taskDeadline", "INTEGER");
			hmVariablesTypes.put("procDefId", "STRING");

			// Only these three fixed fields are LISTBOX. The subtype of every other fixed field is
			// null when it is looked up.
			hmVariablesSubTypes.put("procStateSelect", "LISTBOX");
			hmVariablesSubTypes.put("taskStateSelect", "LISTBOX");
			hmVariablesSubTypes.put("processType", "LISTBOX");

			// Labels and keys are parallel arrays paired by index. For tasks, the fourth label
			// pairs with the key "open%", so the task list has seven entries against six for
			// processes.
			hmVariablesListValues.put("procStateSelect", new String[]{oMessage.getString("Uruchomiony"), oMessage.getString("Oczekujacy_na_uruchomienie"), oMessage.getString("Zawieszony"), oMessage.getString("Zakonczony"), oMessage.getString("Przerwany"), oMessage.getString("Anulowany")});
			hmVariablesListValues.put("taskStateSelect", new String[]{oMessage.getString("Uruchomione"), oMessage.getString("Oczekujace_na_uruchomienie"), oMessage.getString("Zawieszone"), oMessage.getString("Otwarte"), oMessage.getString("Zakonczone"), oMessage.getString("Przerwane"), oMessage.getString("Anulowane")});

			hmVariablesListKeys.put("procStateSelect", new String[]{"open.running", "open.not_running.not_started", "open.not_running.suspended", "closed.completed", "closed.terminated", "closed.aborted"});
			hmVariablesListKeys.put("taskStateSelect", new String[]{"open.running", "open.not_running.not_started", "open.not_running.suspended", "open%", "closed.completed", "closed.terminated", "closed.aborted"});

			// The processType list offers only the process types that pass the view-right check
			// for this user.
			List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
			List<ProcesType> alNewProcTypes = filterUnauthorizedProcesses(alProcTypes, userName);

			String[] processTypeValues = new String[alNewProcTypes.size()];
			String[] processTypeKeys = new String[alNewProcTypes.size()];

			// Fills name and id arrays at the same index, so a list label always lines up with its
			// key.
			for (int i = 0; i < processTypeValues.length; i++) {
				processTypeValues[i] = (alNewProcTypes.get(i)).getSProcTypeName();
				processTypeKeys[i] = (alNewProcTypes.get(i)).getSProcTypeId();
			}
			hmVariablesListValues.put("processType", processTypeValues);
			hmVariablesListKeys.put("processType", processTypeKeys);

			// source=displaytag is added by the POST redirect below, so the GET that follows a
			// submit always runs the search.
			sSource = request.getParameter("source");
			if (sSource != null && sSource.compareToIgnoreCase("displaytag") == 0) {
				bShowSearchResultOnResult = Boolean.TRUE;
			}

			// The page size comes from the user's settings. It drives the offset computation and
			// is overwritten with the total count when exporting.
			iPageSize = UsersManagement.getUserDefinedPageSize(userName);
			String sViewId = request.getParameter("viewId");

			UserSearchViewTable userSearchViewTable = null;

			// A viewId missing from the request falls back to the session. A blank one becomes "",
			// which means "no saved view" further down.
			if (sViewId == null || sViewId.compareToIgnoreCase("") == 0) {
				sViewId = (String) session.getAttribute("viewId");
				if (StringUtils.isBlank(sViewId)) {
					sViewId = "";
				}
			}

			DBManagement dbManagement = new DBManagement();

			DynaActionForm advanceSearchForm = (DynaActionForm) form;
			// A form stored by an earlier request takes precedence over the one Struts bound to
			// this request.
			DynaActionForm sessionForm = (DynaActionForm) session.getAttribute("advanceSearchBean");

			if (sessionForm != null) {
				// A filter submit clears the stored paging, sort and filter state. It then copies
				// each submitted variable over the stored variable with the same name
				// (case-insensitive) and marks it active. Stored fields that the filter did not
				// submit keep their earlier values.
				if (sSource != null && sSource.compareToIgnoreCase("filter") == 0) {
					session.setAttribute("m_bFilterSearch", null);
					session.setAttribute("filterVariableListForm", null);
					session.setAttribute("iOffset", null);
					session.setAttribute("iSortOrderType", null);
					session.setAttribute("sSortColumnName", null);
					session.setAttribute("advanceSearchBean", null);

					bShowSearchResultOnResult = Boolean.TRUE;

					AdvanceVariableForm[] searchVariable = (AdvanceVariableForm[]) advanceSearchForm.get("variable");
					AdvanceVariableForm[] sessionVariable = (AdvanceVariableForm[]) sessionForm.get("variable");

					for (int i = 0; i < searchVariable.length; i++) {
						if (searchVariable[i] != null && (searchVariable[i]).getName() != null) {

							for (int j = 0; j < sessionVariable.length; j++) {
								if (sessionVariable[j] != null && (sessionVariable[j]).getName() != null && (sessionVariable[j]).getName().compareToIgnoreCase((searchVariable[i]).getName()) == 0) {
									sessionVariable[j] = searchVariable[i];
									(sessionVariable[j]).setActive("on");
								}
							}
						}
					}
					advanceSearchForm = sessionForm;
				} else {
					// Outside a filter submit, the stored form replaces the bound form completely.
					// This includes a POST made while a form is already stored.
					advanceSearchForm = sessionForm;
				}
			}

			// A saved view can turn on the form display and result display. An unknown viewId
			// leaves both flags as they were.
			if (sViewId != null && sViewId.compareToIgnoreCase("") != 0) {
				userSearchViewTable = dbManagement.getUserSearchView(sViewId);
				if (userSearchViewTable != null) {
					sView_Name = userSearchViewTable.getViewName();
					log.debug("Nazwa widoku " + sView_Name);
					String sShowForm = userSearchViewTable.getShowFormOnResult();
					if (sShowForm != null && sShowForm.compareToIgnoreCase("true") == 0) {
						request.setAttribute("showForm", "TRUE");
					}
					String sShowSearchResultOnResult = userSearchViewTable.getShowSearchResultOnResult();
					if (sShowSearchResultOnResult != null && sShowSearchResultOnResult.compareToIgnoreCase("true") == 0) {
						bShowSearchResultOnResult = Boolean.TRUE;
					}
				}
			} else {
				bShowSearchResultOnResult = Boolean.TRUE;
			}

			if (advanceSearchForm != null) {
				// Post/redirect/get: the form is stored in the session and the browser is sent to
				// a GET. The GET picks the form up again from the session branch above, so a page
				// reload does not resubmit.
				if (request.getMethod().equals("POST")) {
					session.setAttribute("advanceSearchBean", advanceSearchForm);
					return new ActionForward("AdvanceProcessSearch.do?viewId=" + sViewId + "&source=displaytag", true);

				} else {

					try {
						// ParamEncoder gives displaytag's encoded parameter name for the table id
						// "task", and "p" is the page number. Page 3 with size 20 gives offset 40.
						// A missing or non-numeric page throws, the exception is swallowed, and
						// the offset stays 0.
						pageNr = new ParamEncoder("task").encodeParameterName("p");
						log.debug("pageNr:" + pageNr);
						sVal = request.getParameter(pageNr);
						log.debug("sVal:" + sVal);
						iPageNr = Integer.parseInt(sVal);
						iOffset = (iPageNr - 1) * iPageSize;
						if (iOffset < 0) {
							iOffset = 0;
						}
					} catch (Exception e) {
					}

					try {
						// Any value at all for displaytag's export parameter marks the request as
						// an export.
						exportType = new ParamEncoder("task").encodeParameterName("e");
						log.debug("exportType:" + exportType);
						sVal = request.getParameter(exportType);
						log.debug("sVal:" + sVal);
						if (sVal != null) {
							bExport = true;
						}
					} catch (Exception e) {
						log.debug("Blad, brak exportu");
					}

					ArrayList<AdvanceVariableForm> alVariableList = new ArrayList<>();

					// Copies variables up to the first empty slot. The copy is then ordered by
					// AdvanceVariableListComp, and that order is what the result columns and
					// sort-column lookup use.
					AdvanceVariableForm[] searchVariable = (AdvanceVariableForm[]) advanceSearchForm.get("variable");

					for (int i = 0; i < searchVariable.length; i++) {
						if (searchVariable[i] == null) {
							break;
						}

						alVariableList.add(searchVariable[i]);

						log.debug(searchVariable[i].getName() + ", " + searchVariable[i].getActive() + ", " + searchVariable[i].getValue() + ", " + searchVariable[i].getValue2() + ", " + searchVariable[i].getSortType() + ", " + searchVariable[i].getPosition() + ", " + searchVariable[i].getUpperCase());
					}

					AdvanceVariableListComp avc = new AdvanceVariableListComp();

					Collections.sort(alVariableList, avc);

					// Odbierz informacje dotyczace sortowania
					try {
						// Displaytag's "o" parameter carries the sort order and "s" carries the
						// sorted column.
						sOrder = new ParamEncoder("task").encodeParameterName("o");
						sSortColumnNr = new ParamEncoder("task").encodeParameterName("s");
						log.debug("sOrder:" + sOrder);
						sOrderVal = request.getParameter(sOrder);
						sSortColumnNrVal = request.getParameter(sSortColumnNr);
						log.debug("sOrderVal:" + sOrderVal);

						if (sOrderVal != null) {
							iSortOrderType = Integer.parseInt(sOrderVal);
							try {
								iSortColumnNr = Integer.parseInt(sSortColumnNrVal);
								// A numeric column number is halved to index the sorted variable
								// list: s=6 picks the fourth entry. A non-numeric value is taken
								// as the column name itself.
								AdvanceVariableForm var = alVariableList.get(iSortColumnNr / 2);
								sSortColumnName = var.getName();
							} catch (NumberFormatException numberEx) {
								sSortColumnName = sSortColumnNrVal;
							}
						} else {
							// With no order parameter, the sort saved in the session is reused, so
							// moving between pages keeps the last sort.
							sSortColumnName = (String) session.getAttribute("sSortColumnName");

							if (sSortColumnName != null) {
								Integer ISortOrderType = (Integer) session.getAttribute("iSortOrderType");
								if (ISortOrderType != null) {
									iSortOrderType = new Integer(ISortOrderType.intValue());
								} else {
									sOrder = new ParamEncoder("task").encodeParameterName("o");
									sOrderVal = request.getParameter(sOrder);
									if (sOrderVal != null) {
										iSortOrderType = Integer.parseInt(sOrderVal);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure above, such as an index past the end of the list, falls back
						// to the sort stored in the session in the same way.
						sSortColumnName = (String) session.getAttribute("sSortColumnName");
						if (sSortColumnName != null) {
							Integer ISortOrderType = (Integer) session.getAttribute("iSortOrderType");
							if (ISortOrderType != null) {
								iSortOrderType = new Integer(ISortOrderType.intValue());
							} else {
								sOrder = new ParamEncoder("task").encodeParameterName("o");
								sOrderVal = request.getParameter(sOrder);
								if (sOrderVal != null) {
									iSortOrderType = Integer.parseInt(sOrderVal);
								}
							}
						} else {
							log.debug("Blad, brak sort ");
						}
					}

					// Offset 0 and page size 0 are passed to the search together with the export
					// flag.
					if (bExport) {
						iOffset = 0;
						iPageSize = 0;
					}

					// Acts as an out-parameter of the search: its first element is read back as
					// the SQL used for counting.
					Vector vCountQuery = new Vector();
					ArrayList<AdvanceSearchResult> alResult = null;
					if (bShowSearchResultOnResult == Boolean.TRUE.booleanValue()) {
						// Sprawdź, czy nie wykonać którychś z eksportów
						if (bExport) {
							DisplaytagExportController dec = new DisplaytagExportController();
							String exportTypeParamName = new ParamEncoder("task").encodeParameterName("e");
							String exportType2 = request.getParameter(exportTypeParamName);
							// The system Excel or CSV writer is used only when its option is
							// enabled and the requested media code matches. Any other export
							// carries on to the normal result page, where displaytag renders it.
							if (dec.checkOption("UseSystemAdvanceSearchExcelExport")
									&& exportType2.equalsIgnoreCase(String.valueOf(MediaTypeEnum.EXCEL.getCode()))) {
								doExcelExport(searchVariable, userName, iSortOrderType, sSortColumnName, Tools.isNullOrEmpty(sViewId), request, response);
								// The response has already been written, so no forward is
								// returned.
								return null;
							} else if (dec.checkOption("UseSystemAdvanceSearchCsvExport")
									&& exportType2.equalsIgnoreCase(String.valueOf(MediaTypeEnum.CSV.getCode()))) {
								doCsvExport(searchVariable, userName, iSortOrderType, sSortColumnName, Tools.isNullOrEmpty(sViewId), request, response);
								return null;
							}
						}
						alResult = dbManagement.AdavanceProcessSearch(searchVariable, userName, iPageSize, iOffset, iSortOrderType, sSortColumnName, vCountQuery, Tools.isNullOrEmpty(sViewId), bExport, request);
					}

					// The count query exists only when the search ran. Without a search, the total
					// count is 0.
					if (alResult != null) {
						String sCountQuery = (String) vCountQuery.get(0);
						iMaxPageSize = dbManagement.getSizeAdavanceProcessSearch(searchVariable, userName, sCountQuery);
					} else {
						iMaxPageSize = 0;
					}

					// When exporting, the page size is set to the total count so that every row
					// lands on a single displaytag page.
					if (bExport) {
						iPageSize = iMaxPageSize;
					}

					ArrayList<ActivityVariable> alSortedVariableList = new ArrayList<>();

					// Definicja procesu, z ktorej pobierane sa zmienne
					WorkflowProcess wp = null;

					// A return of 0 means the right is granted, which is how the admin-mode test
					// below reads it. processRights stays -1 until a process is chosen.
					int iAdmRight = Authorization.CheckRight("System", userName, false);
					int processRights = -1;

					// Ustaw bActivitiesSearch, sprawdź prawa
					for (int i = 0; i < searchVariable.length; i++) {
						AdvanceVariableForm advSearchVariable = searchVariable[i];
						if (advSearchVariable == null) {
							continue;
						}
						String sVariableName = advSearchVariable.getName();
						String sValue = advSearchVariable.getValue();
						String sValue2 = advSearchVariable.getValue2();
						String sActive = advSearchVariable.getActive();
						String variableViewName = "";
						String variableType = "";
						String variableSubType = "";

						if (sVariableName == null) {
							break;
						}

						if (bActivitiesSearch == Boolean.FALSE && (sVariableName.compareToIgnoreCase("taskName") == 0 || sVariableName.compareToIgnoreCase("taskStateSelect") == 0 || sVariableName.compareToIgnoreCase("taskUser") == 0 || sVariableName.compareToIgnoreCase("taskStart") == 0 || sVariableName.compareToIgnoreCase("taskFinish") == 0 || sVariableName.compareToIgnoreCase("taskDeadline") == 0 || sVariableName.compareToIgnoreCase("onlyActiveTask") == 0 || sVariableName.compareToIgnoreCase("onlyLoggedUserTask") == 0) && (!(Tools.isNullOrEmpty(sValue)) || !(Tools.isNullOrEmpty(sValue2)) || (sActive != null && sActive.compareToIgnoreCase("on") == 0))) {
							bActivitiesSearch = Boolean.TRUE;
						}

						// Sprawdz prawa do procesu wybranego w processType
						if (sVariableName.compareToIgnoreCase("processType") == 0) {
							WorkflowProcess proc = SharkFunctions.getWorkflowProcessByDefId(sValue);
							processRights = checkProcessRights(userName, proc);
						}
						// Pobierz definicje procesu z procDefId
						if (sVariableName.compareToIgnoreCase("procDefId") == 0) {
							// Once procDefId has loaded a definition, every later variable whose
							// name is a data field of that process gets its label, type and
							// subtype from the definition.
							wp = SharkFunctions.getWorkflowProcessByDefId(sValue);
							processRights = checkProcessRights(userName, wp);
						}

						if (wp == null) {
							continue;
						} else {
							// Pobierz daną zmienną przekazaną z formularza z definicji procesu
							DataField dataField = wp.getDataField(sVariableName);

							if (dataField == null) {
								continue;
							}

							// The real array index replaces any earlier entry, and it marks the
							// name as described for the column-building loop below.
							hmVariables.put(sVariableName, new Integer(i));

							variableViewName = dataField.getName();
							hmVariablesViewName.put(sVariableName, variableViewName);

							ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();
							DataType dtType = dataField.getDataType();
							variableType = dtType.getDataTypes().getBasicType().getType().toString();
							hmVariablesTypes.put(sVariableName, variableType);

							if (variableExtendedAttributes.containsElement("SUBTYPE")) {
								ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("SUBTYPE");
								variableSubType = ea.getVValue();
							}
							if (variableExtendedAttributes.containsElement("VALUES")) {
								ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("VALUES");
								String sValues = ea.getVValue();
								String[] sValuesList = sValues.split("\n");
								// Jesli zmienna nie jest typu listboxlookup
								if (sValues.indexOf('<') != 0 || sValues.indexOf('>') != (sValues.length() - 1)) {
									hmVariablesListValues.put(sVariableName, sValuesList);
									hmVariablesListKeys.put(sVariableName, sValuesList);
								} else {
									variableSubType = "";
								}
							}
							hmVariablesSubTypes.put(sVariableName, variableSubType);
						}

					}

					// Builds one column description per active variable, in sorted order. Names
					// missing from hmVariables keep type STRING, an empty subtype and an empty
					// label.
					for (int i = 0; i < alVariableList.size(); i++) {
						//zmienna ktora bedzie dodana
						AdvanceVariableForm advSearchVariable = alVariableList.get(i);

						if (advSearchVariable.getActive() != null && (advSearchVariable.getActive()).compareTo("on") == 0) {
							String sName = advSearchVariable.getName();
							String sType = "STRING";
							String sSubType = "";
							String sViewName = "";
							String[] asValueList = null;
							String[] asKeyList = null;

							if (hmVariables.containsKey(sName)) {
								sViewName = hmVariablesViewName.get(sName);
								sType = hmVariablesTypes.get(sName);
								sSubType = hmVariablesSubTypes.get(sName);
								log.debug("sName:" + sName);
								asValueList = hmVariablesListValues.get(sName);
								asKeyList = hmVariablesListKeys.get(sName);
							}
							ActivityVariable actVar = new ActivityVariable(sName, sViewName, "");
							actVar.setM_sSubType(sSubType);
							actVar.setM_sVariableType(sType);
							actVar.setM_sValueList(asValueList);
							actVar.setM_sKeyList(asKeyList);
							// Every column carries the process definition id taken from slot 17.
							actVar.setProcDefId(searchVariable[17].getValue());
							alSortedVariableList.add(actVar);
						}
					}
					int iVarSetLength = alSortedVariableList.size();

					request.setAttribute("variableList", alSortedVariableList);
					request.setAttribute("VariableCount", new Integer(iVarSetLength));

					//adminMode
					if (iAdmRight == 0 || processRights == 0) {
						request.setAttribute("adminMode", "TRUE");
					} else {
						request.setAttribute("adminMode", "FALSE");
					}

					//showForm
					request.setAttribute("showForm", "FALSE");

					//activitiesSearch
					if (bActivitiesSearch == Boolean.TRUE) {
						request.setAttribute("activitiesSearch", "TRUE");
					} else {
						request.setAttribute("activitiesSearch", "FALSE");
					}

					//showSearchResultOnResult
					if (bShowSearchResultOnResult == Boolean.TRUE) {
						request.setAttribute("showSearchResultOnResult", "TRUE");
					} else {
						request.setAttribute("showSearchResultOnResult", "FALSE");
					}

					//viewName
					I18NCustom i18nCustom = new I18NCustom(LocaleContextHolder.getLocale());

					// The view name kept in the session is translated with the custom bundle for
					// the current locale. If nothing comes back, the generic search label is used.
					String viewName = i18nCustom.getString((String) session.getAttribute("viewName"));
					if (viewName != null && viewName.compareToIgnoreCase("") != 0) {
						request.setAttribute("viewName", viewName);
					} else {
						request.setAttribute("viewName", oMessage.getString("Wyszukiwanie"));
					}

					log.debug("Ilość wyników wyszukiwania:" + iMaxPageSize);

					// Obsługa widoków akceptujących wiele zadań
					String sAcceptManyTasks = (String) session.getAttribute("acceptManyTasks");
					// For views that accept many tasks at once, the confirm button is shown unless
					// the activity defines additional buttons of its own.
					if (sAcceptManyTasks != null && sAcceptManyTasks.compareToIgnoreCase("true") == 0) {
						request.setAttribute("acceptManyTasks", "TRUE");
						request.setAttribute("confirmButton", "TRUE");

						ActivityData activityData = new ActivityData();

						// ActivityName i processDefIdTMP do ustawienia przycisków dodatkowych
						String activityNameTMP = searchVariable[9].getValue();
						String processDefIdTMP1 = searchVariable[17].getValue();
						String processDefIdTMP2 = searchVariable[0].getValue();
						String processDefIdTMP = "";

						// Chooses the process definition id for the button lookup. If both ids are
						// equal, that id is used. If only one is non-empty, that one is used. If
						// both are set but differ, the id stays empty.
						if (processDefIdTMP1 != null && processDefIdTMP2 != null && processDefIdTMP1.length() > 0 && processDefIdTMP2.length() > 0 && processDefIdTMP1.compareTo(processDefIdTMP2) == 0) {
							processDefIdTMP = processDefIdTMP.concat(processDefIdTMP1);
						} else {
							if (processDefIdTMP1 != null && processDefIdTMP1.length() > 0 && (processDefIdTMP2 == null || (processDefIdTMP2 != null && processDefIdTMP2.length() <= 0))) {
								processDefIdTMP = processDefIdTMP.concat(processDefIdTMP1);
							} else {
								if (processDefIdTMP2 != null && processDefIdTMP2.length() > 0 && (processDefIdTMP1 == null || (processDefIdTMP1 != null && processDefIdTMP1.length() <= 0))) {
									processDefIdTMP = processDefIdTMP.concat(processDefIdTMP2);
								}
							}
						}
						List<ActionButtons> alAdditionalButtons = activityData.GetActivityAdditionalButtonsByActivityName(processDefIdTMP, activityNameTMP);
						request.setAttribute("alAdditionalButtons", alAdditionalButtons);

						if (alAdditionalButtons != null && alAdditionalButtons.size() > 0) {
							request.setAttribute("confirmButton", "FALSE");
						}
					} else {
						request.setAttribute("acceptManyTasks", "FALSE");
					}

					// Fetches the view again only when the first lookup came back null.
					if (userSearchViewTable == null && !Tools.isNullOrEmpty(sViewId)) {
						userSearchViewTable = dbManagement.getUserSearchView(sViewId);
					}
					if (userSearchViewTable != null) {
						request.setAttribute("showFormOnResult", userSearchViewTable.getShowFormOnResult());
					}

					request.setAttribute("searchVariable", alVariableList);

					if (bExport) {
						// Export results are checked by the controller, and any failure becomes an
						// error message on the page instead of an exception.
						DisplaytagExportController dec = new DisplaytagExportController(oMessage);
						DisplaytagExportController.DisplaytagExportControlResult decRes = dec.control(alResult);
						if (!decRes.isSuccess()) {
							request.setAttribute("errorMessage", decRes.getErrorMessage());
						}
					}

					// Distinction marking runs only on a non-empty, non-export result of a saved
					// view. Its failures are logged, and the page is still shown.
					if (CollectionUtils.isNotEmpty(alResult) && StringUtils.isNotEmpty(sViewId) && !bExport) {
						try {
							DistinctionUtil.distinguishValues(alResult, sViewId);
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						}
					}

					ProcessSearchExtras extras = new ProcessSearchExtras();
					// Hands the form's "extra" entries together with the result list to
					// ProcessSearchExtras before the list is published.
					extras.resolve((AdvanceVariableForm[]) advanceSearchForm.get("extra"), alResult);

					request.setAttribute("alResult", alResult);
					// Counts are published as strings for the page.
					request.setAttribute("iMaxPageSize", new Integer(iMaxPageSize).toString());
					request.setAttribute("iPageSize", new Integer(iPageSize).toString());

					// The menu is built from the full variable array with the final
					// activity/process flag and the total count.
					request.setAttribute("menu", generateMenu(userName, sViewId, searchVariable, iMaxPageSize, bActivitiesSearch));

					// Stores paging, sort and form in the session. The next request's sort
					// fallback and filter handling depend on these values.
					session.setAttribute("iAmount", new Integer(iMaxPageSize).toString());
					session.setAttribute("iOffset", iOffset);
					session.setAttribute("iSortOrderType", iSortOrderType);
					session.setAttribute("sSortColumnName", sSortColumnName);
					session.setAttribute("advanceSearchBean", advanceSearchForm);

				}	// Else z pętli 	if (request.getMethod().equals("POST"))
			}

			Date dt4 = new Date();
			// Elapsed time covers the whole request, from the start timestamp to just before the
			// forward.
			performanceLog.debug("|AdavanceProcessSearch|" + userName + "|" + sView_Name + "|" + (dt4.getTime() - dt.getTime()) + "|");
			request.setAttribute("auditSuccess", true);

			return mapping.findForward("showResult");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return mapping.findForward("showSearchForm");
	}

	/**
	 * Checks the delete right on the given process definition. The result is 0 when granted, and
	 * -1 is returned without a check when there is no process.
	 */
	private int checkProcessRights(String userName, WorkflowProcess proc) throws SQLException {
		if (proc != null) {
			return Authorization.checkRight("system.workflow.processes.delete." + proc.getId(), userName, false, false);
		}
		return -1;
	}

	/**
	 * Builds an activity query or a process query over the raw form, according to the flag. The
	 * query is stored as a section in the shared holder, and the named result menu is returned
	 * with its conditions evaluated against that section.
	 */
	private List<MenuItem> generateMenu(String user, String viewId, AdvanceVariableForm[] form, int count, boolean activitiesSearch) {
		SearchQuery query = activitiesSearch ? new ActivitySearchQuery(user, form) : new ProcessSearchQuery(user, form);
		SearchResultActionSection.SearchType type = activitiesSearch ? SearchResultActionSection.SearchType.ACTIVITY
				: SearchResultActionSection.SearchType.PROCESS;
		SearchResultActionSection section = new SearchResultActionSection(viewId, type, query, count);
		sectionHolder.save(section);
		return webFragmentsManager.getMenu("system.search.result.menu").applyConditions(section).getItems();
	}

	// eksportuje wyniki do arkusza Excel, przetwarzajac je w partiach po 1000
	private void doExcelExport(AdvanceVariableForm[] searchVariable, String userName, int iSortOrderType, String sSortColumnName,
	                           boolean checkRights, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Runs the search again unpaged, with export true and a throwaway count vector. The whole
		// result list is in memory before any row is written. The 1000-row batches only split the
		// loop and log progress.
		DBManagement dbm = null;
		ArrayList<AdvanceSearchResult> results = null;
		int iSize = 0;
		SXSSFWorkbook wb = null;
		Sheet sheet = null;
		Row row = null;
		Cell cell = null;
		CellStyle headerStyle = null;
		Font bold = null;
		CellStyle dateCellStyle = null;
		CellStyle leftAlignment = null;
		int iIterations = 0;
		int iPageSize = 1000;
		int rowNum = 0;
		int colNum = 0;
		boolean checkTextAsNumber = false;
		int noOfColumns = 0;

		ServletOutputStream os = null;

		try {
			dbm = new DBManagement();
			// SXSSF keeps a window of 200 rows in memory and flushes older rows to compressed
			// temporary files.
			wb = new SXSSFWorkbook(200);
			wb.setCompressTempFiles(true);
			sheet = wb.createSheet("-"); ((org.apache.poi.xssf.streaming.SXSSFSheet) sheet).trackAllColumnsForAutoSizing(); // POI 3.15: autoSizeColumn needs tracked columns
			headerStyle = wb.createCellStyle();
			headerStyle.setFillPattern((short) 2);
			headerStyle.setFillBackgroundColor((short) 54);
			bold = wb.createFont();
			bold.setBoldweight(Font.BOLDWEIGHT_BOLD);
			bold.setColor((short) 9);
			headerStyle.setFont(bold);

			// Reruns the search with page size and offset 0 and the export flag set, sorted the
			// same way as on screen.
			results = dbm.AdavanceProcessSearch(searchVariable, userName, 0, 0, iSortOrderType, sSortColumnName, new Vector(), checkRights, true, request);
			iSize = results.size();
			log.info("Ilosc wynikow: " + iSize);
			// wypelnij naglowek: kolumna lp. oraz nazwy kolumn
			row = sheet.createRow(rowNum++); // 0

			cell = row.createCell(colNum++); // 0
			cell.setCellValue(new XSSFRichTextString("Lp."));
			cell.setCellStyle(headerStyle);

			if (!results.isEmpty()) {
				for (AdvanceSearchResult.AdvanceVariable var : results.get(0).getAlVariables()) {
					cell = row.createCell(colNum++);
					cell.setCellValue(new XSSFRichTextString(var.getViewname()));
					cell.setCellStyle(headerStyle);
				}
			}
			// Number of cells in the header row, meaning 1 plus the number of result columns. It
			// bounds the auto-sizing loop.
			noOfColumns = row.getLastCellNum();
			if (results != null) {
				// formatowanie komorki daty na dzien
				CreationHelper createHelper = wb.getCreationHelper();
				dateCellStyle = wb.createCellStyle();
				dateCellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd"));
				DisplaytagExportController dec = new DisplaytagExportController();
				checkTextAsNumber = dec.checkOption("CheckTextAsNumberInAdvanceSearchExport");
				// wyrownanie tekstu do lewej
				leftAlignment = wb.createCellStyle();
				leftAlignment.setAlignment(CellStyle.ALIGN_LEFT);
				while (iIterations * iPageSize < iSize) { // Dodawanie wierszy z podzbioru
					for (int i = iIterations * iPageSize; i < iIterations * iPageSize + iPageSize && i < iSize; i++) { // wiersz
						// nastepny rekord
						AdvanceSearchResult result = results.get(i);
						// nowy wiersz w tabeli, dodaj wartosc lp i powtorz dla kolejnych kolumn
						row = sheet.createRow(rowNum++);
						colNum = 0;
						cell = row.createCell(colNum++);
						// Header row is 0, so after the increment the first data row has rowNum 2
						// and gets ordinal 1.
						cell.setCellValue(rowNum - 1);
						for (AdvanceSearchResult.AdvanceVariable var : result.getAlVariables()) { // kolumny
							cell = row.createCell(colNum++);
							writeCell(dateCellStyle, checkTextAsNumber, leftAlignment, var.getDisplayValue(), var.getType(), cell);
						}
					}
					iIterations++;
					log.info("Iteracja: " + iIterations);
				}
			}

			// Auto-sizing reads the tracked column widths and has to finish before the workbook is
			// written out.
			for (int i = 0; i <= noOfColumns; i++) {
				sheet.autoSizeColumn(i);
			}
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.addHeader("Content-Disposition", "attachment; filename=\"eksport.xlsx\"");
			response.addHeader("6578706f7274", "true");
			os = response.getOutputStream();
			wb.write(os);
			os.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			// dispose removes the temporary files behind the streamed sheet, and it runs even when
			// writing fails.
			if (wb != null) {
				wb.dispose();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}

	}

	/**
	 * Writes one export cell according to the variable's type. Only text cells get left alignment,
	 * while date cells get the date style.
	 */
	private void writeCell(CellStyle dateCellStyle, boolean checkTextAsNumber, CellStyle leftAlignment, String value,
	                       String type, Cell cell) {

		// Commas become dots and spaces are removed, so "1 234,5" becomes 1234.5. A value that
		// still does not parse makes the Number cast fail, and the original text is written
		// instead.
		if (type.equalsIgnoreCase("amount") || type.equalsIgnoreCase("number")) {
			try {
				value = value.replace(",", ".").replace(" ", "");
				Number num = (Number) getNumberClassObject(value);
				cell.setCellValue(num.doubleValue());
			} catch (Exception e) {
				cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
			}
		} else if (type.equalsIgnoreCase("date") && StringUtils.isNotBlank(value)) {
			try {
				// data z zachowaniem formatowania daty
				cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse(value));
				cell.setCellStyle(dateCellStyle);
			} catch (Exception e) {
				cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
			}
		} else {
			if (checkTextAsNumber) {
				// je¿eli liczba to formatowanie numeryczne w celu zmiany zapisu na polskim Excelu (przecinek zmieniony
				// na kropke),
				String replacedValue = value.replace(",", ".").replace(" ", "");
				// With the option on, text is written as a number only when it is a valid number
				// made of an optional minus, digits and dots. For example, "12,50" is written as
				// 12.5 and "A-1" stays text.
				if (NumberUtils.isNumber(replacedValue) && replacedValue.matches("^\\-?[0-9.]+")) {
					Number num = (Number) getNumberClassObject(replacedValue);
					cell.setCellValue(num.doubleValue());
				} else {
					cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
				}
			} else {
				cell.setCellValue(new XSSFRichTextString(escapeExcelColumnValue(value)));
			}
			// w innych przypadkach wyrownanie tekstu do lewej
			cell.setCellStyle(leftAlignment);
		}
	}

	/**
	 * @param rawValue
	 *            value to escape
	 * @return escaped String
	 * @description Method escapes forbidden characters to avoid Excel2007
	 *              throwing errors when opening file.
	 */
	private String escapeExcelColumnValue(Object rawValue) {
		// Null stays null. The value is trimmed and Java-escaped, the escaped tab and
		// carriage-return sequences are swapped for four spaces and one space, and the rest is
		// unescaped again, so "a<TAB>b" comes out as "a    b".
		if (rawValue == null) {
			return null;
		}
		String returnString = ObjectUtils.toString(rawValue);
		returnString = StringEscapeUtils.escapeJava(StringUtils.trimToEmpty(returnString));
		returnString = StringUtils.replace(StringUtils.trim(returnString), "\\t", "    ");
		returnString = StringUtils.replace(StringUtils.trim(returnString), "\\r", " ");
		returnString = StringEscapeUtils.unescapeJava(returnString);
		return returnString;
	}

	/**
	 *
	 * @param sTest
	 * @return obiekt Object typu Integer, Long, Double, Float jeœli wartoœæ
	 *         zawiera liczbê w odpowiednim formacie, lub String w przeciwnym
	 *         wypadku
	 */
	private Object getNumberClassObject(String sTest) {
		// Tries the narrowest type first: "42" gives Integer, "3000000000" gives Long, "1.5" gives
		// Double, and anything unparseable comes back as the same String.
		try {
			Integer.parseInt(sTest);
			return new Integer(sTest);
		} catch (NumberFormatException nfe1) {
			try {
				Long.parseLong(sTest);
				return new Long(sTest);
			} catch (NumberFormatException nfe2) {
				try {
					Double.parseDouble(sTest);
					return new Double(sTest);
				} catch (NumberFormatException nfe3) {
					try {
						Float.parseFloat(sTest);
						return new Float(sTest);
					} catch (NumberFormatException nfe4) {
						return sTest;
					}
				}
			}
		}
	}

	// eksportuje wyniki do pliku CSV, przetwarzajac je w partiach po 1000
	private void doCsvExport(AdvanceVariableForm[] searchVariable, String userName, int iSortOrderType, String sSortColumnName,
	                         boolean checkRights, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Same unpaged search as the Excel export. Rows are collected into a single buffer, so the
		// whole file is built in memory before anything is written.
		DBManagement dbm = null;
		ArrayList<AdvanceSearchResult> results = null;
		int iSize = 0;
		int iIterations = 0;
		int iPageSize = 1000;
		int rowNum = 0;
		StringBuffer stringBuffer = new StringBuffer();
		ServletOutputStream os = null;
		String coma = ",";
		// Rows are separated by the server platform's line separator.
		String enter = System.getProperty("line.separator");
		List<String> line = new ArrayList<String>();

		try {
			dbm = new DBManagement();

			results = dbm.AdavanceProcessSearch(searchVariable, userName, 0, 0, iSortOrderType, sSortColumnName, new Vector(), checkRights, true, request);
			iSize = results.size();
			log.info("Ilosc wynikow: " + iSize);
			if (results != null) {
				// wypelnij naglowek: kolumna lp. oraz nazwy kolumn
				line.add(escapeCsvColumnValue("Lp."));
				if (!results.isEmpty()) {
					for (AdvanceSearchResult.AdvanceVariable var : results.get(0).getAlVariables()) {
						line.add(escapeCsvColumnValue(var.getViewname()));
					}
				}
				stringBuffer.append(StringUtils.join(line.toArray(new String[0]), coma));
				while (iIterations * iPageSize < iSize) { // Dodawanie wierszy z podzbioru
					for (int i = iIterations * iPageSize; i < iIterations * iPageSize + iPageSize && i < iSize; i++) { // wiersz
						// nastepny rekord
						AdvanceSearchResult result = results.get(i);
						stringBuffer.append(enter);
						line = new ArrayList<String>();
						rowNum++;
						// Ordinal column counting from 1, escaped like any other value.
						line.add(escapeCsvColumnValue(String.valueOf(rowNum)));
						for (AdvanceSearchResult.AdvanceVariable var : result.getAlVariables()) { // kolumny
							line.add(escapeCsvColumnValue(var.getDisplayValue()));
						}
						stringBuffer.append(StringUtils.join(line.toArray(new String[0]), coma));
					}
					iIterations++;
					log.info("Iteracja: " + iIterations);
				}
			}
			// Headers are added before the first byte of the body is written.
			response.setContentType("text/csv; charset=UTF-8");
			response.addHeader("Content-Disposition", "attachment; filename=\"eksport.csv\"");
			response.addHeader("6578706f7274", "true");
			// dodaj informacje dla programu Excel, jak interpretowac plik CSV wedlug UTF-8
			os = response.getOutputStream();
			os.write(0xef);
			os.write(0xbb);
			os.write(0xbf);
			// The buffer is encoded as UTF-8 to match the declared charset.
			IOUtils.write(stringBuffer.toString().getBytes("UTF-8"), os);
			os.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}

	}

	/**
	 * @param value
	 *            value to escape
	 * @return Escaped String
	 * @description Escapes CSV file column values by adding apostrophes to text
	 *              literals to distinguish between text and number.
	 */
	private String escapeCsvColumnValue(String value) {

		// A null value becomes two apostrophes. Carriage returns are dropped, line feeds become
		// spaces, and the value is trimmed, so only a comma can trigger quoting. For example,
		// a,b"c becomes "'a,b""c'" and abc becomes 'abc'.
		if (value == null) {
			return "''";
		}
		value = value.replaceAll("\r", "");
		value = value.replaceAll("\n", " ");
		value = StringUtils.trim(value);

		if (!StringUtils.containsNone(value, new char[]{'\n', ','})) {
			return "\"'" + StringUtils.replace(value, "\"", "\"\"") + "'\"";
		} else {
			return "'" + value + "'";
		}

	}


	/**
	 * Reuses one connection to load the user's groups, the user's rights and each group's rights.
	 * A process type is kept, in its original order, only when its view right checks to 0. The
	 * connection is closed in finally, even when a query throws.
	 */
	private List<ProcesType> filterUnauthorizedProcesses(List<ProcesType> processes, String username) throws SQLException {
		Connection connection = null;
		try {
			connection = DBUtils.connectToDB();
			List<String> userGroups = Authorization.GetGroups(connection, username);
			List<ProcesType> authorized = new ArrayList<ProcesType>();
			Map<String, Right> userRights = Authorization.getResourceRights(connection, username, false);
			List<Map<String, Right>> groupRights = new ArrayList<Map<String, Right>>();
			for (String group : userGroups) {
				groupRights.add(Authorization.getResourceRights(connection, group, true));
			}
			for (ProcesType process : processes) {
				String level = "System.Workflow.Processes.view." + process.getSProcTypeId();
				if (Authorization.checkRight(level, userRights, groupRights) == 0) {
					authorized.add(process);
				}
			}
			return authorized;
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

}
