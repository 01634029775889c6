/*
 * Builds the user list for a user-picker page, choosing the source from the userType request
 * parameter. "delegation" tries, in turn, substitutes from the SubstitutionHook, a class named by
 * Delegation.CustomClass, users sharing the delegated user's organizational units, and finally all
 * active users. "ouUsers" lists users sharing the caller's units, "allUsers" lists every active
 * user, and anything else searches by login, first and last name. Some paths fill the list
 * directly. Others only produce native SQL plus named parameters, which getUserListFromQuerry runs
 * and maps to UserInfo rows. The final userType decides whether the showSearchUser or
 * showSearchedUser view is shown.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.hibernate.query.NamedParametersQuery;
import com.talrarex.util.Tools;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.delegation.DelegationUsers;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.SpringContext;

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
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Obsługa wyszukiwania użytkowników 
 *
 */
public class ShowGetsUsersAction extends Action
{
	public static Logger log = Logger.getLogger(ShowGetsUsersAction.class);
	
	/**
	 * Looked up from the Spring context when the action is created and used to reach the
	 * registered SubstitutionHook.
	 */
	private  HookRegistry hr = SpringContext.getBean(HookRegistry.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
		log.debug("******************************ShowGetsUsersAction********************");
		
		HttpSession session = request.getSession( false); 
		String sUserName = (String)session.getAttribute("username");
		String sQuerry = "";
		String userType = request.getParameter("userType");
		String destination =  request.getParameter("destination");
		String groupId =  request.getParameter("groupId");
		ArrayList<UserInfo> alUserList =  null;
		Map<String,Object> params = null;
		// A missing userType is treated as empty, which falls through to the pattern search.
		if(userType==null)
			userType = "";
		
		if(userType.equalsIgnoreCase("delegation"))
		{  
			String delegationUsernameId = request.getParameter("delegationUsernameId");
			if(!Tools.isNullOrEmpty(delegationUsernameId))
			{
				// A non-null result from the hook, even an empty list, is used as is and skips
				// every configured fallback.
				List<User> users = hr.invoke(SubstitutionHook.class).getSubstitutes(sUserName, delegationUsernameId);
				
				if(users == null){
					String userListType = Shark.getInstance().getProperties().getProperty("Delegation.UserListType");
					//Próba odczytu delegatów z customowej klasy
					alUserList = getDelegationUserList(request,sUserName,delegationUsernameId,destination,userListType);
					// A null here means no Delegation.CustomClass is configured or that class
					// returned no list. A class that fails to load yields an empty list, so the
					// fallbacks below are skipped.
					if (alUserList==null)
					{
						//metoda delegatów została ustawiona na listę osób z OU
						if (userListType!=null && userListType.compareToIgnoreCase("ouUsers")==0) 
							{
								alUserList = getOrgUnitsUserList(delegationUsernameId,destination);
								// userType is rewritten to the source actually used, so the
								// forward at the end matches it. The all-users fallback therefore
								// goes to showSearchUser.
								userType = "ouUsers";  
							} 
						else
						{
							if (!Tools.isNullOrEmpty(userListType) && !userListType.equalsIgnoreCase("allUsers"))
								log.warn("B\u0142\u0105d w pliku shark.conf. Delegation.UserListType ma nieprawidlow\u0105 warto\u015b\u0107");
							//wszyscy użytkownicy z bazy danych
							params = new HashMap<String,Object>();
							// The query excludes the delegated user itself, so params must be a
							// fresh map here to receive that parameter.
							sQuerry = this.getAllUsersQuery(delegationUsernameId, params);
							userType = "allUsers";
						}
						
					}
				}
			  else
				{
					alUserList = new ArrayList<UserInfo>();
					for(User user : users){
					UserInfo u = new UserInfo();
					u.setM_sUserName(user.getUserName());
					u.setM_sUserFirstName(user.getFirstName());
					u.setM_sUserLastName(user.getLastName());
					u.setM_sSpecialValue(destination);
					alUserList.add(u);
				 }
			  }	
								
				//użytkownik nie może być swoim własnym zastępcą
				if (alUserList!=null)
					for(int i=alUserList.size()-1;i>=0;i--)
					{
						if (alUserList.get(i).getM_sUserName().equals(delegationUsernameId))
						{
							alUserList.remove(i);
							break;
						}
					}
			} 
			else log.warn("B\u0142\u0105d - brak nazwy u\u017cytkownika, dla kt\u00f3rego wybieramy zast\u0119pce.");
		}
		else if(userType.equalsIgnoreCase("ouUsers"))
		{
			//wybranie listy osób na podstawie OU, w jakich przebywa użytkownik
			 alUserList = getOrgUnitsUserList(sUserName,destination);
		}
		else if(userType.equalsIgnoreCase("allUsers"))
		{
			//wszyscy użytkownicy z bazy danych
			sQuerry = this.getAllUsersQuery("", params); 
		}
		else
		{
			//szukanie na podstawie wzorca
			params = new HashMap<String,Object>();
			sQuerry = getSearchUsersQuery(request,params);		
	    }
		
		// Only the query-based branches set sQuerry, and its result replaces any list built
		// earlier.
		if	(!Tools.isNullOrEmpty(sQuerry))
		{			
			alUserList = getUserListFromQuerry(request,sQuerry,params,groupId,destination);
		
		}
				
		request.setAttribute("userList", alUserList);
		request.setAttribute("destination", destination);
		
		if( userType.compareToIgnoreCase("allUsers")==0)
			return mapping.findForward("showSearchUser");
		else
			return mapping.findForward("showSearchedUser");
	}
	
