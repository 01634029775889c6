/*
 * Tests request auditing: requests are sent through the application as a logged-in user and the
 * newest pm_audits row of the expected type is read back as "user;success;parameters". A static
 * LicenseAccessor mock that reports nothing blocked is opened before each test and closed after
 * it, so requests are not stopped by the licence check. The tests cover a redirected upload, a
 * save for an unknown process and a logout after which the session is gone.
 */
package com.valdador.pwfl.audit.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.valdador.pwfl.license.LicenseAccessor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuditFilterTest extends PlusWorkflowTestBase {

    /**
     * Mockito static mocks apply to the thread that created them and must be closed before another
     * one is opened, so the handle is kept for restoreLicence.
     */
    private MockedStatic<LicenseAccessor> licence;

    @Before
    public void unlockLicence() {
        LicenseAccessor unlocked = mock(LicenseAccessor.class);
        when(unlocked.isAllBlocked()).thenReturn(false);
        licence = Mockito.mockStatic(LicenseAccessor.class);
        // Every call of LicenseAccessor.getInstance in the test thread returns the unblocked
        // instance.
        licence.when(LicenseAccessor::getInstance).thenReturn(unlocked);
    }

    @After
    public void restoreLicence() {
        licence.close();
    }

    /** Ostatni zapis audytu danego typu: użytkownik;sukces;parametry. */
    private static String lastAudit(String auditType) throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery("SELECT userid, auditsuccess, auditparams FROM pm_audits"
                    + " WHERE audittype = '" + auditType + "' ORDER BY id DESC LIMIT 1");
            // getBoolean makes the success column "true" or "false" in the joined string.
            return rs.next() ? rs.getString(1) + ";" + rs.getBoolean(2) + ";" + rs.getString(3) : null;
        } finally {
            connection.close();
        }
    }

    @Test
    public void auditedRequestWritesItsRecordWithUserTypeAndSuccess() throws Exception {
        MockHttpServletRequest request = as("admin", "enhydra", "POST", "/api/form/documents/upload");
        // A unique description makes the audit row of this run tell apart from older ones.
        request.setParameter("description", "opis_" + System.nanoTime());
        // The password parameter is sent only to prove that it never reaches the audit parameters.
        request.setParameter("password", "tajne");
        MockHttpServletResponse response = dispatch(request);

        assertEquals(302, response.getStatus());
        String audit = lastAudit("AUDIT_UPLOAD_FILE_FROM_PROCESS");
        // The request is answered with a redirect, yet its audit row is written with success
        // false.
        assertTrue(audit, audit.startsWith("admin;false;"));
        assertTrue(audit, audit.contains("AUDIT_PARAM_UPLOADED_FILE_DESCR=" + request.getParameter("description")));
        assertFalse(audit, audit.contains("tajne"));
    }

    @Test
    public void failedRequestIsRecordedAsNotSuccessful() throws Exception {
        MockHttpServletRequest request = as("admin", "enhydra", "POST", "/api/form/save");
        request.setParameter("processId", "no_such_process");
        request.setParameter("activityId", "no_such_activity");
        dispatch(request);

        // Unknown process and activity ids are audited with null names, and the parameters are
        // joined with @AUDIT_PARAM@.
        assertEquals("admin;false;AUDIT_PARAM_PROCESS_NAME=null@AUDIT_PARAM@AUDIT_PARAM_ACTIVITY_NAME=null",
                lastAudit("AUDIT_SAVE_ACTIVITY"));
    }

    @Test
    public void logoutIsAuditedWithTheUserOfTheEndedSession() throws Exception {
        MockHttpServletRequest request = as("admin", "enhydra", "GET", "/Logout.do");
        dispatch(request);

        // The session is gone after logout, yet the audit row still names admin.
        assertNull(request.getSession(false));
        assertEquals("admin;true;", lastAudit("AUDIT_LOG_OUT"));
    }
}
