/*
 * Adds a user to a workflow group through Shark's UserGroupAdministration, using the group and
 * user ids taken from the request. It then reloads the group's members through EditGroupAction and
 * forwards to "showNewGroupUsers".
 */
package com.talrarex.struts.action;

import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.user.UserInfoCache;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class AddUserToGroupAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}

		String userName = (String) session.getAttribute("username");
		String groupId = request.getParameter("groupId");
		String userId = request.getParameter("userId");
		// Both ids are decoded with Tools.decodeJavaUTF8String before they reach the group
		// administration.
		groupId = Tools.decodeJavaUTF8String(groupId);
		userId = Tools.decodeJavaUTF8String(userId);

		UserGroupAdministration uga = Shark.getInstance().getAdminInterface()
				.getUserGroupAdministration();
		// Checking membership first keeps a repeated request from adding the user twice. The
		// user's cache entry is cleared only when a membership was actually added.
		if (!uga.doesUserBelongToGroup(groupId, userId)) {
			uga.addUserToGroup(groupId, userId);
			UserInfoCache.get().clear(new String[]{userId});
		}

		EditGroupAction editGroupAction = new EditGroupAction();
		ArrayList alUserList = editGroupAction.GetUsersForGroup(groupId,
				request, userName);

		request.setAttribute("userList", alUserList);

		// The audit flag is set even when the user already belonged to the group.
		request.setAttribute("auditSuccess", true);

		return mapping.findForward("showNewGroupUsers");

	}

}