	/**
	 * Dzieli pola na pasku stanu jeśli pole jest długie
	 * @param anyField
	 * @return
	 */
	protected static String divideTooLongTableField( String anyField )
	{
		// Inserts "- " at position 22 when the value is longer than 22 characters and contains a
		// run of at least 22 non-blank characters. For example, a 26-letter word
		// "abcdefghijklmnopqrstuvwxyz" becomes "abcdefghijklmnopqrstuv- wxyz". The split is always
		// at index 22, wherever that run lies.
		if( anyField.length() > 22 && // długość graniczna
				anyField.trim().matches( ".*\\S{22,}+.*" ) ) { // czy zawiera co najmniej jedno pole nie krótsze niż 22
			String pre = anyField.substring( 0, 22 );
			String post = anyField.substring( 22 );
			return pre + "- " + post;
		}
		return anyField;
	}
	

	/**
	 * Metoda odczytująca listę użytkowników na podstawie zewnętrznej klasy
	 * @param delegationUsernameId - identyfikator użytkownika, dla którego szukamy
	 * @param destination
	 * @param className - nazwa klasy, która zwraca listę możliwych zastępców
	 * @return
	 */
	private ArrayList<UserInfo> getCustomClassUserList(String delegationUsernameId, String destination, String className)
	{
		
		ArrayList<String> loginList = null;
		ArrayList<UserInfo> userList = null;
		DelegationUsers du = null;
		
		PlusClassLoader plusClassLoader = new PlusClassLoader();
		Class<DelegationUsers> classDU;
		try
		{
			// Loads the named class through PlusClassLoader and creates it with its no-argument
			// constructor. It must implement DelegationUsers for the cast and later call to work.
			classDU = (Class<DelegationUsers>) plusClassLoader.loadClass(className);
			 du = classDU.newInstance();
		}
		catch(Exception e)
		{
			log.error("Nie uda\u0142o si\u0119 wczyta\u0107 klasy \""+className+"\" Shark.conf - Delegation.CustomClass",e);
			userList = new ArrayList<UserInfo>();
			return userList;
		}	 
		
		loginList = du.getUsersList(delegationUsernameId);
		// A null login list is passed back as null, letting the caller fall back to
		// Delegation.UserListType.
		if(loginList != null)
		{
			userList = new ArrayList<UserInfo>();  
			UserInfo usersInfo ;
			
			for(String userId : loginList) {
				usersInfo = new UserInfo();
				usersInfo.setM_sUserName(userId);
				try {
					String sFirstName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserFirstName(userId);
		            usersInfo.setM_sUserFirstName(sFirstName);
		            String sLastName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserLastName(userId);
		            usersInfo.setM_sUserLastName(sLastName);
		            usersInfo.setM_sSpecialValue(destination);
		            userList.add(usersInfo);
				}
				catch(BaseException e)
				{
					// Logins whose first or last name cannot be read are left out of the list.
					log.warn("B\u0142\u0105d odczytu u\u017cytkownika o loginie: "+userId );
				}			 	
			}
		}
		
		return userList;
	}
	
