/*
 * Shows the list of substitutions (delegations) the current user may see, together with the
 * process types available for new substitutions. execute works out admin mode from the
 * "System.Admin" right and loads substitutions through findSubstitutions. findSubstitutions picks
 * the finder query from the "DelegationType" setting and limits results to a start date from the
 * "SubstitutionsPeriod" setting, both read from the Shark properties. The process types are passed
 * through the registered SubstitutionHook before they are stored in the session.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;
import java.util.Properties;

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
import org.joda.time.LocalDate;

public class UserDelegationsAction extends Action {
	
	public static Logger log = Logger.getLogger(UserDelegationsAction.class);
	private HookRegistry hr;
	
	/**
	 * The text of each constant is the exact, case-sensitive value expected in the DelegationType
	 * setting, and toString returns that text.
	 */
	public enum SubstitutionDisplayType {
		ALL("All"), 
		OU("Ou"), 
		USER("User"), 
		SUBOU("SubOu");

		private String type;
		
	    private SubstitutionDisplayType (String type) {
	        this.type = type;
	    }
	    
	    public String toString() {
	    	return this.type;
	    }
	}
	
	public UserDelegationsAction() {
		// The hook registry is taken from the Spring context when the action is constructed.
		hr = SpringContext.getBean(HookRegistry.class);
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		log.debug("******************************UserDelegationsAction********************");
		HttpSession session = request.getSession(false);
		// This assumes a session with a logged-in user already exists. getSession(false) returns
		// null otherwise, and nothing here checks for it.
		String userName = (String) session.getAttribute("username");
		// A result of 0 from checkRight is taken as the user holding the admin right.
		boolean adminMode = (Authorization.checkRight("System.Admin", userName, false,false) == 0);
		// The call passes no sorter, start 0 and limit 0.
		List<Substitution> substitutions = findSubstitutions(userName, adminMode, null, 0, 0);
		List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(substitutions);
		
		// pobieranie listy dostepnych typow procesow
		ProcessService ps = ServiceFactory.getProcessService();
		List<ProcessType> processes = ps.getAllProcessTypes(false);
		
		// filtry hookowe dotyczace listy procesow
		processes = hr.invoke(SubstitutionHook.class).filterProcesses(userName, processes);
		
		// The process types go into the session rather than the request, so they stay available
		// after this request ends.
		session.setAttribute("procTypes", processes);
		request.setAttribute("alDelegations", substitutionsDto);
		request.setAttribute("adminMode", adminMode);
		request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
		
		return mapping.findForward("showUserDelegation");
	}
	
	public static List<Substitution> findSubstitutions(String userName, boolean adminMode, Sorter sorter, Integer start, Integer limit) {
		SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
		
		if (sorter == null) {
			// By default the newest substitutions come first, by descending id.
			sorter = new Sorter("id", SortDirection.DESC);
		}
		Pagination pagination = Pagination.create(sorter, start, limit);
		String displayType = getDisplayType(adminMode);
		LocalDate fromDate = getSubstitutionsPeriod();
		
		// Admin mode always uses ALL. Otherwise "User" shows the user's own substitutions, and
		// "Ou" and "SubOu" show those of the user's organisational units, with "SubOu" also
		// including sub-units.
		if (displayType.equals(SubstitutionDisplayType.ALL.toString())) {
			return sf.findAll(fromDate, pagination).getData();
		}
		else if (displayType.equals(SubstitutionDisplayType.USER.toString())) {
			return sf.findAllForUser(userName, fromDate, pagination).getData();
		}
		else if (displayType.equals(SubstitutionDisplayType.OU.toString())) {
			return sf.findSubstitutionsForUserOus(userName, fromDate, false, pagination).getData();
		}
		else if (displayType.equals(SubstitutionDisplayType.SUBOU.toString())) {
			return sf.findSubstitutionsForUserOus(userName, fromDate, true, pagination).getData();
		}
		else {
			// Any other configured value stops the listing with a ServiceException.
			throw new ServiceException("Nieobsługiwana wartość w pliku konfiguracyjnym parametru DelegationType: " + displayType);
		}
	}
	
	private static String getDisplayType(boolean adminMode) {
		Properties props = Shark.getInstance().getProperties();
		String displayType = props.getProperty("DelegationType");
		// A missing setting falls back to showing all substitutions.
		if (displayType == null || adminMode) {
			displayType = SubstitutionDisplayType.ALL.toString();
		}
		return displayType;
	}
	
	private static LocalDate getSubstitutionsPeriod() {
		Properties props = Shark.getInstance().getProperties();
		String sPeriod = props.getProperty("SubstitutionsPeriod");
		// With no period configured, a null start date is returned.
		if (StringUtils.isBlank(sPeriod)) {
			return null;
		}
		
		try {
			Integer days = Integer.valueOf(sPeriod);
			LocalDate date = new LocalDate();
			// The period is counted back from today in days. For example, "30" gives the date 30
			// days before today.
			date = date.minusDays(days);
			return date;
		}
		catch (NumberFormatException e) {
			// A period that is not an integer raises ServiceException instead of
			// NumberFormatException.
			throw new ServiceException("Parametr SubstitutionsPeriod w pliku konfiguracyjnym ma nieprawidłową wartość.");
		}
	}

}
