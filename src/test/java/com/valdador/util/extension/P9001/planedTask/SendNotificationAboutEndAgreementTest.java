/*
 * Checks that the scheduled task running SendNotificationAboutEndAgreement.send mails the
 * MailTemplateAboutEnd template for a contract whose notification date is today and whose pack
 * identifier is empty. The test starts an in-memory SMTP server and stores a template. It then
 * starts three box_umowy processes and schedules the task one second in the past. It runs the task
 * through DueTasks and reads what the SMTP server received.
 */
package com.valdador.util.extension.P9001.planedTask;

import static com.talrarex.util.NotificationsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.NotificationsTest;
import com.talrarex.util.scheduledTasks.DueTasks;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.valdador.util.extension.P9001.P9001TestSupport;
import com.valdador.util.extension.P9001.faktury.FakturyTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * Zadanie planowane SendNotificationAboutEndAgreement.send (P9001): w dniu powiadomienia umowa spoza paczki
 * wysyła szablon MailTemplateAboutEnd do rejestrujących; umowy z paczki i z innym dniem nie.
 */
public class SendNotificationAboutEndAgreementTest extends P9001TestSupport {

	@Test
	public void contractOutsideAPackIsMailedToItsRegistrarsOnTheNotificationDay() throws Exception {
		// GreenMail listens on its test SMTP port. The finally block stops the server so later
		// tests can bind the same port.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			loadPackage("box_umowy", "box_umowy_P9001.xpdl");
			addUser("um9_rej", "UM9_KANC", "box_umowy", "um_kancelaria_torun");
			// Deleting any earlier MailTemplateAboutEnd row first leaves one template row, so the
			// body asserted at the end is the text written here.
			sql("delete from pm_document_templates where templatename = 'MailTemplateAboutEnd'");
			sql("insert into pm_document_templates (id, templatename, templatepath) values (nextval('pm_document_templates_id_seq'),"
					+ " 'MailTemplateAboutEnd', ?)", NotificationsTest.template("Umowa kończy się").getAbsolutePath());
			// Formatted as yyyy-MM-dd, the same pattern as the far-off notification date used for
			// the third contract.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// The three contracts differ in one field each. The first is due today outside a pack,
			// the second is due today with pack identifier paczka, and the third is due in a
			// far-off year. Only the first is expected to produce a mail.
			startProcess("box_umowy", "box_umowy", FakturyTest.vars("numer_kodu_kreskowego", "TT9", "data_wyslania_powiadomi", today,
					"identyfikator_paczki", ""));
			startProcess("box_umowy", "box_umowy", FakturyTest.vars("numer_kodu_kreskowego", "TT9", "data_wyslania_powiadomi", today,
					"identyfikator_paczki", "paczka"));
			startProcess("box_umowy", "box_umowy", FakturyTest.vars("numer_kodu_kreskowego", "TT9", "data_wyslania_powiadomi",
					"2099-01-01", "identyfikator_paczki", ""));

			// A start time one second in the past makes the task due at once when DueTasks.run
			// executes it.
			ScheduledTasksTable task = new ScheduledTasksTable("Koniec umów", "", true, SendNotificationAboutEndAgreement.class.getName(),
					"send", new Date(System.currentTimeMillis() - 1000), null, null, null);
			task.setScheduled_tasks_parameters(new ArrayList<>());
			assertTrue(DueTasks.run(ScheduledTaskService.addScheduledTask(task)).getStatus().isSuccess());

			MimeMessage[] mails = greenMail.getReceivedMessages();
			// Exactly one message means both excluded contracts were skipped. The recipient must
			// be um9_rej, the registrar added above.
			assertEquals(1, mails.length);
			assertEquals("um9_rej", mails[0].getAllRecipients()[0].toString());
			assertEquals("Kończąca się umowa", mails[0].getSubject());
			// The body is the first part of a multipart message and must equal the text the
			// template file was created with.
			assertEquals("Umowa kończy się", ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent());
		} finally {
			greenMail.stop();
		}
	}
}
