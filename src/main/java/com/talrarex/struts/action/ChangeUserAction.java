/*
 * Handles the admin form that edits an existing workflow user, then always hands page rendering to
 * UsersAdminAction. A request that carries positionId only assigns that position and returns the
 * user's refreshed position list. Otherwise the action validates the email and may clear or set
 * the password through Shark's user-group administration. It copies number, names and email onto
 * the loaded User, and when the login or domain changes it schedules a ChangeUserLogin task
 * instead of renaming at once. Each step can overwrite a shared message and message type, and the
 * User is saved only if the type is still success at the end.
 */
package com.talrarex.struts.action;

import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.PositionInfo;
import com.talrarex.util.Tools;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.util.ServletUtils;

import java.util.ArrayList;
import java.util.Calendar;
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
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.springframework.context.i18n.LocaleContextHolder;

public class ChangeUserAction extends Action {

	public static final Logger log = Logger.getLogger(ChangeUserAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		log.trace("******************** ChangeUserAction ********************");
		// Collects the outcome through its setters and renders the page at the end, on both the
		// normal and the exception path.
		UsersAdminAction userAdminAction = new UsersAdminAction();
		
		try {
			// getSession(false) can return null; the later session lookups would then throw, and
			// the outer catch turns that into the generic error message.
			HttpSession session = request.getSession(false);
	    	UserDataForm userData = (UserDataForm) form;

	    	// Boolean.valueOf is true only for "true" in any letter case, so an absent parameter
	    	// means false.
	    	boolean clearPassword = Boolean.valueOf(request.getParameter("removePassword"));
	    	boolean removeDomain = Boolean.valueOf(request.getParameter("removeDomain"));
			
	    	
			UserService us = ServiceFactory.getUserService();
			

			//pobranie danych z formularza
			String domainName = userData.getDomainName();
			String username = userData.getUserName();
			username = Tools.decodeJavaUTF8String(username);
			// For example, domain "corp" and user "jan" give "corp/jan", while a blank domain
			// gives just "jan".
			String fullName = prepareFullName(domainName,username);
			User user = null;			
			String newPositionId = request.getParameter("positionId");
			
			Long pId = ServletUtils.readLong(newPositionId); 
			
			
			String sMessageType 	= "success";
			// This is the default success text; any later branch that fails replaces both it and
			// sMessageType.
			String message			= 	MessageHelper.getMessage("Dane_uzytkownika") + " "
									+	fullName + " "
									+	MessageHelper.getMessage("zostana_zmienione") + ".";
			
			// The position branch returns here, so no other field of the form is applied in the
			// same request.
			if(pId!=null)
			//przypisanie stanowiska uzytkownikowi i zwrocenie listy jego stanowisk
			{
				StructureService ps = ServiceFactory.getStructureService();
				PositionFinder pf = FinderFactory.getPositionFinder();
				ps.addPositionToUser(fullName, pId);
				I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
				List<Position> positions = pf.findByUserName(fullName, new String[]{"higherPosition", "organizationalUnit", "roles"});

				ArrayList <PositionInfo> positionInfoAList = new ArrayList<PositionInfo>();

				for(Position p : positions)
				{
					String positionNameTMP = customi18n.getString(p.getName());
					String positionSymbolTMP = p.getSymbol();

					PositionInfo positionInfo = new PositionInfo();
					positionInfo.setM_sPositionId(p.getId().toString());
					// Each entry is labelled "symbol - translated name", with the position id kept
					// as a string.
					positionInfo.setM_sPositionName(positionSymbolTMP + " - " + positionNameTMP);

					positionInfoAList.add(positionInfo);
				}
				request.setAttribute("positionInfo", positionInfoAList);
				return mapping.findForward("showNewUserPositions");
				
			}
			
			// An empty email is accepted as is; only a non-empty address must pass the format
			// check.
			if(!"".equals(userData.getUserEmail()) && !Tools.isValidEmailAddres(userData.getUserEmail())) {
				message = MessageHelper.getMessage("Nieprawidlowy_adres_email") + ".";
				sMessageType = "error";
			}	
			else {
				UserGroupAdministration uga = 	Shark.getInstance().getAdminInterface().getUserGroupAdministration();

				boolean bDomainUser = false;
				// A domain user is one with a non-blank domain name, and the password branch below
				// refuses to change such a user's password.
				if(StringUtils.isNotBlank(domainName)) {
					 bDomainUser = true; //ustaw edycje uzytkownika domenowego	
				}
				
				String userNewPassword = userData.getUserPassword();
		    	String userNewPasswordConfirm = userData.getUserConfPassword();
		    	
		    	// The clear happens before and independently of the new-password fields; the code
		    	// treats a checkRight result of 0 for System.Admin as granted.
		    	if(clearPassword && Authorization.checkRight("System.Admin", 
						(String)session.getAttribute("username"), false,false) == 0) {
		    		uga.setPassword(fullName, "");
		    	}

		    	// If both password fields are null or only whitespace, the password is left
		    	// unchanged and the message is not touched.
		    	if (
		    		  (userNewPassword==null || userNewPassword.trim().compareTo("")==0) 
		    		&&(userNewPasswordConfirm==null || userNewPasswordConfirm.trim().compareTo("")==0)
		    		) {
					
				}
				else 
				if(Authorization.checkRight("System.Admin", 
						(String)session.getAttribute("username"), false,false) == 0) {
					
					
					if(bDomainUser) { //domenowy uzytkownik
						message = MessageHelper.getMessage("Z_tego_poziomu_nie_mozna_zmienic_hasla_uzytkownika_domenowego");
						sMessageType = "error";				
					} 
					else {
					
			
				    	// The comparison is exact and case-sensitive.
				    	if(userNewPassword.compareTo(userNewPasswordConfirm) == 0) {
				    		try {
				    			String loggedUserName = (String)session.getAttribute("username");
				    			String loggedUserPassword = (String)session.getAttribute("password");
				    			// Before setting another user's password, the logged-in admin is
				    			// checked again against the credentials kept in the session; a
				    			// failure throws into the catch just below, which reports an
				    			// error.
				    			boolean validateSuccess = Shark.getInstance().validateUser(loggedUserName, loggedUserPassword);
				    			if (!validateSuccess) {
				    				log.warn("Autoryzacja użytkownika: " + loggedUserName + " nie powiodła się.");
				    				throw new Exception(MessageHelper.getMessage("Brak_autoryzacji_uzytkownika"));
				    			}
				    			log.info("Autoryzacja użytkownika: " + loggedUserName + " powiodła się.");

				    			
				    		
				    		uga.setPassword(fullName, userNewPassword);
				    		message = MessageHelper.getMessage("Dane_i_haslo_uzytkownika") + ": " + fullName + " " + MessageHelper.getMessage("zostaly_zmienione");
							sMessageType = "success";
				    		log.info(""+MessageHelper.getMessage("Dane_i_haslo_uzytkownika") + ": " + fullName + " " + MessageHelper.getMessage("zostaly_zmienione_przez_uzytkownika") + ": " + loggedUserName);
				    		} catch(Exception ex) {
								log.error(ex.getMessage(),ex);
								message = MessageHelper.getMessage("Nie_udalo_sie_zmienic_hasla_uzytkownika");
								sMessageType = "error";
				    		}
				    	} 
				    	else {
							message = MessageHelper.getMessage("Nowe_haslo_i_potwierdzenie_hasla_musza_byc_takie_same");
							sMessageType = "error";
				    	}
					}
				}
				else {
					message = MessageHelper.getMessage("Nie_posiadasz_uprawnien_do_zmiany_hasla");
					sMessageType = "error";
				}	
				
				 
				// The user is loaded even after a password error, but that error type then stops
				// updateUser from saving these field changes.
				user = us.getUser(fullName, new String[]{});
				
				
				String userNumber = userData.getUserNumber();
				user.setNumber(userNumber);

				log.debug("username:"+fullName);
				user.setFirstName(userData.getUserFirstName());
				user.setLastName(userData.getUserLastName());
				user.setEmail(userData.getUserEmail());
			
			//zmiana nazwy użytkownika
					
			String userNewName = userData.getUserNewName().toLowerCase();

			String newDomainName = userData.getNewDomainName();
			// With removeDomain true and new name "anna", "corp/jan" becomes "anna"; with blank
			// new values it stays "corp/jan" and no rename happens.
			String newFullName = prepeareNewFullName(domainName, username, newDomainName, userNewName, removeDomain);
			if (!fullName.equals(newFullName)) {

				//potwierdzenie nazwy
				String userConfNewName = userData.getUserConfNewName().toLowerCase();
				// The rename checks run even if an earlier step set an error, and scheduling the
				// task does not depend on sMessageType.
				if (newUserNameIsConfirmed(userNewName, userConfNewName)) {
					if (newUserNameIsValid(userNewName)) {
						// The task is scheduled only when no account already exists under the new
						// full name.
						if (us.getUser(newFullName, false, new String[]{}) == null) {
							Calendar calendar = Calendar.getInstance();
							// The run time is today at hour 23, with minutes and seconds taken
							// from the current time.
							calendar.set(Calendar.HOUR_OF_DAY, 23);
							ScheduledTaskCategory category = ScheduledTaskCategoryDAO.getByName("System");
							ScheduledTasksTable task = new ScheduledTasksTable(MessageHelper.getMessage("Zmiana_loginu_uzytkownika"), MessageHelper.getMessage("Zaplanowana_zmiana_nazwy_uzytkownika"), true, "com.talrarex.util.UsersManagement", "ChangeUserLogin", calendar.getTime(), null, null, 31104000000L);
							task.setCategory(category);
							List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
							// Parameters are positional: 0 is the old full name, 1 the new full
							// name, and 2 the logged-in user who asked for the change.
							params.add(new ScheduledTasksParametersTable(task, String.class.getName(), fullName, 0));
							params.add(new ScheduledTasksParametersTable(task, String.class.getName(), newFullName, 1));
							params.add(new ScheduledTasksParametersTable(task, String.class.getName(), session.getAttribute("username").toString(), 2));
							task.setScheduled_tasks_parameters(params);
							ScheduledTaskService.addScheduledTask(task);
						} else {
							message = MessageHelper.getMessage("Uzytkownik_juz_istnieje", new Object[] { userNewName })+".";
							sMessageType = "error";
						}
					} else {
						// Removes the literal fragment "/" , from the localized text before it is
						// shown.
						message = MessageHelper.getMessage("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki").replace("\"/\" , ", "");
						sMessageType = "error";
						}
				} else {
					message = MessageHelper.getMessage("Nowa_nazwa_uzytkownika_i_jej_potwierdzenie_musza_byc_takie_same");
					sMessageType = "error";			
				}
			}
		}
			
			// Reaching success means the email branch ran without error, so user has been loaded
			// and is not null here.
			if(sMessageType.equalsIgnoreCase("success")) {
				us.updateUser(user);
				request.setAttribute("auditSuccess", true);
			}
			
			userAdminAction.setSMessageType(sMessageType);
			userAdminAction.setSMessage(message);
			userAdminAction.setBExternal(true);
			log.debug(userAdminAction.getSMessage());
			
		}
		catch(Exception e) {
			// Any exception in the steps above, including loading or saving the user, replaces the
			// message with the generic modification error.
			log.error(e.getMessage(),e);
			userAdminAction.setSMessage(MessageHelper.getMessage("Wystapil_blad_podczas_modyfikacji_danych_uzytkownika"));
			userAdminAction.setSMessageType("error");
			userAdminAction.setBExternal(true);
			log.debug(userAdminAction.getSMessage());
		}
		
		
		// Control always ends in UsersAdminAction, which reads the message, its type and the
		// external flag set above.
		return userAdminAction.execute(mapping, form, request, response);
	}