	/**
	 * Metoda odczytująca listę użytkowników na podstawie przynależności do OU użytkownika, który szuka
	 * @param sUserName
	 * @param destination
	 * @return
	 */
	private ArrayList<UserInfo> getOrgUnitsUserList(String sUserName, String destination)
	{
		new DBManagement();
		UsersManagement um = new UsersManagement();
		
		// wyswietlenie pelnej listy uzytkownikow dla jednostek organizacyjnych
		// do ktorych nalezy wybrany uzytkownik
		
    	ArrayList<String> alOus = um.getUserOUs(sUserName);
    	UserInfo usersInfo;
    	ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
    	
    	OrganizationalUnitFinder ous = FinderFactory.getOrganizationalUnitFinder();
		UserFinder userFinder = FinderFactory.getUserFinder();
		String sUserId;
		
    	for(int i = 0 ; i < alOus.size() ; i++)
    	{
    		String sOU = alOus.get(i);
    		
    		if(sOU != null)
    		{
                List<OrganizationalUnit> alOUs  = ous.findByName(sOU, new String[0]);
    		
                for(OrganizationalUnit ou : alOUs) {
                	List<User> users = userFinder.findByOU(ou.getSymbol());
                	
                	for (User user : users) {
                		sUserId = user.getUserName();
                		
                		// Users belonging to several of the units are added once; the check is a
                		// linear scan of the list built so far.
                		boolean userInList = false;
    					for(UserInfo u : userList){
    						if(sUserId.equals(u.getM_sUserName()))
    							userInList = true;
    					}
                		
    					if(!userInList){
	                		usersInfo = new UserInfo();
	                		usersInfo.setM_sUserName(sUserId);
	                		try {
			            		String sFirstName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserFirstName(sUserId);
			                    usersInfo.setM_sUserFirstName(sFirstName); 
			                    String sLastName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserLastName(sUserId);
			                    usersInfo.setM_sUserLastName(sLastName);
	                		} catch (BaseException e) {
	                			log.error(e.getLocalizedMessage(), e);
	                		}
			                usersInfo.setM_sSpecialValue(destination); 
			                
			                userList.add(usersInfo); 
    					}
                	}
                }
    		}
    	}
    	
    	return userList;
	}
	
	/**
	 * Metoda odpowiedzialna za wybór listy użytkowników do delegacji na podstawie klasy wskazanej parametrem Delegation.CustomClass w pliku shark.conf 
	 * @param request -- żądanie strony;
	 * @param sUserName  -- zastępowany lub dodawany użytkownik, dla którego page służy do wyboru zastępcy
	 * @param delegationUsernameId -- id zastępowanego użytkownika
	 * @param destination -- miejsce wyboru zastępcy, które zostanie zwrócone do abstract.jsp
	 * @param userListType
	 * @return
	 */
	private ArrayList<UserInfo> getDelegationUserList(HttpServletRequest request, String sUserName, 
									String delegationUsernameId, String destination, String userListType)
	{
		String className = Shark.getInstance().getProperties().getProperty("Delegation.CustomClass");
		
		ArrayList<UserInfo> userList = null;
		
		if (!Tools.isNullOrEmpty(className))
			userList = getCustomClassUserList(delegationUsernameId, destination, className);
		
		return userList;
	}
	
	/**
	 * Metoda pobiera listę wszystkich użytkowników
	 * @param delegationUsernameId
	 * @param params - parametry zapytania, wymagane gdy delegationUsernameId nie jest pusty
	 * @return
	 */
	private String getAllUsersQuery(String delegationUsernameId, Map<String,Object> params)
	{
		// The active flag is written as the database-specific boolean literal supplied by
		// NativeSqlUtils.
		String query = "select * from usertable where active=" + NativeSqlUtils.getBooleanValue(true) + " ";
		if(!StringUtils.isEmpty(delegationUsernameId))
		{
			query += "and userid <> :delegationuser ";
			params.put("delegationuser", delegationUsernameId);
		}
		return query;
	}
	
