/*
 * Starts a local GreenMail SMTP server, replaces the notification definitions with one on create
 * for the participant, starts a process and transfers admin's assignments of the test activity to
 * a new user. The test then checks that the assignment moved and that the mails that arrive all go
 * to the new user, one of them naming the transferred activity.
 */
package com.valdador.pwfl.workflow.assignment.internal;

import static com.talrarex.util.NotificationsTest.ACTIVITY;
import static com.talrarex.util.NotificationsTest.PROCESS;
import static com.talrarex.util.NotificationsTest.addNotificationDef;
import static com.talrarex.util.NotificationsTest.addUser;
import static com.talrarex.util.NotificationsTest.removeNotifications;
import static com.talrarex.util.NotificationsTest.startProcess;
import static com.talrarex.util.NotificationsTest.template;
import static com.talrarex.util.NotificationsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.PlusWorkflowTestBase;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.assignment.AssignmentService;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * Przekazanie zadania innemu użytkownikowi (AssignmentService) wysyła mu powiadomienie o nowym zadaniu (hook
 * AssignmentTransferEmailNotification).
 */
public class AssignmentTransferEmailNotificationTest extends PlusWorkflowTestBase {

	@Test
	public void userReceivingTransferredTaskIsMailed() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			removeNotifications();
			addUser("przejmujacy", "przejmujacy@localhost");
			addNotificationDef("create", "", template("Przekazano zadanie @activityid@"), "participant", "");
			String processId = startProcess();
			String activityId = value("select id from activities where processid = ?", processId);

			// Counts admin's assignments for every process of this definition, e.g. 3 when earlier
			// processes still wait; all of them move, so that many mails are awaited.
			int transferred = Integer.parseInt(value("select count(*) from assignmentstable where resourceid = 'admin'"
					+ " and activityprocessdefname like ?", "%#" + PROCESS));

			SpringContext.getBean(AssignmentService.class).transferToUser(PROCESS, ACTIVITY, "admin", "przejmujacy");

			assertEquals("przejmujacy", value("select resourceid from assignmentstable where activityid = ?", activityId));
			// Waits up to 20 seconds for the counted number of messages.
			assertTrue(greenMail.waitForIncomingEmail(20000, transferred));
			List<String> bodies = new ArrayList<String>();
			for (MimeMessage message : greenMail.getReceivedMessages()) {
				// Every received message must go to the new user, so a mail to any other address
				// during the test fails it.
				assertEquals("przejmujacy@localhost", message.getAllRecipients()[0].toString());
				bodies.add(GreenMailUtil.getBody(message).trim());
			}
			// Bodies are trimmed first; the @activityid@ placeholder of the template must be
			// replaced by the activity id.
			assertTrue(bodies.toString(), bodies.contains("Przekazano zadanie " + activityId));
		} finally {
			// Stopped in finally so the SMTP port is released even when an assertion fails.
			greenMail.stop();
		}
	}
}
