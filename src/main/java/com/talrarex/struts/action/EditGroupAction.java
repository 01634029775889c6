/*
 * Builds display rows for the users that the finder returns for a group, copying name, first and
 * last name, email, number and active flag into each row.
 */
package com.talrarex.struts.action;

import com.talrarex.util.UserInfo;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * Edycja grupy użytkowników.
 */
public class EditGroupAction extends Action {

	/** Aktywni członkowie grupy. */
	public ArrayList<UserInfo> GetUsersForGroup(String groupId, HttpServletRequest request, String userName) {
		ArrayList<UserInfo> result = new ArrayList<UserInfo>();
		for (User user : FinderFactory.getUserFinder().findByGroup(groupId)) {
			UserInfo info = new UserInfo();
			info.setM_sUserName(user.getUserName());
			info.setM_sUserFirstName(user.getFirstName());
			info.setM_sUserLastName(user.getLastName());
			info.setM_sUserEmail(user.getEmail());
			info.setM_sUserNumber(user.getNumber());
			// A null active flag from the user becomes false.
			info.setActive(Boolean.TRUE.equals(user.isActive()));
			result.add(info);
		}
		return result;
	}
}
