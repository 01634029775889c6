/*
 * Handles the form that creates a new user account. It checks, in this order, the license
 * capacity, a non-blank user name, the characters in the name, that the password matches its
 * confirmation, and that a group was chosen. If all checks pass, it creates the user through
 * UserService and can attach structure positions to that user. Each outcome leaves exactly one
 * message and message type on a UsersAdminAction helper. The helper then reloads the user list,
 * and everything is put into request attributes for the "showNewUsers" view.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.UserDataForm;
import com.talrarex.util.UserInfo;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.EmptyUserNameException;
import com.valdador.pwfl.administration.user.exception.InvalidUserException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action bound to the add-user form. The framework casts its form to UserDataForm.
 */
public class AddUserAction extends Action {

	public static Logger log = Logger.getLogger(AddUserAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		log.debug("******************************AddUserAction********************");

		I18N oMessage = new I18N(request);

		UserDataForm userData = (UserDataForm) form;

		String sUserName;

		// Passing false keeps an expired request from creating an empty session. Without a session
		// the user is sent to "disconnect" before any change is made.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return mapping.findForward("disconnect");
		}
		sUserName = (String) session.getAttribute("username");

		// The helper is used only to carry the message and its type, and to load the paged user
		// list at the end.
		UsersAdminAction userAdminAction = new UsersAdminAction();

		String domainName = userData.getDomainName();
		String username = userData.getUserName();
		String password = userData.getUserPassword();

		UserService us = ServiceFactory.getUserService();

		// The checks nest, so the first one that fails alone decides the error message, and
		// nothing is created.
		if (LicenseVerificator.isNextUserAllowed()) {
			if (StringUtils.isNotBlank(username)) {
				// The name is lowercased before validation and storage, so "JSmith" is stored as
				// "jsmith".
				username = username.toLowerCase();
				// Validation runs before the domain prefix is added, so the slash that the prefix
				// brings is never tested by the pattern.
				if (userNameIsValid(username)) {
					if (StringUtils.isNotBlank(domainName)) {
						// With domain "corp" and name "jsmith" the stored name becomes
						// "corp/jsmith". This full name is also the one used for positions and in
						// the success message.
						username = domainName + "/" + username;
					}

					// The comparison is exact and case-sensitive.
					if (userData.getUserPassword().equals(
							userData.getUserConfPassword())) {

						if (StringUtils.isNotBlank(userData.getUserGroupName())) {
							try {
								User user = new User(username, password);
								user.setFirstName(userData.getUserFirstName());
								user.setLastName(userData.getUserLastName());
								user.setEmail(userData.getUserEmail());
								user.setNumber(userData.getUserNumber());

								// The user is created before positions are assigned. Any exception
								// from either step falls into the catch blocks below.
								us.createUser(user, userData.getUserGroupName());

								// set User positions
								String userPositionIds = userData
										.getUserPositionsId();

								// A non-blank id string such as "3;7" is split on ";" into the ids
								// 3 and 7.
								if (userPositionIds != null
										&& userPositionIds.trim()
												.compareToIgnoreCase("") != 0) {
									String[] userPositionIdsTab = userPositionIds
											.split(";");

									List<Long> pIds = new ArrayList<Long>();

									for (String sPid : userPositionIdsTab) {
										pIds.add(new Long(sPid));
									}

									StructureService ps = ServiceFactory
											.getStructureService();
									ps.addPositionsToUser(username, pIds);
								}

								// The success text is two translated keys with the full user name
								// between them, ending with a period.
								userAdminAction.setSMessage(oMessage
										.getString("Uzytkownik")
										+ " "
										+ username
										+ " "
										+ oMessage.getString("zostal_dodany")
										+ ".");

								userAdminAction.setSMessageType("success");
								// "successfullyAdded" is stored as the string "true", while
								// "auditSuccess" is stored as a Boolean.
								request.setAttribute("successfullyAdded",
										"true");
								request.setAttribute("auditSuccess", true);
							} catch (UserAlreadyExistException e) {
								log.error(e.getMessage(), e);
								userAdminAction.setSMessage(e.getMessageTranslated());
								userAdminAction.setSMessageType("error");
							} catch (IllegalArgumentException e) {
								EmptyUserNameException ex = new EmptyUserNameException(
										"Nazwa użytkownika nie może być pusta.");
								userAdminAction.setSMessage(ex
										.getMessageTranslated());
								userAdminAction.setSMessageType("error");
							} catch (InvalidUserException e) {
								log.error(e.getMessage(), e);
								userAdminAction.setSMessage(e.getMessageTranslated());
								userAdminAction.setSMessageType("error");
							} catch (Exception e) {
								log.error(e.getMessage(), e);
								userAdminAction
										.setSMessage(com.valdador.pwfl.i18n.MessageHelper
												.getMessage("Wystapil_nieoczekiwany_blad"));
								userAdminAction.setSMessageType("error");
							}
						} else {
							userAdminAction.setSMessage(oMessage
									.getString("Nalezy_wybrac_grupe_do_ktorej_nalezy_uzytkownik")
									+ ".");
							userAdminAction.setSMessageType("error");
						}
					} else {
						userAdminAction.setSMessage(oMessage
								.getString("Podane_hasla_nie_sa_identyczne")
								+ ".");
						userAdminAction.setSMessageType("error");
					}
				} else {
					// The translated text has the fragment "\"/\" , " removed, if present, before
					// the period is appended.
					userAdminAction.setSMessage(oMessage
							.getString("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki")
							.replace("\"/\" , ", "")
							+ ".");
					userAdminAction.setSMessageType("error");
				}
			} else {
				EmptyUserNameException ex = new EmptyUserNameException(
						"Nazwa użytkownika nie może być pusta.");
				userAdminAction.setSMessage(ex.getMessageTranslated());
				userAdminAction.setSMessageType("error");
			}
		} else {
			// The maximum user count from the license is appended, for example "... 25.".
			userAdminAction.setSMessage(oMessage
					.getString("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")
					+ " " + LicenseAccessor.getInstance().getMaxUsers() + ".");
			userAdminAction.setSMessageType("error");

		}

		userAdminAction.setBExternal(true);

		log.debug(userAdminAction.getSMessage());

		// The list is reloaded on every outcome, so the page shows the current users whether or
		// not the add succeeded.
		ArrayList<UserInfo> alUserList = userAdminAction.GetUserListFromDB(
				request, sUserName);

		// The paging sizes are read from the helper's fields after the list has been loaded.
		request.setAttribute("iMaxPageSize", userAdminAction.sMaxSize);
		request.setAttribute("iPageSize", userAdminAction.sPageSize);

		request.setAttribute("messageType", userAdminAction.getSMessageType());
		request.setAttribute("message", userAdminAction.getSMessage());
		request.setAttribute("usersInfo", alUserList);

		return mapping.findForward("showNewUsers");
	}

	/**
	 * The name must be one or more letters, digits, underscores, dots or hyphens. "a.b-c_1"
	 * passes, while "a b" and "dom/user" fail.
	 */
	private boolean userNameIsValid(String userName) {
		String pattern = "^[a-zA-Z0-9_\\.\\-]+$";
		return Pattern.matches(pattern, userName);
	}
}
