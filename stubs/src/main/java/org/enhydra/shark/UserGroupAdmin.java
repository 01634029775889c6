// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.utilities.MiscUtilities;

/** Users and groups of the engine: usertable, grouptable, usergrouptable. */
class UserGroupAdmin implements UserGroupAdministration {
	private static String[] column(List<Map<String, Object>> rows, String name) {
		String[] a = new String[rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = (String) rows.get(i).get(name);
		return a;
	}

	private static Object groupOid(Object t, String groupName) throws BaseException {
		Map<String, Object> g = Engine.one(t, "select oid from grouptable where groupid = ?", groupName);
		if (g == null)
			throw new BaseException("No group " + groupName);
		return g.get("oid");
	}

	private static Map<String, Object> user(Object t, String username) throws BaseException {
		Map<String, Object> u = Engine.one(t, "select * from usertable where userid = ?", username);
		if (u == null)
			throw new BaseException("No user " + username);
		return u;
	}

	public String[] getAllGroupnames() throws BaseException {
		return Engine.inTx(t -> column(Engine.q(t, "select groupid from grouptable order by groupid"), "groupid"));
	}

	public String[] getAllUsers() throws BaseException {
		return Engine.inTx(t -> column(Engine.q(t, "select userid from usertable order by userid"), "userid"));
	}

	public String[] getAllUsers(String groupName) throws BaseException {
		return Engine.inTx(t -> {
			groupOid(t, groupName);
			List<String> l = Engine.groupMembers(t, groupName);
			return l.toArray(new String[l.size()]);
		});
	}

	public String[] getAllImmediateUsers(String groupName) throws BaseException {
		return getAllUsers(groupName);
	}

	public void createGroup(UserTransaction t, String groupName, String description) throws BaseException {
		if (doesGroupExist(t, groupName))
			throw new BaseException("Group " + groupName + " exists already");
		Engine.u(t, "insert into grouptable (oid, groupid, description) values (?, ?, ?)", Engine.oid(t), groupName, description);
	}

	public void removeGroup(UserTransaction t, String groupName) throws BaseException {
		Engine.u(t, "delete from grouptable where oid = ?", groupOid(t, groupName));
	}

	public void updateGroup(UserTransaction t, String groupName, String description) throws BaseException {
		Engine.u(t, "update grouptable set description = ?, version = version + 1 where oid = ?", description, groupOid(t, groupName));
	}

	public boolean doesGroupExist(UserTransaction t, String groupName) throws BaseException {
		return Engine.one(t, "select oid from grouptable where groupid = ?", groupName) != null;
	}

	public boolean doesGroupExist(String groupName) throws BaseException {
		return Engine.inTx(t -> doesGroupExist(t, groupName));
	}

	public void addUserToGroup(UserTransaction t, String groupName, String username) throws BaseException {
		if (!doesUserBelongToGroup(t, groupName, username))
			Engine.u(t, "insert into usergrouptable (oid, userid, groupid) values (?, ?, ?)", Engine.oid(t), user(t, username).get("oid"),
					groupOid(t, groupName));
	}

	public void addUserToGroup(String groupName, String username) throws BaseException {
		Engine.inTx(t -> {
			addUserToGroup(t, groupName, username);
			return null;
		});
	}

	public void removeUserFromGroup(UserTransaction t, String groupName, String username) throws BaseException {
		Engine.u(t, "delete from usergrouptable where userid = ? and groupid = ?", user(t, username).get("oid"), groupOid(t, groupName));
	}

	public void removeUserFromGroup(String groupName, String username) throws BaseException {
		Engine.inTx(t -> {
			removeUserFromGroup(t, groupName, username);
			return null;
		});
	}

	public boolean doesUserBelongToGroup(UserTransaction t, String groupName, String username) throws BaseException {
		return Engine.one(t, "select ug.oid from usergrouptable ug join usertable u on u.oid = ug.userid join grouptable g on g.oid = ug.groupid"
				+ " where g.groupid = ? and u.userid = ?", groupName, username) != null;
	}

	public boolean doesUserBelongToGroup(String groupName, String username) throws BaseException {
		return Engine.inTx(t -> doesUserBelongToGroup(t, groupName, username));
	}

	/** Creates a user (the password kept as its digest) in a group. */
	public void createUser(UserTransaction t, String groupName, String username, String password, String firstName, String lastName, String email)
			throws BaseException {
		if (doesUserExist(t, username))
			throw new BaseException("User " + username + " exists already");
		Object group = groupOid(t, groupName);
		long oid = Engine.oid(t);
		Engine.u(t, "insert into usertable (oid, userid, firstname, lastname, passwd, email) values (?, ?, ?, ?, ?, ?)", oid, username, firstName,
				lastName, digest(password), email);
		Engine.u(t, "insert into usergrouptable (oid, userid, groupid) values (?, ?, ?)", Engine.oid(t), oid, group);
	}

	private static String digest(String password) throws BaseException {
		try {
			return MiscUtilities.passwordDigest(password == null ? "" : password);
		} catch (Exception e) {
			throw Engine.be(e);
		}
	}

	public void setPassword(String username, String password) throws BaseException {
		Engine.inTx(t -> Engine.u(t, "update usertable set passwd = ?, version = version + 1 where oid = ?", digest(password), user(t, username).get("oid")));
	}

	public boolean doesUserExist(UserTransaction t, String username) throws BaseException {
		return Engine.one(t, "select oid from usertable where userid = ?", username) != null;
	}

	public boolean doesUserExist(String username) throws BaseException {
		return Engine.inTx(t -> doesUserExist(t, username));
	}

	public String getUserRealName(UserTransaction t, String username) throws BaseException {
		Map<String, Object> u = user(t, username);
		return ((u.get("firstname") == null ? "" : u.get("firstname") + " ") + (u.get("lastname") == null ? "" : u.get("lastname"))).trim();
	}

	public String getUserRealName(String username) throws BaseException {
		return Engine.inTx(t -> getUserRealName(t, username));
	}

	public String getUserFirstName(UserTransaction t, String username) throws BaseException {
		return (String) user(t, username).get("firstname");
	}

	public String getUserFirstName(String username) throws BaseException {
		return Engine.inTx(t -> getUserFirstName(t, username));
	}

	public String getUserLastName(UserTransaction t, String username) throws BaseException {
		return (String) user(t, username).get("lastname");
	}

	public String getUserLastName(String username) throws BaseException {
		return Engine.inTx(t -> getUserLastName(t, username));
	}

	public String getUserEMailAddress(String username) throws BaseException {
		return Engine.inTx(t -> (String) user(t, username).get("email"));
	}
}
