/*
 * Removes a user from a workflow group and returns the user's refreshed group list for display.
 * deleteUserFromGroup refuses to remove the user's last group. It may also answer HTTP 403 while
 * the user owns private search views, until the request is sent again with withViews;
 * withViews=true deletes those views after the removal. execute rebuilds the group list through
 * EditUserAction whichever outcome occurred.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class DeleteGroupFromUserAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		HttpSession session = request.getSession(false);
		// Without a logged-in session nothing is changed and the user is sent to the disconnect
		// page.
		if ( session == null || session.getAttribute("username") == null ){
			return mapping.findForward("disconnect");
		} else {
			// Both ids arrive URL-encoded and are decoded as UTF-8 before use.
			String groupId =  URLDecoder.decode(request.getParameter("groupId"),"UTF-8");
			String userId =  URLDecoder.decode(request.getParameter("userId"),"UTF-8");
	
			deleteUserFromGroup(userId, groupId, request, response);

			//pobrac najpierw grupy dla uzytkownika	
			EditUserAction editUserAction = new EditUserAction();
			// The list is rebuilt even when the removal was refused or answered with 403, so the
			// page shows the current groups.
			ArrayList groupList = editUserAction.GetGroupsForUser(userId);
		
			//wczytaj listę grup uzytkownika				
			request.setAttribute("groupInfo", groupList);
					
			return mapping.findForward("showNewGroupsForUser");
		}
	}
	
	/**
	 * It reports refusals through request attributes or the response status instead of throwing,
	 * so callers must check those.
	 */
	public static void deleteUserFromGroup(String userId,
			String groupId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserService us = ServiceFactory.getUserService();
		// A user whose groups collection holds exactly one entry keeps it, and an error message is
		// set instead.
		if(us.getUser(userId,new String[]{"groups"}).getGroups().size() == 1) {
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("user.detachlastgroup"));
			return;
		} 
		
		String withViews = request.getParameter("withViews");
		List<UserSearchViewTable> privateViews = null;
		DBManagement dbm = new DBManagement();
		// The code treats any checkRight result other than -1 as a match, and it passes the group
		// id as the subject of that check.
		if (withViews == null && Authorization.checkRight("system.workflow.processes.view", groupId, true, false) != -1) {
			privateViews = dbm.GetAllUserSearchViewsForUserWithType(userId, "private");
			if (!privateViews.isEmpty()) {
				// Responds 403 without removing the user, so the client can ask again with
				// withViews set.
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		} 
		
		// withViews=true deletes the private views after the removal; any other value present (for
		// example "false") removes the user and keeps them.
		boolean deleteViews = Boolean.valueOf(withViews);
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		uga.removeUserFromGroup(groupId, userId);
		// The user's cached info is cleared so that later reads see the changed group membership.
		UserInfoCache.get().clear(new String[]{userId});
		if (deleteViews) {
			// The views are loaded here only when the check above skipped loading them.
			if (privateViews == null) {
				privateViews = dbm.GetAllUserSearchViewsForUserWithType(userId, "private");
			}
			for (UserSearchViewTable userSearchViewTable : privateViews) {
				dbm.deleteUserSearchView(userSearchViewTable.getId().toString());
			}
		}
	}
}
