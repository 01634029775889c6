/*
 * Drives the package management and package processes servlets through dispatched admin requests,
 * then checks their JSON replies against database rows. Each test writes an XPDL file under a
 * package id made unique by the current time, acts on it with load, update, close, move and remove
 * actions, and deletes the file in a finally block. Each dispatch runs with its own
 * LicenseAccessor static mock, opened just before it and closed right after, so no mock stays
 * registered on the test thread when an assertion fails.
 */
package com.talrarex.servlet.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.services.TestPackages;
import com.valdador.pwfl.license.LicenseAccessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/** Loading, listing, updating and closing XPDL packages; moving and removing their processes. */
public class PackageManagementServletTest extends TestPackages {

    /**
     * Reads the success flag of the newest package-load audit; PostgreSQL returns booleans as the
     * text "t" or "f", which is what the assertions compare.
     */
    private static final String LAST_LOAD_AUDIT =
            "select auditsuccess from pm_audits where audittype = 'AUDIT_LOAD_PACKAGE' order by id desc limit 1";
    private static final String PROCESSES = "/com.talrarex.servlet.packages.PackageProcessesServlet.customServlet";

    @Test
    public void loadedPackageIsOpenedAndListed() throws Exception {
        String packageId = "test_load_" + System.currentTimeMillis();
        File file = writePackage(packageId, false);
        try {
            // A first load of a fresh id must succeed and write a successful audit row.
            assertEquals("{\"success\":true,\"packageId\":\"" + packageId + "\"}", managePackage("loadPackage", packageId));
            assertEquals("t", rows(LAST_LOAD_AUDIT).get(0).get(0));

            // The definition is named from package id, version and process id joined by '#', so
            // package test_load_5 at version 1 gives test_load_5#1#test_load_5_p.
            assertEquals(Arrays.asList(Arrays.asList(packageId + "#1#" + packageId + "_p")),
                    rows("select name from processdefinitions where packageid = ?", packageId));
            MockHttpServletRequest list = asAdmin("GET", MANAGEMENT);
            MockedStatic<LicenseAccessor> licence = licence();
            try {
                // The listing reply must carry the package with 1 as its only version.
                assertTrue(dispatch(list).getContentAsString().contains("{\"packageId\":\"" + packageId + "\",\"versions\":[1]}"));
            } finally {
                licence.close();
            }
            // Loading the same id again must be refused as PackageInvalid and leave a failed audit
            // row as the newest one.
            assertTrue(managePackage("loadPackage", packageId).contains("\"reason\":\"PackageInvalid\""));
            assertEquals("f", rows(LAST_LOAD_AUDIT).get(0).get(0));
        } finally {
            file.delete();
        }
    }

    @Test
    public void packageWithProcessesTheLicenceDoesNotCoverIsRefused() throws Exception {
        String packageId = "test_refused_" + System.currentTimeMillis();
        File file = writePackage(packageId, false);
        MockHttpServletRequest request = asAdmin("POST", MANAGEMENT);
        request.setParameter("actionType", "loadPackage");
        request.setParameter("fileName", file.getName());
        // The licence built here is in force during the load; the reply must name
        // WrongProcessesException and no process definition may remain for the package.
        MockedStatic<LicenseAccessor> licence = licence("proc_ob_fak");
        try {
            assertTrue(dispatch(request).getContentAsString().contains("\"reason\":\"WrongProcessesException\""));
        } finally {
            licence.close();
            file.delete();
        }
        assertEquals(0, rows("select oid from processdefinitions where packageid = ?", packageId).size());
    }

    @Test
    public void packageWithATransitionToAMissingActivityIsRefused() throws Exception {
        String packageId = "test_invalid_" + System.currentTimeMillis();
        File file = writePackage(packageId, false);
        try {
            // Pointing the transition at an activity id the package does not define makes the file
            // fail validation, so nothing is stored.
            String xpdl = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("To=\"akceptacja\"", "To=\"brak\"");
            Files.write(file.toPath(), xpdl.getBytes("UTF-8"));
            assertTrue(managePackage("loadPackage", packageId).contains("\"reason\":\"XpdlPackageValidationException\""));
        } finally {
            file.delete();
        }
        assertEquals(0, rows("select oid from processdefinitions where packageid = ?", packageId).size());
    }

