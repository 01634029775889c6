/*
 * Lists the groups of a user looked up by user name, as rows holding each group's id, name and
 * description.
 */
package com.talrarex.struts.action;

import com.talrarex.util.GroupInfo;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;

import org.apache.struts.action.Action;

/**
 * Edycja użytkownika.
 */
public class EditUserAction extends Action {

	/** Grupy użytkownika. */
	public ArrayList<GroupInfo> GetGroupsForUser(String userId) {
		ArrayList<GroupInfo> result = new ArrayList<GroupInfo>();
		User user = FinderFactory.getUserFinder().findByUserName(userId);
		// An unknown user name gives an empty list, never null.
		if (user != null) {
			for (UserGroup group : user.getGroups()) {
				GroupInfo info = new GroupInfo();
				info.setId(group.getObjectId());
				info.setM_sGroupName(group.getName());
				info.setM_sGroupDescription(group.getDescription());
				result.add(info);
			}
		}
		return result;
	}
}
