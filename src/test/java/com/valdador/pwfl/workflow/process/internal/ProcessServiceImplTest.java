/*
 * Loads a generated package once per class and exercises ProcessService and the comment service on
 * its processes. Creating a process with variables and auto start returns the id of its first
 * activity and fills the package's index table. Setting one context variable leaves the others
 * intact and is stored in processdata. Comments are listed per process in creation order.
 */
package com.valdador.pwfl.workflow.process.internal;

import static org.junit.Assert.assertEquals;

import com.talrarex.services.TestPackages;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Process context and comments of a process started through the Release service. */
public class ProcessServiceImplTest extends TestPackages {

    /**
     * Timestamped so each run loads its package under a new id.
     */
    private static final String PACKAGE = "test_ctx_" + System.currentTimeMillis();
    private static File file;

    @BeforeClass
    public static void loadPackage() throws Exception {
        file = writePackage(PACKAGE, false);
        managePackage("loadPackage", PACKAGE);
    }

    @AfterClass
    public static void removeFile() {
        // Only the file is deleted; the loaded package stays in the database.
        file.delete();
    }

    @Test
    public void createdProcessStartsWithItsVariablesAndGivesTheCreatorsFirstActivity() throws Exception {
        ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
        pbd.setPackageId(PACKAGE);
        pbd.setProcessDefId(PACKAGE + "_p");
        pbd.setCreator("admin");
        pbd.setCreatorPassword("enhydra");
        // With auto start the result carries an activity id, compared below with the wprowadzenie
        // activity found in the database.
        pbd.setAutoStart(true);
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("kwota", "42");
        variables.put("wykonawca", "admin");
        pbd.setVariables(variables);

        CreateProcessResult result = ServiceFactory.getProcessService().createProcessWithResult(pbd);

        assertEquals(string("select id from activities where processid = ? and activitydefinitionid = 'wprowadzenie'",
                result.getProcessId()), result.getActivityId());
        // The index table is named pm_idx_ plus the process definition id, and its kwota column
        // holds the value passed at creation.
        assertEquals("42", string("select kwota from pm_idx_" + PACKAGE + "_p where processid = ?", result.getProcessId()));
    }

    @Test
    public void processContextWrittenIsReadBackAndStored() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=10", "wykonawca=admin");
        ProcessService processService = ServiceFactory.getProcessService();

        // Only kwota is passed; the wykonawca check below shows the map adds to the context rather
        // than replacing it.
        processService.setProcessContext(processId, Collections.<String, Object>singletonMap("kwota", "25"));

        assertEquals("25", processService.getProcessContext(processId).get("kwota"));
        assertEquals("admin", processService.getProcessContext(processId).get("wykonawca"));
        // The new value must also be stored as the varchar value of the kwota row in processdata.
        assertEquals("25", string("select d.variablevaluevchar from processdata d join processes p on p.oid = d.process"
                + " where p.id = ? and d.variabledefinitionid = 'kwota'", processId));
    }

    @Test
    public void commentsAreStoredAndListedForTheirProcess() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=10", "wykonawca=admin");
        // The 2 ms pause gives the second comment a later timestamp, so creation order can be
        // checked in the listing.
        for (String text : new String[] { "pierwszy", "drugi" }) {
            Comment comment = new Comment();
            comment.setProcessId(processId);
            comment.setActivityId(string("select id from activities where processid = ?", processId));
            comment.setComment(text);
            comment.setUserId("admin");
            comment.setTimestamp(System.currentTimeMillis());
            ServiceFactory.getCommentService().createComment(comment);
            Thread.sleep(2);
        }

        List<Comment> comments = ServiceFactory.getCommentService().getCommentsForProcess(processId);
        assertEquals(2, comments.size());
        assertEquals("pierwszy", comments.get(0).getComment());
        assertEquals("drugi", comments.get(1).getComment());
        // An id with no process gives an empty list.
        assertEquals(0, ServiceFactory.getCommentService().getCommentsForProcess("inny").size());
    }
}
