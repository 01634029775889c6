/*
 * Drives the login and logout actions through the dispatcher with mock requests, checking
 * forwards, redirects, session attributes and the stored user row. login builds a POST to
 * /Login.do through forwardingRequest. The successful admin login is checked against the session
 * and against a direct JDBC query on usertable, using the db.url system property. The refusal test
 * first inserts an inactive user, then loops over bad credential pairs; each must return to the
 * login JSP with an error message and no user name in the session.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.SessionTestBase;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.administration.user.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.enhydra.shark.utilities.MiscUtilities;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class LoginActionTest extends SessionTestBase {

    private static MockHttpServletRequest login(String userName, String password) {
        MockHttpServletRequest request = forwardingRequest("POST", "/Login.do");
        // setParameter replaces any earlier value, so each field carries exactly one value.
        request.setParameter("userName", userName);
        request.setParameter("password", password);
        return request;
    }

    @Test
    public void loginFormIsShown() throws Exception {
        assertEquals("/WEB-INF/jsp/Login.jsp", dispatch(forwardingRequest("GET", "/Login.do")).getForwardedUrl());
    }

    @Test
    public void adminLogsInWithTheEnginePassword() throws Exception {
        MockHttpServletRequest request = login("admin", "enhydra");
        MockHttpServletResponse response = dispatch(request);

        // the gate forwarded the post to /Login.do: the user goes on to the task list, not back to the login
        assertEquals("/ShowWorkList.do", response.getRedirectedUrl());
        // A successful login must leave the user name, the domain and the password given at login
        // in the session.
        MockHttpSession session = (MockHttpSession) request.getSession();
        assertEquals("admin", session.getAttribute("username"));
        assertEquals("plusworkflow", session.getAttribute("domain"));
        assertEquals("enhydra", session.getAttribute("password"));
        assertTrue(SessionManager.isLoggedIn("admin"));
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery("select oid from usertable where userid = 'admin'");
            assertTrue(rs.next());
            // The User object in the session must carry the oid of the admin row in usertable,
            // tying it to the stored record.
            assertEquals(rs.getLong(1), ((User) session.getAttribute("user")).getObjectId().longValue());
        } finally {
            connection.close();
        }
    }

    @Test
    public void wrongPasswordUnknownOrInactiveUserOrEmptyFieldShowTheErrorOnTheForm() throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            // "on conflict do nothing" skips the insert when a conflicting row already exists, so
            // repeated runs do not fail here. The password is stored through
            // MiscUtilities.passwordDigest, so logging in with "haslo" is refused only because
            // active is false.
            connection.createStatement().executeUpdate("insert into usertable (userid, passwd, active) values ('nieaktywny', '"
                    + MiscUtilities.passwordDigest("haslo") + "', false) on conflict do nothing");
        } finally {
            connection.close();
        }
        // The pairs cover a wrong password, an unknown user, the inactive user with its correct
        // password, an empty password and a blank user name.
        String[][] refused = { { "admin", "zle" }, { "nieznany", "enhydra" }, { "nieaktywny", "haslo" }, { "admin", "" },
                { " ", "enhydra" } };
        for (String[] credentials : refused) {
            MockHttpServletRequest request = login(credentials[0], credentials[1]);
            MockHttpServletResponse response = dispatch(request);

            assertEquals("/WEB-INF/jsp/Login.jsp", response.getForwardedUrl());
            assertEquals("error", request.getAttribute("messageType"));
            assertTrue(((String) request.getAttribute("message")).length() > 0);
            // No refused attempt may leave a user name in the session.
            assertNull(request.getSession().getAttribute("username"));
        }
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        MockHttpServletRequest request = request("GET", "/Logout.do");
        // The session is kept in a local variable so its invalidation can be checked after
        // dispatch.
        MockHttpSession session = sessionOf("admin");
        request.setSession(session);
        MockHttpServletResponse response = dispatch(request);

        assertEquals("/Login.do", response.getRedirectedUrl());
        assertTrue(session.isInvalid());
    }
}
