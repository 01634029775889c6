// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface UserGroupAdministration {
	String[] getAllGroupnames() throws BaseException;

	String[] getAllUsers() throws BaseException;

	String[] getAllUsers(String groupName) throws BaseException;

	String[] getAllImmediateUsers(String groupName) throws BaseException;

	void createGroup(UserTransaction t, String groupName, String description) throws BaseException;

	void removeGroup(UserTransaction t, String groupName) throws BaseException;

	void updateGroup(UserTransaction t, String groupName, String description) throws BaseException;

	boolean doesGroupExist(UserTransaction t, String groupName) throws BaseException;

	boolean doesGroupExist(String groupName) throws BaseException;

	void addUserToGroup(UserTransaction t, String groupName, String username) throws BaseException;

	void addUserToGroup(String groupName, String username) throws BaseException;

	void removeUserFromGroup(UserTransaction t, String groupName, String username) throws BaseException;

	void removeUserFromGroup(String groupName, String username) throws BaseException;

	boolean doesUserBelongToGroup(UserTransaction t, String groupName, String username) throws BaseException;

	boolean doesUserBelongToGroup(String groupName, String username) throws BaseException;

	void createUser(UserTransaction t, String groupName, String username, String password, String firstName, String lastName, String email) throws BaseException;

	void setPassword(String username, String password) throws BaseException;

	boolean doesUserExist(UserTransaction t, String username) throws BaseException;

	boolean doesUserExist(String username) throws BaseException;

	String getUserRealName(UserTransaction t, String username) throws BaseException;

	String getUserRealName(String username) throws BaseException;

	String getUserFirstName(UserTransaction t, String username) throws BaseException;

	String getUserFirstName(String username) throws BaseException;

	String getUserLastName(UserTransaction t, String username) throws BaseException;

	String getUserLastName(String username) throws BaseException;

	String getUserEMailAddress(String username) throws BaseException;
}
