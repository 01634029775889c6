/*
 * Serves the user administration list. execute checks that the session holds a username, then
 * GetUserListFromDB reads the display table's paging, export and sort parameters, rebuilds the
 * search criteria from the session search form, and asks the user finder for one page of users.
 * Each user found becomes a UserInfo row with its groups and positions joined into text.
 * GetUserListFromDB leaves the page size and total count in sPageSize and sMaxSize, and execute
 * then copies them into request attributes, so the two must run in that order within one request.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchUserForm;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.search.SimpleHibernateUserFilter;
import com.valdador.pwfl.administration.user.search.UserPropertyFilter;
import com.valdador.pwfl.administration.user.search.UserSortProperty;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.springframework.web.util.HtmlUtils;

public class UsersAdminAction extends Action
{
	public static Logger log = Logger.getLogger(UsersAdminAction.class);
	
	/**
	 * Mapa dla sprawdzenie czy przszukiwanie wielkosci liter jest istotne czy nie (domyslnie true)
	 */
	private static final Map<UserPropertyFilter, Boolean> propertyCaseSensitivity = new HashMap<>();
	
	/**
	 * Page size and total row count as strings, written by GetUserListFromDB and read by execute;
	 * sMaxSize holds 100 only until the finder returns its total.
	 */
	public String sPageSize = "";
	public String sMaxSize = "";
	private String sMessage = "";
	/**
	 * When set true through setBExternal, the next execute keeps sMessage instead of clearing it,
	 * then resets this flag, so an external message is shown for one request only.
	 */
	private boolean		bExternal	= false;
	private String sMessageType;
	
	static{
		// First and last name are matched ignoring case; every other property has no entry here
		// and is treated as case-sensitive.
		propertyCaseSensitivity.put(UserPropertyFilter.FIRSTNAME, false);
		propertyCaseSensitivity.put(UserPropertyFilter.LASTNAME, false);
	}
	
	public UsersAdminAction()
	{

	}

	public String getSMessage()
	{
		return sMessage;
	}

	public void setSMessage(String message)
	{
		sMessage = message;
	}

	public String getSMessageType()
	{
		return sMessageType;
	}

	public void setSMessageType(String messageType)
	{
		sMessageType = messageType;
	}

	public boolean isBExternal()
	{
		return bExternal;
	}

	public void setBExternal(boolean external)
	{
		bExternal = external;
	}
	
	public ArrayList<UserInfo> GetUserListFromDB(HttpServletRequest request, String userName)
	{
		return GetUserListFromDB(request, userName, null);
	}
	
	/**
	 * Returns one page of users as display rows and stores the page size and total count in
	 * sPageSize and sMaxSize. The hmUserData passed in is used only when the request has
	 * clearForm=true; otherwise the session search form values replace it.
	 */
	public ArrayList<UserInfo> GetUserListFromDB(HttpServletRequest request, String userName, HashMap<String, String> hmUserData)
	{
		
		log.debug("******************************GetUserListFromDB********************");
		
		int iOffset = 0;
		int iPageNr = 0;
        int iSortColumnNr = 0;
        
        boolean bOrderDesc = false;
        String sVal=null;
        int iPageSize = UsersManagement.getUserDefinedPageSize(userName);
        sPageSize = String.valueOf(iPageSize);
        sMaxSize = "100";
		
        //wyznaczamy offset na podstawie obecnego numeru strony pagingu
		try 
		{
			// The display table builds its paging, export, order and sort parameter names from the
			// table id group, so the same encoder must be used to read them back.
			String pageNr = new ParamEncoder("group").encodeParameterName("p"); // p szczególne znaczenie, moga byc problemy
			log.debug("pageNr:" + pageNr);
			sVal = request.getParameter(pageNr); // nie zawsze jest sVal, np. przy wejsciu z zakl. sksroty klawiszowe
			log.debug("sVal:" + sVal);
			if (sVal != null)
				iPageNr = Integer.parseInt(sVal);
			
			// Pages count from 1: page 3 with page size 20 gives offset 40; with no page parameter
			// iPageNr stays 0, giving offset -20, which is clamped to 0.
			iOffset = (iPageNr - 1) * iPageSize;
			if (iOffset < 0)
	    		iOffset = 0;
		} 
		catch (Exception e) 
		{
			// Reached when the page value is not a number; iOffset keeps its initial 0, so the
			// first page is listed.
			log.debug("Blad, Brak paging");
			log.error(e.getLocalizedMessage(), e);
		}
		
    	boolean bExport = false;
		try
		{
		    String exportType = new ParamEncoder("group").encodeParameterName("e");
		    log.debug("exportType:"+exportType);
		    sVal = request.getParameter(exportType);
		    // null if not exported
		    log.debug("exportType param. value: "+sVal);
		    bExport = (sVal!=null); 
		}
		catch (Exception e) 
		{
			log.debug("Blad, brak exportu");
			log.error(e.getLocalizedMessage(), e);
		}
	

		if(bExport) 
		{
			// An export asks the finder with page size 0 and offset 0 instead of the user's page,
			// and sPageSize is later set to the total count.
			iPageSize = 0;
			iOffset = 0;
		}
		
		//Warunki wyszukiwania
		Boolean clearForm = Boolean.valueOf(request.getParameter("clearForm"));
		// clearForm=true drops the stored search form so later requests start unfiltered; a
		// missing or other value parses to false and the session form supplies the criteria.
		if (clearForm) {
			request.getSession().removeAttribute("searchUserForm");
		} else {
			hmUserData = getSearchForm(request);
		}
		// kryterium sortowania
		String sOrder = new ParamEncoder("group").encodeParameterName("o");
		String sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");
		log.debug("sOrder:" + sOrder);
		
		String sOrderVal = request.getParameter(sOrder);
		
		if (sOrderVal != null) 
		{
			// An order value of 2 sorts ascending and any other present value sorts descending;
			// with no order value the list is ascending by user name.
			bOrderDesc = !sOrderVal.equals("2");
			
			iSortColumnNr = Integer.parseInt(request.getParameter(sSortColumnNr));
		}
		else{
			 iSortColumnNr = 0;
		}
		
		
    	
		log.debug("iPageNr: " + iPageNr + ", iOffset: " + iOffset);
    	
		UserInfo info;
		ArrayList<UserInfo> alUserList = new ArrayList<UserInfo>();
		
		
		String sUserName;
		String sHTMLUSerName;
		UserFinder uf = FinderFactory.getUserFinder();
		// The CountedResult carries both this page's users and the total match count, which
		// becomes sMaxSize below.
		CountedResult<User> users = uf.findByFilters(prepareFilters(hmUserData), getSorter(bOrderDesc, getSortKey(iSortColumnNr)), iOffset, iPageSize);
		for (User user : users.getData()) {
			info = new UserInfo();
			
			sUserName = user.getUserName();
			// Only the user name is HTML-escaped, e.g. a name containing <b> becomes &lt;b&gt;;
			// the other fields are copied unchanged.
			sHTMLUSerName = HtmlUtils.htmlEscape(sUserName);// zabezpiecznie przed atakami przez FORM 		
			
			info.setM_sUserName(sHTMLUSerName);
			info.setM_sUserFirstName(user.getFirstName());
			info.setM_sUserLastName(user.getLastName());
			info.setM_sUserNumber(user.getNumber());
			info.setM_sUserEmail(user.getEmail());
			info.setM_sUserGroups(getUserGroups(user));
			info.setM_sUserPosition(getUserPositions(user));
			info.setActive(user.isActive());
			
			
			alUserList.add(info);
		}
		
		sMaxSize = String.valueOf(users.getTotal());
	    if(bExport)
	    {
	        sPageSize = sMaxSize;
	    }
		
		return alUserList;
	}
	
	/**
	 * Forwards to disconnect when there is no session or no username attribute; otherwise builds
	 * the list and forwards to showUsers with paging, message and list attributes. Being
	 * synchronized, calls on one instance do not interleave, so the instance fields written during
	 * a request are read back by that same request.
	 */
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws  Exception 
	{
		log.debug("******************** UsersAdminAction ********************");
		
		ActionForward actionForward;
		
		HttpSession session = request.getSession(false);
        
		if(session!=null && session.getAttribute("username")!=null)
        {
			String userName = (String)session.getAttribute("username");
			ArrayList<UserInfo> alUserList = GetUserListFromDB(request, userName);

			//showMessage
			log.debug("ok2:");
			if(!bExternal)
				sMessage = "";

			if(sMessage != null && sMessage.trim().compareToIgnoreCase("") != 0)
				request.setAttribute("showMessage", Boolean.valueOf(true));

	        request.setAttribute("messageType", sMessageType);
	        request.setAttribute("message", sMessage);
	        bExternal = false;
			request.setAttribute("iMaxPageSize", sMaxSize);
			request.setAttribute("iPageSize", sPageSize);
			request.setAttribute("defaultTab", "user");
			request.setAttribute("usersInfo", alUserList);
			actionForward = mapping.findForward("showUsers");
        }
        else
        {
        	actionForward=mapping.findForward("disconnect");
        }
		return actionForward;
		
	}
	
	/**
	 * Builds one filter per non-blank text criterion plus an equality filter on the active flag
	 * whenever the map is present; a null map gives an empty filter list.
	 */
	private List<HibernateFilter> prepareFilters(HashMap<String, String> hmUserData) {
		List<HibernateFilter> filters = new ArrayList<>();
		if (hmUserData != null) {
	        String userName = hmUserData.get("userId");
	        String firstName = hmUserData.get("firstname");
	        String lastName = hmUserData.get("lastname");
	        String email = hmUserData.get("email");
	        String number = hmUserData.get("number");
	        String groupName = hmUserData.get("group");
	        String positionName = hmUserData.get("positionname");
	        String positionSymbol = hmUserData.get("positionsymbol");
	        // A missing or non-true active value parses to false, so the filter then selects users
	        // whose active flag is false.
	        Boolean	active = Boolean.valueOf(hmUserData.get("active"));
	        filters = addFilter(filters, UserPropertyFilter.USERNAME, userName);
	        filters = addFilter(filters, UserPropertyFilter.FIRSTNAME, firstName);
	        filters = addFilter(filters, UserPropertyFilter.LASTNAME, lastName);
	        filters = addFilter(filters, UserPropertyFilter.GROUP_NAME, groupName);
	        filters = addFilter(filters, UserPropertyFilter.POSITION_NAME, positionName);
	        filters = addFilter(filters, UserPropertyFilter.POSITION_SYMBOL, positionSymbol);
	        filters = addFilter(filters, UserPropertyFilter.EMAIL, email);
	        filters = addFilter(filters, UserPropertyFilter.NUMBER, number);
	        filters = addFilter(filters, UserPropertyFilter.ACTIVE, active);
		}
		return filters;
	}
	
	/**
	 * Strings become LIKE or ILIKE filters and blank strings are skipped; any non-String value,
	 * including null, becomes an equality filter. The list passed in is modified and returned.
	 */
	private List<HibernateFilter> addFilter(List<HibernateFilter> filters, UserPropertyFilter property, Object value) {
		if (value instanceof String) {
			String sValue = (String)value;
			if (StringUtils.isNotBlank(sValue)) {
				// Asterisks act as wildcards: smi* becomes smi%; a value without an asterisk is
				// passed unchanged.
				if (sValue.contains("*")) {
					sValue = sValue.replace("*", "%");
				}
				if (isPropertyCaseSensivity(property)) {
					filters.add(new SimpleHibernateUserFilter(property, sValue, FilterOperator.LIKE));
				} else {
					filters.add(new SimpleHibernateUserFilter(property, sValue, FilterOperator.ILIKE));
				}
			}
		} else {
			filters.add(new SimpleHibernateUserFilter(property, value, FilterOperator.EQ));
		}
		return filters;
	}
	
	/**
	 * Czy przy filtrowaniu po np. Imieniu ma byc sprawdzana wielkosc liter czy nie.
	 */
	private boolean isPropertyCaseSensivity(UserPropertyFilter property) {
		Boolean isCaseSensivity = propertyCaseSensitivity.get(property);
		return isCaseSensivity == null ? true : isCaseSensivity;
	}
	
	private UserSorter getSorter(boolean bDesc, UserSortProperty sSortKey) {
		UserSorter sorter = new UserSorter();
		sorter.setProperty(sSortKey);
		if (bDesc){
			sorter.setDirection(SortDirection.DESC);
		} else {
			sorter.setDirection(SortDirection.ASC);
		}
		return sorter;
	}
	
	/**
	 * Any number outside 0 to 4, such as 5 or -1, sorts by user name.
	 */
	private UserSortProperty getSortKey(int sColumnNr) {
		switch (sColumnNr) {
	    case 0:
	    	return UserSortProperty.USERNAME;
	    case 1:
	    	return UserSortProperty.FIRSTNAME;
	    case 2:
	    	return UserSortProperty.LASTNAME;
	    case 3:
	    	return UserSortProperty.NUMBER;
	    case 4:
	    	return UserSortProperty.EMAIL;
		default:
			return UserSortProperty.USERNAME;
		}
	}
	
	/**
	 * Joins group names with a comma and space, e.g. Admins, Editors; a user with no groups gives
	 * an empty string.
	 */
	private String getUserGroups(User user) {
		List<String> groups = new ArrayList<>();
		for (UserGroup group : user.getGroups()) {
			groups.add(group.getName());
		}
		return StringUtils.join(groups, ", ");
	}
	
	private String getUserPositions(User user) {
		List<String> positions = new ArrayList<>();
		for (Position position : user.getPositions()) {
			// Each position shows as symbol - name, e.g. HR1 - Manager, and several are joined
			// with a comma and space.
			positions.add(position.getSymbol() + " - " + position.getName());
		}
		return StringUtils.join(positions, ", ");
	}
	
	/**
	 * Returns the session search form as a criteria map keyed as prepareFilters expects, or null
	 * when no form is stored; it reads the existing session and does not create one.
	 */
	private HashMap<String, String> getSearchForm(HttpServletRequest request) {
		HashMap<String, String> hmUserData = new HashMap<String, String>();
		
		HttpSession session = request.getSession(false);
		SearchUserForm searchUserForm = (SearchUserForm) session.getAttribute("searchUserForm");
        if(searchUserForm!=null)
        {
        	hmUserData.put("userId", searchUserForm.getSearchUserName());
            hmUserData.put("firstname", searchUserForm.getSearchUserFirstName());
            hmUserData.put("lastname", searchUserForm.getSearchUserLastName());
            hmUserData.put("email", searchUserForm.getSearchUserEmail());
            hmUserData.put("number", searchUserForm.getSearchUserNumber());
            hmUserData.put("group", searchUserForm.getSearchUserGroupName());
            hmUserData.put("positionname", searchUserForm.getSearchUserPosition());
            hmUserData.put("positionsymbol", searchUserForm.getSearchUserPositionSymbol());
            // The form stores an only-inactive flag, so it is inverted: ticking only inactive
            // yields active=false, leaving it unticked yields active=true.
            hmUserData.put("active", Boolean.toString(!searchUserForm.isOnlyInactive()));
            return hmUserData;
        }
        return null;
	}
}
