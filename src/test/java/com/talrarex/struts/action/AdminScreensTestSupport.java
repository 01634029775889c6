/*
 * Base for admin screen tests: a LicenseAccessor static mock opened before and closed after each
 * test, admin requests, unique names, groups and users made through the program, and plain JDBC
 * reads and inserts.
 */
package com.talrarex.struts.action;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Screens of users, groups, positions and substitutions: a licence that lets the admin in (on the test's thread
 * only), a logged-in session as the login sets it, users made by the program's own AddUser code path.
 */
public abstract class AdminScreensTestSupport extends PlusWorkflowTestBase {

    private MockedStatic<LicenseAccessor> licence;

    @Before
    public void openLicence() {
        LicenseAccessor accessor = mock(LicenseAccessor.class);
        when(accessor.isAllBlocked()).thenReturn(false);
        // getMaxUsers returns a String, so the stub answers with the text "-1".
        when(accessor.getMaxUsers()).thenReturn("-1");
        licence = Mockito.mockStatic(LicenseAccessor.class);
        licence.when(LicenseAccessor::getInstance).thenReturn(accessor);
    }

    @After
    public void closeLicence() {
        licence.close();
    }

    protected static MockHttpServletRequest asAdmin(String method, String path) {
        return as("admin", "enhydra", method, path);
    }

    protected static String unique(String prefix) {
        // Appends System.nanoTime in base 36, so prefix "u" with a time of 1000 gives "urs"; names
        // stay short and differ between calls.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    protected static void createGroup(String name) {
        ServiceFactory.getUserService().createGroup(new UserGroup(name, name));
    }

    /** Adds a user in a group through /AddUser.do as the admin does. */
    protected static User addUser(String userName, String password, String group) throws Exception {
        MockHttpServletRequest request = asAdmin("POST", "/AddUser.do");
        request.addParameter("userName", userName);
        request.addParameter("userPassword", password);
        request.addParameter("userConfPassword", password);
        request.addParameter("userGroupName", group);
        request.addParameter("userFirstName", "Jan");
        request.addParameter("userLastName", "Kowalski");
        // The returned user is read from the user service after the action, so the caller sees
        // what AddUser.do stored.
        dispatch(request);
        return ServiceFactory.getUserService().getUser(userName);
    }

    protected static String queryOne(String sql) throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            // Returns the first column of the first row, or null when the query gives no rows.
            ResultSet rs = connection.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            connection.close();
        }
    }

    protected static long insert(String sql) throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            Statement st = connection.createStatement();
            // RETURNING id is appended, so sql must be a single INSERT into a table with an id
            // column and without a RETURNING clause of its own.
            ResultSet rs = st.executeQuery(sql + " RETURNING id");
            rs.next();
            return rs.getLong(1);
        } finally {
            connection.close();
        }
    }
}
