/*
 * Tests the user-administration actions end to end: adding users with validation and the licence
 * limit, the filtered user list and its count, and moving a user between groups. It also covers
 * editing a user's data, password, name and positions, and the user picker. Each test creates its
 * own group and users with unique names through the support helpers and sends its requests as
 * admin. It checks both the forwarded JSP with its request attributes and the stored state, read
 * through SQL or the user service. Each action reports its outcome as messageType "success" or
 * "error" on the request.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.util.GroupInfo;
import com.talrarex.util.UserInfo;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class UsersAdministrationTest extends AdminScreensTestSupport {

    @SuppressWarnings("unchecked")
    private static List<UserInfo> users(MockHttpServletRequest request) {
        // Reads the user list an action stores under usersInfo; the result is null if the action
        // set none.
        return (List<UserInfo>) request.getAttribute("usersInfo");
    }

    @Test
    public void addedUserIsFoundInTheFilteredList() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("nowak");
        MockHttpServletRequest add = asAdmin("POST", "/AddUser.do");
        // The login is sent upper-cased, yet the SQL below looks it up as login, so the stored
        // name must equal login itself.
        add.addParameter("userName", login.toUpperCase());
        add.addParameter("userPassword", "tajne1");
        add.addParameter("userConfPassword", "tajne1");
        add.addParameter("userGroupName", group);
        add.addParameter("userLastName", "Nowak");
        add.addParameter("userNumber", "77");
        MockHttpServletResponse response = dispatch(add);
        assertEquals("/jsp/users/usersList.jsp", response.getForwardedUrl());
        assertEquals("success", add.getAttribute("messageType"));
        // Joins the user, membership and group rows, so one query proves the user is active, sits
        // in the chosen group and kept number 77.
        assertEquals("t", queryOne("select u.active from usertable u join usergrouptable ug on ug.userid = u.oid"
                + " join grouptable g on g.oid = ug.groupid where u.userid = '" + login + "' and g.groupid = '" + group + "' and u.number = '77'"));

        MockHttpServletRequest first = asAdmin("GET", "/UsersAdmin.do");
        dispatch(first);
        // Without filters the list holds more than the new user alone.
        assertTrue(users(first).size() > 1);

        MockHttpServletRequest list = asAdmin("POST", "/UsersAdmin.do");
        // An 8-character prefix with * and a last name in mixed case still find the user, so both
        // filters ignore case; iMaxPageSize then reports the single hit.
        list.addParameter("searchUserName", login.substring(0, 8) + "*");
        list.addParameter("searchUserLastName", "nOWAK");
        response = dispatch(list);
        assertEquals("/jsp/users/usersAdmin.jsp", response.getForwardedUrl());
        assertEquals(1, users(list).size());
        assertEquals(login, users(list).get(0).getM_sUserName());
        assertEquals(group, users(list).get(0).getM_sUserGroups());
        assertEquals("1", list.getAttribute("iMaxPageSize"));

        MockHttpServletRequest inactive = asAdmin("POST", "/UsersAdmin.do");
        // Reusing the session shows the request's criteria win. With onlyInactive the active user
        // is filtered out, and without the parameter the user is found again, so the flag isn't
        // remembered between requests.
        inactive.setSession(list.getSession());
        inactive.addParameter("searchUserName", login);
        inactive.addParameter("onlyInactive", "true");
        dispatch(inactive);
        assertEquals(0, users(inactive).size());
        MockHttpServletRequest unchecked = asAdmin("POST", "/UsersAdmin.do");
        unchecked.setSession(list.getSession());
        unchecked.addParameter("searchUserName", login);
        dispatch(unchecked);
        assertEquals(1, users(unchecked).size());
    }

    @Test
    public void addRejectsEmptyInvalidTakenNameAndDifferentPasswords() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("taken");
        addUser(login, "a", group);
        // The cases, in order: an empty name, a name with a space, a name already taken,
        // mismatched passwords, and an empty group.
        String[][] cases = { { "", "a", "a", group }, { "zły login", "a", "a", group }, { login, "a", "a", group },
                { unique("pw"), "a", "b", group }, { unique("nogroup"), "a", "a", "" } };
        for (String[] c : cases) {
            MockHttpServletRequest add = asAdmin("POST", "/AddUser.do");
            add.addParameter("userName", c[0]);
            add.addParameter("userPassword", c[1]);
            add.addParameter("userConfPassword", c[2]);
            add.addParameter("userGroupName", c[3]);
            dispatch(add);
            // The case's login labels each assertion so a failure shows which case broke.
            assertEquals(c[0], "error", add.getAttribute("messageType"));
            assertNull(c[0], add.getAttribute("successfullyAdded"));
            String message = (String) add.getAttribute("message");
            assertFalse(c[0] + ": " + message, message.matches("[\\w.]+")); // a text, not a message key
        }
        // The taken login still has one row, so the duplicate add wrote nothing.
        assertEquals("1", queryOne("select count(*) from usertable where userid = '" + login + "'"));
        // cases[3][0] is the mismatched-password login, which must not have been created.
        assertNull(ServiceFactory.getUserService().getUser(cases[3][0]));
    }

    @Test
    public void addIsRefusedWhenLicenceAllowsNoMoreUsers() throws Exception {
        String group = unique("grp");
        createGroup(group);
        com.valdador.pwfl.license.LicenseAccessor licence = com.valdador.pwfl.license.LicenseAccessor.getInstance();
        // Sets the licence limit to the current number of active users, so one more active user is
        // over it.
        org.mockito.Mockito.when(licence.getMaxUsers()).thenReturn(queryOne("select count(*) from usertable where active = true"));
        String login = unique("over");
        MockHttpServletRequest add = asAdmin("POST", "/AddUser.do");
        add.addParameter("userName", login);
        add.addParameter("userPassword", "a");
        add.addParameter("userConfPassword", "a");
        add.addParameter("userGroupName", group);
        dispatch(add);
        assertEquals("error", add.getAttribute("messageType"));
        // The error text ends with the limit and a period, e.g. "...5." when five users are
        // active.
        assertTrue((String) add.getAttribute("message"), ((String) add.getAttribute("message")).endsWith(licence.getMaxUsers() + "."));
        assertNull(ServiceFactory.getUserService().getUser(login));
    }

    @Test
    public void groupIsAddedAndRemovedButNotTheLastOne() throws Exception {
        String first = unique("grp");
        String second = unique("grp");
        createGroup(first);
        createGroup(second);
        String login = unique("member");
        // The member starts in the first group only.
        addUser(login, "a", first);

        MockHttpServletRequest add = asAdmin("GET", "/AddUserToGroup.do");
        add.addParameter("groupId", second);
        add.addParameter("userId", login);
        assertEquals("/jsp/users/groupUsers.jsp", dispatch(add).getForwardedUrl());
        assertEquals(login, ((List<UserInfo>) add.getAttribute("userList")).get(0).getM_sUserName());
        // Adding the second group gives two memberships, and the group's user list starts with the
        // member.
        assertEquals(2, ServiceFactory.getUserService().getUser(login).getGroups().size());

        MockHttpServletRequest delete = asAdmin("GET", "/DeleteGroupFromUser.do");
        delete.addParameter("groupId", first);
        delete.addParameter("userId", login);
        assertEquals("/jsp/users/userGroups.jsp", dispatch(delete).getForwardedUrl());
        List<GroupInfo> groups = (List<GroupInfo>) delete.getAttribute("groupInfo");
        assertEquals(1, groups.size());
        // Removing the first group leaves only the second.
        assertEquals(second, groups.get(0).getM_sGroupName());

        MockHttpServletRequest last = asAdmin("GET", "/DeleteGroupFromUser.do");
        last.addParameter("groupId", second);
        last.addParameter("userId", login);
        dispatch(last);
        // Removing the last group is refused, and the membership count stays at 1.
        assertEquals("error", last.getAttribute("messageType"));
        assertEquals(1, ServiceFactory.getUserService().getUser(login).getGroups().size());
    }

    @Test
    public void changeUserEditsDataPasswordAddsPositionAndSchedulesRename() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("edit");
        addUser(login, "old", group);

        MockHttpServletRequest change = asAdmin("POST", "/ChangeUser.do");
        change.addParameter("userName", login);
        change.addParameter("userFirstName", "Anna");
        change.addParameter("userLastName", "Lis");
        change.addParameter("userEmail", "anna@example.com");
        change.addParameter("userPassword", "nowe");
        change.addParameter("userConfPassword", "nowe");
        // Both new-name fields match, so the rename is accepted. It is stored as a scheduled task
        // parameter rather than applied at once, and the user is still read under login below.
        change.addParameter("userNewName", login + "x");
        change.addParameter("userConfNewName", login + "x");
        assertEquals("/jsp/users/usersAdmin.jsp", dispatch(change).getForwardedUrl());
        assertEquals(change.getAttribute("message").toString(), "success", change.getAttribute("messageType"));
        User user = ServiceFactory.getUserService().getUser(login);
        assertEquals("Anna", user.getFirstName());
        assertEquals("anna@example.com", user.getEmail());
        // Checks the new password through the Shark engine's own user validation.
        assertTrue(org.enhydra.shark.Shark.getInstance().validateUser(login, "nowe"));
        assertEquals(login + "x", queryOne("select p.value from pm_scheduled_tasks_parameters p where p.value = '" + login + "x'"));

        MockHttpServletRequest badMail = asAdmin("POST", "/ChangeUser.do");
        badMail.addParameter("userName", login);
        // This request carries only the name and the email; the malformed address is rejected and
        // the stored email stays unchanged.
        badMail.addParameter("userEmail", "nie-adres");
        dispatch(badMail);
        assertEquals("error", badMail.getAttribute("messageType"));
        assertEquals("anna@example.com", ServiceFactory.getUserService().getUser(login).getEmail());

        // The bad renames are: to an existing name, with a mismatched confirmation, and to a name
        // with a non-ASCII letter.
        for (String[] rename : new String[][] { { "admin", "admin" }, { login + "y", login + "z" }, { "zły", "zły" } }) {
            MockHttpServletRequest badRename = asAdmin("POST", "/ChangeUser.do");
            badRename.addParameter("userName", login);
            badRename.addParameter("userFirstName", "Ewa");
            badRename.addParameter("userEmail", "");
            badRename.addParameter("userNewName", rename[0]);
            badRename.addParameter("userConfNewName", rename[1]);
            dispatch(badRename);
            assertEquals(rename[0], "error", badRename.getAttribute("messageType"));
        }
        // Each bad rename also sent the first name "Ewa"; the name is still "Anna", so a rejected
        // change applies none of its fields.
        assertEquals("Anna", ServiceFactory.getUserService().getUser(login).getFirstName());
        // In LIKE, _ matches exactly one character, so login+"x", "y" and "z" would all count; a
        // count of 1 means only the accepted rename was scheduled.
        assertEquals("1", queryOne("select count(*) from pm_scheduled_tasks_parameters where value like '" + login + "_'"));

        long position = insert("insert into pm_positions (positionname, positionsymbol) values ('Kierownik', 'KIE')");
        MockHttpServletRequest addPosition = asAdmin("POST", "/ChangeUser.do");
        addPosition.addParameter("userName", login);
        addPosition.addParameter("positionId", String.valueOf(position));
        // Sending positionId to the same action assigns the position and forwards to the positions
        // page instead of the list.
        assertEquals("/jsp/users/userPositions.jsp", dispatch(addPosition).getForwardedUrl());
        assertEquals(1, ((List<?>) addPosition.getAttribute("positionInfo")).size());
        // The position's userid column holds the user's object id as text.
        assertEquals(ServiceFactory.getUserService().getUser(login).getObjectId().toString(),
                queryOne("select userid from pm_positions where id = " + position));
    }

    @Test
    public void userPickerSearchesActiveUsersByPattern() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("pick");
        addUser(login, "a", group);
        MockHttpServletRequest search = asAdmin("GET", "/ShowGetsUsers.do");
        // The upper-cased login still finds exactly one user, so the picker's match ignores case.
        search.addParameter("searchUserName", login.toUpperCase());
        search.addParameter("destination", "substitute");
        assertEquals("/jsp/users/getsUsers.jsp", dispatch(search).getForwardedUrl());
        List<UserInfo> found = (List<UserInfo>) search.getAttribute("userList");
        assertEquals(1, found.size());
        // The destination parameter comes back on each found user as its special value.
        assertEquals("substitute", found.get(0).getM_sSpecialValue());

        MockHttpServletRequest delegation = asAdmin("GET", "/ShowGetsUsers.do");
        delegation.addParameter("userType", "delegation");
        delegation.addParameter("delegationUsernameId", login);
        dispatch(delegation);
        for (UserInfo u : (List<UserInfo>) delegation.getAttribute("userList")) {
            // For a delegation the delegating user is left out of the candidates.
            assertTrue(!login.equals(u.getM_sUserName()));
        }
        assertNotNull(delegation.getAttribute("userList"));
    }
}