	/** Zwraca pełną nazwę użytkownika. Łączy domene i nazwe uzytkownika (nie mylić z pełną nazwą wyświetlaną)
	 */
	private String prepareFullName(String domainName, String userName) {
		String fullName = userName;
		if(StringUtils.isNotBlank(domainName)) {
			fullName = domainName+"/"+userName;
		}
		return fullName;
	}
	
	/** Zwraca pełną nazwę użytkownika po edycji
	 * 
	 * @param oldDomainName - stara nazwa domeny
	 * @param oldUserName - stara nazwa uzytkownika
	 * @param newDomainName - nowa nazwa domeny
	 * @param newUserName - nowa nazwa użytkownika
	 * @param removeDomain - flaga do usuwania domeny
	 */
	private String prepeareNewFullName(String oldDomainName, String oldUserName, String newDomainName, String newUserName, boolean removeDomain) {
		String domainName = oldDomainName;
		String userName = oldUserName;
		
		// removeDomain takes precedence over any new domain name typed into the form.
		if(removeDomain) {
			domainName = "";
		}else if(StringUtils.isNotBlank(newDomainName)) {
			domainName = newDomainName;
		}
		
		if(StringUtils.isNotBlank(newUserName)) {
			userName = newUserName;
		}
			
		return prepareFullName(domainName, userName);
	}
	
	private boolean newUserNameIsConfirmed(String userName, String confirmedUserName){
		// A blank new name means the login itself is not being renamed, so there is nothing to
		// confirm.
		if(StringUtils.isBlank(userName)) {
			return true;
		}
		return userName.equals(confirmedUserName);
	}
	
	private boolean newUserNameIsValid(String userName){
		if (StringUtils.isBlank(userName)) {
			return true;
		}
		// Allows only letters, digits, underscore, dot and hyphen, so the new name cannot contain
		// the "/" that prepareFullName puts between domain and name.
		return userName.matches("^[a-zA-Z0-9_\\.\\-]+$");
	}
	
}
