/*
 * Builds the paged, sorted and filtered list of users for the user administration screen. execute
 * checks the session and calls GetUserListFromDB, which reads the displaytag paging, export and
 * sort parameters, turns the search form stored in the session into Hibernate filters, and asks
 * the user finder for one page of matches. Each User is copied into a UserInfo with its groups and
 * positions flattened into text. The page size, the total count and an optional one-time message
 * are kept in instance fields, then copied into request attributes for the "showUsers" page.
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
import java.util.Iterator;
import java.util.List;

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

public class UsersAdminAction extends Action
{
  public static Logger log = Logger.getLogger(UsersAdminAction.class);
    
  /**
   * These fields hold paging values for the current request. GetUserListFromDB writes them and
   * execute copies them into the request, and that pair of calls runs inside the synchronized
   * execute.
   */
  public String sPageSize ="";
  public String sMaxSize="";
  private String sMessage = "";
  /**
   * When bExternal is set to true before execute, the message already in sMessage is shown once.
   * Otherwise execute clears the message, and execute always resets the flag afterwards.
   */
  private boolean bExternal= false;
  private String sMessageType;
  
  public String getSMessage() {
	return sMessage;
}

public void setSMessage(String sMessage) {
	this.sMessage = sMessage;
}

public String getSMessageType() {
	return sMessageType;
}

public void setSMessageType(String message) {
	this.sMessageType = message;
}

public boolean isBExternal() {
	return bExternal;
}

public void setBExternal(boolean bExternal) {
	this.bExternal = bExternal;
}

/**
 * Delegates with no search data. Unless clearForm is set, the search form in the session replaces
 * this null anyway.
 */
