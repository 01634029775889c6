/*
 * Handles the submitted add-user form and always answers with the user list page, showing either a
 * success message or the first validation error. After a login check, it runs the checks in a
 * fixed order: license capacity, non-empty name, matching passwords, email format if one is given,
 * and an existing Shark group. Only then does it create the user and attach any positions. The
 * outcome message is kept on a local UsersAdminAction instance, which also supplies the user list
 * and paging values that are copied into request attributes for the "showNewUsers" view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.Tools;
import com.talrarex.util.UserInfo;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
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

public class AddUserAction extends Action {

	public static Logger log = Logger.getLogger(AddUserAction.class);
	
	/**
	 * Returns "welcome" only when there is no session or no logged-in username. Every other path,
	 * successful or not, returns "showNewUsers", so failures reach the page only through the
	 * message and messageType attributes.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		
		log.debug("******************************AddUserAction********************");
		
		I18N oMessage = new I18N(request);
		
		UserDataForm userData = (UserDataForm) form;		
		// Passing false means no session is created, so an anonymous request is sent to the
		// welcome page instead of getting a new, empty session.
		HttpSession session = request.getSession(false);		
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome"); 
		}
		
		// sUserName is the logged-in user making the request, not the account being created. It is
		// used only when loading the user list at the end.
		String sUserName = (String) session.getAttribute("username");
		// pobranie bazy danych
		new DBManagement();
		// trzeba ustawic zeby akcja wiedziala czy wrocila do niej z tej zewnetrznej akcji czy nie
		UsersAdminAction userAdminAction = new UsersAdminAction();

		// pobranie danych z formularza
		String sUserNameTmp = userData.getUserName();
		String sUserPasswordTmp = userData.getUserPassword();
		
		if (sUserNameTmp != null){
			// The name is lowercased, so "JSmith" is created, given positions and named in
			// messages as "jsmith".
			sUserNameTmp = sUserNameTmp.toLowerCase();
		}
		
		UserService us = ServiceFactory.getUserService();

		
		// The license check runs before any field check. When it fails, no other input is
		// examined, and the message includes the maximum user count from the license.
		if (LicenseVerificator.isNextUserAllowed()) {

			// sprawdzenie czy wprowadzono nazwe uzytkownika
			if (!sUserNameTmp.equals("")) {
				
				//sprawdzenie czy wprowadzone "password", "confirm password" sa identyczne
				if (userData.getUserPassword().equals(userData.getUserConfPassword())) {

					// sprawdzenie czy email (jesli podany) jest poprawny
					if (!"".equals(userData.getUserEmail()) && !Tools.isValidEmailAddres(userData.getUserEmail())) {

						userAdminAction.setSMessage(oMessage.getString("Nieprawidlowy_adres_email") + ".");
						userAdminAction.setSMessageType("error");
	
					} else {
	
						// sprawdzenie czy wybrana grupa istnieje
						UserGroupAdministration	uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
						// A null group name goes to the "choose a group" error, the same as a
						// group Shark does not know.
						if ( (userData.getUserGroupName() != null) && uga.doesGroupExist(userData.getUserGroupName()) ) {
							
							try {
								User user = new User(sUserNameTmp, sUserPasswordTmp);
								user.setFirstName(userData.getUserFirstName());
								user.setLastName(userData.getUserLastName());
								user.setEmail(userData.getUserEmail());
								// The number is set only when it has non-whitespace text, so an
								// input of "  " leaves it unset.
								if (StringUtils.isNotBlank(userData.getUserNumber())) {
									user.setNumber(userData.getUserNumber());
								}
								// The user is created before the positions are parsed. If an id
								// such as "x" in "3;x" fails to parse, the generic catch below
								// reports an unexpected error even though the account already
								// exists.
								us.createUser(user, userData.getUserGroupName());
								
								// rzeczy zwiazane ze stanowiskami
								String userPositionIds = userData.getUserPositionsId();
								if (userPositionIds != null && userPositionIds.trim().compareToIgnoreCase("") != 0) {
									// ok, sa jakies id-ki
									String[] userPositionIdsTab = userPositionIds.split(";");
									List<Long> pIds = new ArrayList<Long>();
									for (String sPid : userPositionIdsTab) {
										pIds.add(new Long(sPid));
									}
									StructureService ps = ServiceFactory.getStructureService();
									ps.addPositionsToUser(sUserNameTmp, pIds);
								}								

								userAdminAction.setSMessage(oMessage.getString("Uzytkownik") + " " + sUserNameTmp + " " + oMessage.getString("zostal_dodany") + ".");
								userAdminAction.setSMessageType("success");
								// Both attributes are set only on this success path, after the
								// user and positions have been saved.
								request.setAttribute("successfullyAdded", "true");
								
								// for audit logger
								request.setAttribute("auditSuccess", true);	
								
							} catch (UserAlreadyExistException e) {
								log.error(e.getMessage(), e);
								// For a duplicate name, the message depends on whether the
								// existing account is active. An inactive account gets a
								// parameterised message that carries the name.
								if (us.isActive(sUserNameTmp)) {
									userAdminAction.setSMessage(oMessage.getString("Uzytkownik") + " " + sUserNameTmp + " " + oMessage.getString("nie_zostal_dodany_poniewaz_juz_istnieje_w_systemie") + ".");								
								} else {
									userAdminAction.setSMessage(MessageHelper.getMessage("administration.user.alreadyexists.inactive", new Object[] { sUserNameTmp} ));
								}
								userAdminAction.setSMessageType("error");								
							} catch (Exception e) {
								log.error(e.getMessage(), e);
								userAdminAction.setSMessage(MessageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
								userAdminAction.setSMessageType("error");	
							}
						} else {
							userAdminAction.setSMessage(oMessage.getString("Nalezy_wybrac_grupe_do_ktorej_nalezy_uzytkownik") + ".");
							userAdminAction.setSMessageType("error");
						}
					}
				} else {
					userAdminAction.setSMessage(oMessage.getString("Podane_hasla_nie_sa_identyczne") + ".");
					userAdminAction.setSMessageType("error");
				}
			} else {
				userAdminAction.setSMessage(oMessage.getString("Nazwa_uzytkownika_nie_moze_byc_pusta") + ".");
				userAdminAction.setSMessageType("error");
			}
		} else {
			userAdminAction.setSMessage(oMessage.getString("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej") + " " + LicenseAccessor.getInstance().getMaxUsers() + ".");
			userAdminAction.setSMessageType("error");
		}

		
		userAdminAction.setBExternal(true); // ustawiam zeby nie wypisywal komunikatu bledu jak nie moze przekierowac przegladarki na strone users-admin 
		log.debug(userAdminAction.getSMessage());
		// The list is loaded after the message is chosen, so it reflects any user that was just
		// added.
		ArrayList<UserInfo> alUserList = userAdminAction.GetUserListFromDB(request, sUserName);

		// Paging values are read straight from the helper's fields rather than through getters.
		request.setAttribute("iMaxPageSize", userAdminAction.sMaxSize);
		request.setAttribute("iPageSize",  userAdminAction.sPageSize);
		request.setAttribute("messageType", userAdminAction.getSMessageType());
		request.setAttribute("message", userAdminAction.getSMessage());
		request.setAttribute("usersInfo", alUserList);

		return mapping.findForward("showNewUsers");

	}
	
}