    @Test
    public void updateMovesRunningProcessToTheNewVersionAndRemoveDeletesIt() throws Exception {
        String packageId = "test_update_" + System.currentTimeMillis();
        File file = writePackage(packageId, false);
        try {
            managePackage("loadPackage", packageId);
            // The process is started on version 1 before the package file is written again for the
            // update.
            String processId = createProcess(packageId, "kwota=5", "wykonawca=admin");
            writePackage(packageId, true);
            assertEquals("{\"success\":true,\"packageId\":\"" + packageId + "\"}", managePackage("updatePackage", packageId));
            // Version 1 cannot be closed while a process still runs on it.
            assertTrue(closeVersion1(packageId).contains("\"reason\":\"PackageHasActiveProcesses\""));

            MockHttpServletRequest list = asAdmin("GET", PROCESSES);
            list.setParameter("packageId", packageId);
            list.setParameter("packageVersion", "1");
            String processes = dispatchLicensed(list);
            assertTrue(processes, processes.startsWith("{\"results\":1,\"processes\":[{\"id\":\"" + processId + "\""));
            // An unknown version of a known package is answered with HTTP 400.
            list.setParameter("packageVersion", "9");
            MockedStatic<LicenseAccessor> licence = licence();
            try {
                assertEquals(400, dispatch(list).getStatus());
            } finally {
                licence.close();
            }

            MockHttpServletRequest move = asAdmin("POST", PROCESSES);
            // The newest action moves the processes of version 1 to the newest version; afterwards
            // the process points at the #2# definition and holds the uwagi variable with the value
            // brak.
            move.setParameter("actionType", "newest");
            move.setParameter("packageId", packageId);
            move.setParameter("packageVersion", "1");
            assertEquals("{\"success\":true}", dispatchLicensed(move));
            assertEquals(packageId + "#2#" + packageId + "_p", string("select d.name from processes p join processdefinitions d"
                    + " on d.oid = p.processdefinition where p.id = ?", processId));
            assertEquals("brak", string("select d.variablevaluevchar from processdata d join processes p on p.oid = d.process"
                    + " where p.id = ? and d.variabledefinitionid = 'uwagi'", processId));
            // With no process left on version 1, closing it now succeeds.
            assertTrue(closeVersion1(packageId).contains("\"success\":true"));

            MockHttpServletRequest remove = asAdmin("POST", PROCESSES);
            remove.setParameter("actionType", "remove");
            remove.setParameter("packageId", packageId);
            remove.setParameter("packageVersion", "2");
            // The processes parameter is a JSON array of id and procDefId pairs; the reply's total
            // must match the one process removed.
            remove.setParameter("processes", "[{\"id\":\"" + processId + "\",\"procDefId\":\"" + packageId + "_p\"}]");
            assertEquals("{success:true, total:1 }", dispatchLicensed(remove));
            assertEquals(0, rows("select oid from processes where id = ?", processId).size());
        } finally {
            file.delete();
        }
    }

    /**
     * Sends closePackage for version 1 of the package and returns the reply body, used for both
     * the refused and the accepted case.
     */
    private static String closeVersion1(String packageId) throws Exception {
        MockHttpServletRequest close = asAdmin("POST", MANAGEMENT);
        close.setParameter("actionType", "closePackage");
        close.setParameter("packageId", packageId);
        close.setParameter("packageVersion", "1");
        return dispatchLicensed(close);
    }

    /**
     * Wraps one dispatch in its own licence mock, closing it in finally even when dispatch throws.
     */
    private static String dispatchLicensed(MockHttpServletRequest request) throws Exception {
        MockedStatic<LicenseAccessor> licence = licence();
        try {
            return dispatch(request).getContentAsString();
        } finally {
            licence.close();
        }
    }
}