public ArrayList<UserInfo> GetUserListFromDB(HttpServletRequest request, String userName)
  {  
	  	return GetUserListFromDB(request, userName, null);
  }
  /**
   * hmUserData passed by the caller is used only when the request asks to clear the form.
   * Otherwise it is overwritten by the data from the session search form.
   */
  public ArrayList<UserInfo> GetUserListFromDB(HttpServletRequest request, String userName, HashMap<String, String> hmUserData)
  {  
      log.debug("******************************GetUserListFromDB********************");
      int iOffset = 0;
      int iPageNr = 0;
      int iSortColumnNr = 0;
      boolean bOrderDesc = false;
      
      //Ustawienia paginacji
      int iPageSize = UsersManagement.getUserDefinedPageSize(userName);
      sPageSize = String.valueOf(iPageSize);
      sMaxSize = "100";
     
      //pobieranie informacji o okreslonej stronie widoku gridu i wyliczenie offsetu na tej stronie
      try
      {
    	  // ParamEncoder builds the table-specific parameter names that displaytag uses for the
    	  // table with id "group". Here "p" is the page number; "e", "o" and "s" below are the
    	  // export type, sort order and sort column.
    	  String pageNr = new ParamEncoder("group").encodeParameterName("p");
    	  log.debug("pageNr:" +pageNr);
    	  String sVal = request.getParameter(pageNr);
    	  log.debug("sVal:" +sVal);
          if (sVal != null)
          {
              iPageNr= Integer.parseInt(sVal);
          }
          // Pages are numbered from 1. For example, page 3 with a page size of 20 gives offset 40.
          // With no page parameter, iPageNr stays 0, which gives a negative offset that is clamped
          // to 0.
          iOffset = (iPageNr - 1 ) * iPageSize;
          if (iOffset<0) iOffset = 0;
      } catch (Exception e) {
  		// A non-numeric page number is only logged, and the first page is used.
  		log.debug("Blad, Brak paging");
  		log.error(e.getLocalizedMessage(),e);
  		}
      boolean bExport = false; 
      try
      {
    	  String exportType = new ParamEncoder("group").encodeParameterName("e");
    	  log.debug("exportType:" +exportType);
    	  String sVal = request.getParameter(exportType);
    	  log.debug("exportType param. value: "+sVal);
    	  // Any value of the export parameter turns on export mode.
    	  bExport = (sVal!=null);
    	  
      } catch (Exception e) {
    		log.debug("Blad, brak exportu");
    		log.error(e.getLocalizedMessage(),e);
      }
      if (bExport)
      {
    	  // In export mode, size 0 and offset 0 are passed to the finder. After the query,
    	  // sPageSize is set to the total so that the exported table is not split into pages.
    	  iPageSize = 0; // brak nr strony
    	  iOffset =  0; // brak numeru strony
      }
      
      //ustalenie czy mamy wyszukiwac czy usunac formularz
	  Boolean clearForm = Boolean.valueOf(request.getParameter("clearForm"));
      // clearForm is true only for the text "true", ignoring case. Clearing removes the saved
      // search form, so the query runs with the hmUserData argument, which is null when called
      // from execute.
      if (clearForm)
      {
          request.getSession().removeAttribute("searchUserForm");          
      }
      else
      {
    	hmUserData = getSearchForm(request);
      }
              
       // zczytywanie parametrow sortowania
	   String sOrder = new ParamEncoder("group").encodeParameterName("o");
	   String sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");

	   log.debug("sOrder:" +sOrder);
	   String sOrderVal=null;
	   sOrderVal = request.getParameter(sOrder);
	   
	   if (sOrderVal != null)
       {
       		// An order value of "2" sorts ascending, and any other value sorts descending.
       		bOrderDesc = !sOrderVal.equals("2");
       		// The sort column is read only when an order parameter is present. A missing or
       		// non-numeric column value makes parseInt throw, and that exception is not caught in
       		// this method.
       		iSortColumnNr = Integer.parseInt(request.getParameter(sSortColumnNr));        	
       }
	   else 
       {
		   iSortColumnNr = 0;
       }
      log.debug("iPageNr: "+ iPageNr + ", iOffset: " + iOffset );

      ArrayList<UserInfo> alUserList = new ArrayList<UserInfo>();
   		
      UserFinder uf = FinderFactory.getUserFinder();
      UserSorter sorter = getSorter(bOrderDesc, getSortKey(iSortColumnNr));
      // Filters, sorter, offset and page size go to the finder in one call. The returned
      // CountedResult carries both the page of users and the total number of matches.
      CountedResult<User> users = uf.findByFilters(prepareFilters(hmUserData), sorter, iOffset, iPageSize);
      for (User user : users.getData())
      {
    	   UserInfo info = new UserInfo();
    	   info.setM_sUserName(user.getUserName());
      	   info.setM_sUserFirstName(user.getFirstName());
      	   info.setM_sUserLastName(user.getLastName());
      	   info.setM_sUserNumber(user.getNumber());
      	   info.setM_sUserEmail(user.getEmail());
      	   info.setM_sUserGroups(getUserGroups(user));
      	   info.setM_sUserPosition(getUserPositions(user));
      	   info.setActive(user.isActive());
      	   alUserList.add(info);
      }
      // sMaxSize holds the total number of matching users, not the size of the page, so the table
      // can show the full count and page links.
      sMaxSize = String.valueOf(users.getTotal());
      if (bExport)
      {
    	  // export calej tabeli
    	  sPageSize = sMaxSize;
      }

     return alUserList;
  }
  
  /**
   * synchronized keeps the writes to the shared paging and message fields and their reads in this
   * method from interleaving across concurrent requests on the same action instance.
   */
  public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
       HttpServletRequest request, HttpServletResponse response) 
       throws Exception 
  {
     log.debug("******************** UsersAdminAction ********************");    
     HttpSession sess = request.getSession(false);  
     if (sess == null || sess.getAttribute("username") == null)     	 	
         return mapping.findForward("disconnect");
     
     String userName = (String)sess.getAttribute("username");
     ArrayList<UserInfo> alUserList = null;

     alUserList = GetUserListFromDB(request, userName);
        log.debug("ok2:");
     if(!isBExternal()){
    	setSMessage(""); 
     }
     // showMessage is set only when the message is non-blank after trimming.
     if ( getSMessage()!=null && getSMessage().trim().compareToIgnoreCase("")!=0)
    	 request.setAttribute("showMessage", true);
     
	 request.setAttribute("messageType",getSMessageType());	
	 request.setAttribute("message", getSMessage());
	 setBExternal(false);
                 
     request.setAttribute("iMaxPageSize", sMaxSize);
     request.setAttribute("iPageSize", sPageSize);
     request.setAttribute("defaultTab", "user");
     request.setAttribute("usersInfo", alUserList);
     
     return mapping.findForward("showUsers");
  }
  
  /**
   * With no search data the list stays empty, so every user matches.
   */
  private List<HibernateFilter> prepareFilters(HashMap<String, String> hmUserData) {
	  List<HibernateFilter> filters = new ArrayList<HibernateFilter>();
	  
	  if (hmUserData != null)
	  {
  	  	    String userName = (String) hmUserData.get("userId");
  	      	String firstName = (String) hmUserData.get("firstname");
  	      	String lastName = (String) hmUserData.get("lastname");
  	      	String email = (String)hmUserData.get("email");
  	      	String number = (String)hmUserData.get("number");
  	      	String groupName = (String)hmUserData.get("group");
  	      	String positionName = (String)hmUserData.get("positionname");
  	      	String positionSymbol = (String)hmUserData.get("positionsymbol");
  	      	// active is never null, and a Boolean is not a String, so addFilter always adds an
  	      	// equality filter on the active flag whenever search data exists.
  	      	Boolean active = Boolean.valueOf((String)hmUserData.get("active"));
  	      	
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
   * Blank strings add no filter. A "*" turns the value into a SQL LIKE pattern, so "kow*" becomes
   * "kow%", and any other text is compared for equality. A value that is not a String, including
   * null, is always added as an equality filter.
   */
  private List<HibernateFilter> addFilter(List<HibernateFilter> filters, UserPropertyFilter property, Object value)
  {
	  if (value instanceof String) {
		  String sValue = (String) value;
		  
		  if (StringUtils.isNotBlank(sValue))
		  {
			 if (sValue.contains("*"))  // uzywane wyrażenie LIKE
			 {
				 sValue = sValue.replace("*", "%");
				 filters.add(new SimpleHibernateUserFilter(property,sValue, FilterOperator.LIKE));
			 }
			 else{
				 filters.add(new SimpleHibernateUserFilter(property,sValue, FilterOperator.EQ));
			 }
		  }
	  } else {
		  filters.add(new SimpleHibernateUserFilter(property,value, FilterOperator.EQ));
	  }
	  
	  return filters;
  }
  
  private UserSorter getSorter(boolean bDesc, UserSortProperty sSortKey)
  {
	  UserSorter sorter = new UserSorter();
	  sorter.setProperty(sSortKey);
	if (bDesc)
		  sorter.setDirection(SortDirection.DESC);
	else
		  sorter.setDirection(SortDirection.ASC);
	  
	return sorter;  
  }
  
  private UserSortProperty getSortKey(int sColumnNr)
  {
	  // The column numbers follow the order of the sortable columns: 0 user name, 1 first name, 2
	  // last name, 3 number, 4 email. Any other number sorts by user name.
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
  
  private String getUserGroups(User user)
  {
	  List<String> groups = new ArrayList<String>();
	  Iterator<UserGroup> it = user.getGroups().iterator();
	  while (it.hasNext()) {    
		  groups.add(it.next().getName());
	  }
	  
	  // Group names are joined as "a, b". A user with no groups gives an empty string.
	  return StringUtils.join(groups, ", ");
  }
  
  private String getUserPositions(User user)
  {
	  List<String> positions = new ArrayList<String>();
	  Iterator<Position> it = user.getPositions().iterator();
	  while (it.hasNext()) {    
		  Position p = it.next();
		  // Each position is shown as "symbol - name".
		  positions.add(p.getSymbol() + " - " + p.getName());
	  }
	  
	  return StringUtils.join(positions, ", ");
  }

  private HashMap<String, String> getSearchForm(HttpServletRequest request) {
	  HashMap<String, String> hmUserData = new HashMap<String, String>();
		// This relies on an existing session, which execute checks before calling
		// GetUserListFromDB.
		HttpSession sess = request.getSession(false);
	  SearchUserForm searchUserForm = (SearchUserForm) sess.getAttribute("searchUserForm");
	  if (searchUserForm!=null)
	     {
	      	  hmUserData.put("userId", searchUserForm.getSearchUserName());
	      	  hmUserData.put("firstname", searchUserForm.getSearchUserFirstName());
	      	  hmUserData.put("lastname", searchUserForm.getSearchUserLastName());
	      	  hmUserData.put("email", searchUserForm.getSearchUserEmail());
	      	  hmUserData.put("number", searchUserForm.getSearchUserNumber());
	      	  hmUserData.put("group", searchUserForm.getSearchUserGroupName());
	      	  hmUserData.put("positionname", searchUserForm.getSearchUserPosition());
	      	  hmUserData.put("positionsymbol", searchUserForm.getSearchUserPositionSymbol());
	      	  // The form's "only inactive" checkbox is inverted. Leaving it unchecked searches for
	      	  // active users, and checking it searches for inactive ones.
	      	  hmUserData.put("active", Boolean.toString(!searchUserForm.isOnlyInactive()));
	  }else 
		  return null;
	return hmUserData;
}
  
}
