package com.talrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Processes of the test package started and moved on through the Release service's SOAP endpoint. */
public class ReleaseServiceTest extends TestPackages {

    private static final String PACKAGE = "test_rel_" + System.currentTimeMillis();
    private static File file;

    @BeforeClass
    public static void loadPackage() throws Exception {
        ensureUserJan();
        file = writePackage(PACKAGE, false);
        assertTrue(managePackage("loadPackage", PACKAGE).contains("\"success\":true"));
    }

    @AfterClass
    public static void removeFile() {
        file.delete();
    }

    @Test
    public void createProcessStoresVariablesAndAssignsFirstActivityToThePerformer() throws Exception {
        String kwota = String.valueOf(System.nanoTime() % 100000);
        String response = soap("CreateProcess", "admin", PACKAGE, PACKAGE + "_p", new String[] { "kwota=" + kwota, "wykonawca=jan" });
        assertTrue(response, response.contains("<CreateProcessReturn xsi:type=\"xsd:int\">0</CreateProcessReturn>"));
        String processId = string("select p.id from processes p join processdefinitions d on d.oid = p.processdefinition"
                + " where d.packageid = ? order by p.oid desc limit 1", PACKAGE);

        assertEquals(Arrays.asList(Arrays.asList("wprowadzenie", "open.not_running.not_started", "jan")),
                rows("select a.activitydefinitionid, s.name, t.resourceid from activities a join activitystates s on s.oid = a.state"
                        + " join assignmentstable t on t.activity = a.oid where a.processid = ?", processId));
        assertEquals(kwota, string("select d.variablevaluevchar from processdata d join processes p on p.oid = d.process"
                + " where p.id = ? and d.variabledefinitionid = 'kwota'", processId));

        List<Process> found = SpringContext.getBean(ProcessFinder.class).findByIndexes(PACKAGE + "_p",
                Collections.<String, Object>singletonMap("kwota", kwota));
        assertEquals(1, found.size());
        assertEquals(processId, found.get(0).getProcessId());
    }

    @Test
    public void completingTheActivityRunsTheAutomaticOneAndOpensTheNext() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=150", "wykonawca=jan");
        String activityId = string("select id from activities where processid = ?", processId);

        String response = soap("testingAcceptActivity", "jan", PACKAGE, PACKAGE + "_p", processId, activityId, new String[0]);
        assertTrue(response, response.contains(">0</testingAcceptActivityReturn>"));

        assertEquals(Arrays.asList(Arrays.asList("wprowadzenie", "closed.completed"), Arrays.asList("przeliczenie", "closed.completed"),
                Arrays.asList("akceptacja", "open.not_running.not_started")),
                rows("select a.activitydefinitionid, s.name from activities a join activitystates s on s.oid = a.state"
                        + " where a.processid = ? order by a.oid", processId));
        assertEquals("300", string("select d.variablevaluevchar from processdata d join processes p on p.oid = d.process"
                + " where p.id = ? and d.variabledefinitionid = 'kwota'", processId));
        assertEquals("jan", string("select resourceid from assignmentstable where activityprocessid = ?", processId));
    }

    @Test
    public void clientListsTaskDefinitionsAndTheUsersTasks() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=2", "wykonawca=jan");

        String definitions = soap("GetTaskDefsForUser", "admin", PACKAGE + "_p");
        assertTrue(definitions, definitions.contains("soapenc:arrayType=\"xsd:string[6]\""));
        assertTrue(definitions, definitions.contains(">wprowadzenie</") && definitions.contains(">Wprowadzenie</"));
        String tasks = soap("GetTasksForUser", "jan");
        assertTrue(tasks, tasks.contains(">" + processId + ";" + string("select id from activities where processid = ?", processId)
                + ";Proces testowy;Wprowadzenie</"));
        String fields = soap("GetTaskDef", "admin", PACKAGE + "_p", "wprowadzenie");
        assertTrue(fields, fields.contains(">kwota</id>") && fields.contains(">Kwota</name>") && fields.contains(">STRING</type>")
                && fields.contains(">false</readOnly>"));
    }

    @Test
    public void anotherUsersAssignmentCannotBeCompleted() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=1", "wykonawca=jan");
        String activityId = string("select id from activities where processid = ?", processId);

        String response = soap("testingAcceptActivity", "admin", PACKAGE, PACKAGE + "_p", processId, activityId, new String[0]);
        assertTrue(response, response.contains(">1</testingAcceptActivityReturn>"));
        assertEquals("open.not_running.not_started", string("select s.name from activities a join activitystates s"
                + " on s.oid = a.state where a.id = ?", activityId));
    }
}
