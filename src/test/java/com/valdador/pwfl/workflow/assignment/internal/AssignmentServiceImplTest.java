/*
 * Loads one generated package per class and checks AssignmentService transfers for activity
 * wprowadzenie of definition <package>_p. Moving jan's assignments to admin rewrites the resource
 * in assignmentstable. Moving them to a group whose only member is jan leaves them with jan.
 * Processes are started with wykonawca=jan, which the expected assignments rely on.
 */
package com.valdador.pwfl.workflow.assignment.internal;

import static org.junit.Assert.assertEquals;

import com.talrarex.services.TestPackages;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.assignment.AssignmentService;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Moving a user's assignments of a process definition's activity to another user. */
public class AssignmentServiceImplTest extends TestPackages {

    /**
     * A timestamp suffix gives each run its own package id, so loading does not clash with
     * packages from earlier runs.
     */
    private static final String PACKAGE = "test_asg_" + System.currentTimeMillis();
    private static File file;

    @BeforeClass
    public static void loadPackage() throws Exception {
        ensureUserJan();
        file = writePackage(PACKAGE, false);
        managePackage("loadPackage", PACKAGE);
    }

    @AfterClass
    public static void removeFile() {
        // Only the written package file is removed; the loaded package and its processes stay in
        // the database.
        file.delete();
    }

    @Test
    public void transferMovesTheAssignmentToTheNewUser() throws Exception {
        String processId = createProcess(PACKAGE, "kwota=1", "wykonawca=jan");
        AssignmentService assignmentService = SpringContext.getBean(AssignmentService.class);
        // Exactly one, whichever test runs first: the other test hands jan's assignments of this
        // definition to admin before it ends.
        assertEquals(1, assignmentService.getAssignments(PACKAGE + "_p", "wprowadzenie", "jan").size());

        assignmentService.transferToUser(PACKAGE + "_p", "wprowadzenie", "jan", "admin");

        assertEquals(Arrays.asList(Arrays.asList("admin")),
                rows("select resourceid from assignmentstable where activityprocessid = ?", processId));
        assertEquals(0, assignmentService.getAssignments(PACKAGE + "_p", "wprowadzenie", "jan").size());
    }

    @Test
    public void transferToAGroupOfOnlyTheOldUserLeavesTheAssignment() throws Exception {
        String group = PACKAGE + "_g";
        // The new group gets jan as its only member.
        rows("insert into grouptable (groupid) values (?) returning groupid", group);
        rows("insert into usergrouptable (userid, groupid) select u.oid, g.oid from usertable u, grouptable g"
                + " where u.userid = 'jan' and g.groupid = ? returning userid", group);
        String processId = createProcess(PACKAGE, "kwota=1", "wykonawca=jan");
        AssignmentService assignmentService = SpringContext.getBean(AssignmentService.class);

        assignmentService.transferToGroup(PACKAGE + "_p", "wprowadzenie", "jan", group);

        assertEquals(Arrays.asList(Arrays.asList("jan")),
                rows("select resourceid from assignmentstable where activityprocessid = ?", processId));
        // Hands jan's assignments to admin so they do not add to the count checked in the other
        // test.
        assignmentService.transferToUser(PACKAGE + "_p", "wprowadzenie", "jan", "admin");
    }
}