	/**
	 * Metoda wywołana, gdy wyszukujemy użytkowników po oznaczeniu
	 * Do zapytania dodawane są warunki wyszukiwania takie jak: login, imie oraz nazwisko.
	 * @param request
	 * @return
	 */
	private String getSearchUsersQuery(HttpServletRequest request, Map<String,Object> params)
	{
		String sUserLogin = request.getParameter("searchUserName");
		String sUserFirstName = request.getParameter("searchUserFirstName");
		String searchUserLastName = request.getParameter("searchUserLastName");
		
		boolean bAdd=false;
		String sQuerry ="select * from usertable ";
		
		
		// Each non-empty field is upper-cased, its * turned into %, and wrapped in % for a
		// case-insensitive substring match. For example, login "jan*" becomes the parameter
		// "%JAN%%". Conditions are joined with AND and each repeats the active check. When all
		// three fields are empty, no WHERE clause is added and every row of usertable is selected.
		if(sUserLogin != null && sUserLogin .compareToIgnoreCase("") != 0) 
		{
			sUserLogin = sUserLogin.toUpperCase();
			sUserLogin = sUserLogin.replaceAll("[*]", "%");
			if(!bAdd){
				sQuerry+= " where active=" + NativeSqlUtils.getBooleanValue(true) + " and ";
			}
			
			sQuerry+=" upper(userid) LIKE :userlogin";
			params.put("userlogin", '%'+sUserLogin+'%');
			bAdd=true;
		}
		
		if(sUserFirstName != null && sUserFirstName.compareToIgnoreCase("") != 0) 
		{
			sUserFirstName = sUserFirstName.toUpperCase();
			sUserFirstName = sUserFirstName.replaceAll("[*]", "%");
			if(!bAdd){
				sQuerry+= " where active=" + NativeSqlUtils.getBooleanValue(true) + " and ";
			} else {
				sQuerry+= " and active=" + NativeSqlUtils.getBooleanValue(true) + " and";
			}
			
			sQuerry+=" upper(firstname) LIKE :firstname";
			params.put("firstname", '%'+sUserFirstName+'%');
			bAdd=true;
		}
		
		if(searchUserLastName != null && searchUserLastName.compareToIgnoreCase("") != 0) 
		{
			searchUserLastName = searchUserLastName.toUpperCase();
			searchUserLastName = searchUserLastName.replaceAll("[*]", "%");
			if(!bAdd){
				sQuerry+= " where active=" + NativeSqlUtils.getBooleanValue(true) + " and";
			} else {
				sQuerry+= " and active=" + NativeSqlUtils.getBooleanValue(true) + " and";
			}
			
			sQuerry+=" upper(lastname) LIKE :lastname";
			params.put("lastname", '%'+searchUserLastName+'%');
			bAdd=true;
		}
		
		return sQuerry;
	}
	
	/**
	 * Metoda pobiera listę użytkowników
	 * @param request
	 * @param sQuerry
	 * @param params
	 * @param groupId
	 * @param destination
	 * @return
	 */
	private ArrayList<UserInfo> getUserListFromQuerry(HttpServletRequest request, String sQuerry,Map<String,Object> params,
											String groupId, String destination)
	{
	
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		try 
		{
			log.debug("Querry: "+sQuerry);
			
			// Declares the three selected columns as string scalars, so each result row is a map
			// from column name to String.
			Map<String, Type> scalars = new HashMap<String, Type>();
			scalars.put("userid", StandardBasicTypes.STRING);
			scalars.put("firstname",  StandardBasicTypes.STRING);
			scalars.put("lastname",  StandardBasicTypes.STRING);
	        NamedParametersQuery namedParametersQuery = new NamedParametersQuery(sQuerry,params,null);
	        namedParametersQuery.setScalars(scalars);
	        List<Map<String, Object>> results = namedParametersQuery.list(0, 0);
	        
	        for (Map<String, Object> row : results) {
	            String userid = (String) row.get("userid");
	            String firstname = (String) row.get("firstname");
	            String lastname = (String) row.get("lastname");
				
				UserInfo usersInfo = new UserInfo();
				usersInfo.setM_sUserName(userid);
				usersInfo.setM_sUserFirstName(firstname);
				usersInfo.setM_sUserLastName(lastname);
				
				usersInfo.setM_sSpecialValue(destination);
				// A non-empty groupId replaces destination as the value returned to the picker. It
				// is also exposed to the view, but only when at least one row was found.
				if(!Tools.isNullOrEmpty(groupId))
				{
					usersInfo.setM_sSpecialValue(groupId);
					request.setAttribute("groupId",groupId );
				}
				userList.add(usersInfo);
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(),e);
		}
		return userList;
	
	}
}
