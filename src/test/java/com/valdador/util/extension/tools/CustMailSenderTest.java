/*
 * Sends one templated mail through CustMailSender to a local GreenMail SMTP server. It checks the
 * recipient's address, the sender, the subject, and that ${opis} in the template was replaced with
 * a variable of the process started by the NotificationsTest helper.
 */
package com.valdador.util.extension.tools;

import static com.talrarex.util.NotificationsTest.addUser;
import static com.talrarex.util.NotificationsTest.sql;
import static com.talrarex.util.NotificationsTest.startProcess;
import static com.talrarex.util.NotificationsTest.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.PlusWorkflowTestBase;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * Wiadomość rozszerzeń (CustMailSender: szablon z pm_document_templates, zmienne procesu) wysyłana przez systemowy
 * serwer SMTP (SystemMailConfiguration, MailSender).
 */
public class CustMailSenderTest extends PlusWorkflowTestBase {

	@Test
	public void templateFilledWithProcessVariablesIsMailedToTheUsers() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			addUser("umowy_odbiorca", "umowy@localhost");
			// Deleting first keeps a single template row under this name when the test runs again.
			sql("delete from pm_document_templates where templatename = 'powiadomienieTest'");
			sql("insert into pm_document_templates (templatename, templatepath) values ('powiadomienieTest', ?)",
					template("Koniec umowy: ${opis}").getAbsolutePath());
			String processId = startProcess();

			// The recipient is given by user id, and the test expects the mail at that user's
			// address.
			new CustMailSender(Arrays.asList("umowy_odbiorca"), "Koniec umowy", "powiadomienieTest", processId).sendMessages();

			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			MimeMessage message = greenMail.getReceivedMessages()[0];
			assertEquals("umowy@localhost", message.getAllRecipients()[0].toString());
			assertEquals("plusworkflow@localhost", message.getFrom()[0].toString());
			assertEquals("Koniec umowy", message.getSubject());
			// The body must contain Umowa serwisowa, the value the started process is expected to
			// hold in opis.
			assertTrue(GreenMailUtil.getBody(message), GreenMailUtil.getBody(message).contains("Koniec umowy: Umowa serwisowa"));
		} finally {
			// stop in finally frees the SMTP port even when an assertion fails.
			greenMail.stop();
		}
	}
}
