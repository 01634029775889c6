/*
 * Declares user and group administration operations: creating, activating, deactivating, updating
 * and deleting users, changing passwords, moving notifications, group membership and group
 * maintenance. Users are addressed by login or by Long id. The onlyActive and joins parameters
 * have the same shape as in the UserFinder lookups.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.List;

public interface UserService {

	/**
	 * groupName names the group the new user joins; the declared exceptions cover a login that
	 * already exists and a group that does not.
	 */
	void createUser(User user, String groupName) throws UserAlreadyExistException, GroupNotFoundException;

	void deactivateUser(String userName);

	void deactivateUser(Deactivation deactivation);

	void activateUser(String userName);

	void deleteUser(String userName);

	void updateUser(User user);

	boolean isActive(String userName) throws UserNotFoundException;

	User getUser(String userName, String... joins);

	User getUser(String userName, boolean onlyActive, String... joins);

	User getUser(Long id, String... joins);

	User getUser(Long id, boolean onlyActive, String... joins);

	void changeUserPassword(String userName, String password) throws UserNotFoundException;

	/**
	 * Both arguments are logins: notifications move from sourceUser to targetUser.
	 */
	void transferNotifications(String sourceUser, String targetUser);

	void addUserToGroup(String userName, String groupName) throws UserNotFoundException, GroupNotFoundException;

	void addUserToGroups(String userName, List<String> groups) throws GroupNotFoundException;

	void removeUserFromGroup(String userName, String groupName) throws UserNotFoundException;

	void removeUserFromGroups(String userId, List<String> groups);

	UserGroup getGroup(Long id, String... joins);

	UserGroup getGroup(String name, String... joins);

	void createGroup(UserGroup group) throws GroupAlreadyExistException;

	void updateGroup(UserGroup userGroup) throws GroupNotFoundException;

	void deleteGroup(String groupName) throws GroupNotFoundException;
}
