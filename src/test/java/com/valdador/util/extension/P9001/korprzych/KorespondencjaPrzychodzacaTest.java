/*
 * Tests the box_kor_przych incoming correspondence process: numbering and registrar choice from
 * the barcode, then routing to addressees and a mail notification. setUp starts a GreenMail SMTP
 * server before loading the package so sent mail can be read back. It then creates the users,
 * gives kp_powiad an email and registers the incomingMailNotificatoin template. stopSmtp shuts the
 * server down after the class.
 */
package com.valdador.util.extension.P9001.korprzych;

import static com.talrarex.util.NotificationsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.util.NotificationsTest;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.P9001.P9001TestSupport;
import com.valdador.util.extension.P9001.faktury.FakturyTest;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Korespondencja przychodząca P9001 (box_kor_przych): numer KW/kancelaria/rok/kolejny i rejestrujący z kancelarii.
 */
public class KorespondencjaPrzychodzacaTest extends P9001TestSupport {

	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		loadPackage("box_kor_przych", "box_kor_przych.xpdl");
		addUser("kp_rej_torun", "KP_KANC", "box_kor_przych", "rejestrujacy_korespondencje_torun");
		addUser("kp_adr1", "KP_DZ", "box_kor_przych", "adresat_korespondencji");
		addUser("kp_adr2", "KP_INNY", "box_kor_przych", "adresat_korespondencji");
		addUser("kp_powiad", "KP_INNY", "box_kor_przych", "konsultant_korespondencji");
		sql("update usertable set email = 'kp_powiad@localhost' where userid = 'kp_powiad'");
		File template = NotificationsTest.template("Wpłynęła korespondencja @identyfikator_dokumentu@: @historylinkcust@");
		sql("delete from pm_document_templates where templatename = 'incomingMailNotificatoin'");
		sql("insert into pm_document_templates (id, templatename, templatepath) values (nextval('pm_document_templates_id_seq'),"
				+ " 'incomingMailNotificatoin', ?)", template.getAbsolutePath());
	}

	@AfterClass
	public static void stopSmtp() {
		greenMail.stop();
	}

	@Test
	public void lettersOfTheOfficeGetConsecutiveNumbersAndGoToItsRegistrar() throws Exception {
		// The two processes are started back to back, so the second number is expected to follow
		// the first directly.
		String first = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT100"));
		String second = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT101"));

		// The number is KW/TT/, the current year, a slash and five digits; for example, a suffix
		// of 00041 gives next = 42, formatted with %05d as 00042.
		String prefix = "KW/TT/" + Calendar.getInstance().get(Calendar.YEAR) + "/";
		String number = (String) ServiceFactory.getProcessService().getProcessContext(first).get("identyfikator_dokumentu");
		assertTrue(number, number.startsWith(prefix) && number.length() == prefix.length() + 5);
		int next = Integer.parseInt(number.substring(prefix.length())) + 1;
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(second);
		assertEquals(prefix + String.format("%05d", next), context.get("identyfikator_dokumentu"));
		assertEquals("kp_rej_torun", assignees(openActivity(second, "rejestracja_koresponden")));
	}

	@Test
	public void registeredLetterGoesToEachAddresseeInTurnAndIsMailedToTheNotifiedPerson() throws Exception {
		String processId = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT102"));
		// Two addressee lines: line one names unit KP_DZ, whose only user is kp_adr1, and line two
		// names login kp_adr2. Confirmation tasks then come up one after the other.
		accept(processId, "rejestracja_koresponden", "kp_rej_torun", "zarejestruj", FakturyTest.vars("dzial_symbol", "KP_DZ;",
				"adresat_login", ";kp_adr2", "dzial_powiadomienie", "", "osoba_login_powiadomien", "kp_powiad"));

		// A TreeSet sorts the logins, so the assertion holds whichever addressee is served first.
		Set<String> confirming = new TreeSet<String>();
		for (int i = 0; i < 2; i++) {
			String user = assignees(openActivity(processId, "potwierdzenie_odbioru_k"));
			confirming.add(user);
			accept(processId, "potwierdzenie_odbioru_k", user, "potwierdz", FakturyTest.vars("adresat", user));
		}
		assertEquals("[kp_adr1, kp_adr2]", confirming.toString());

		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(processId);
		// Exactly one mail is expected, sent to kp_powiad chosen in osoba_login_powiadomien.
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("kp_powiad@localhost", mails[0].getAllRecipients()[0].toString());
		// The body is the first part of the multipart, with @identyfikator_dokumentu@ replaced and
		// @historylinkcust@ turned into a history link for this process.
		String body = ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent().toString();
		assertTrue(body, body.startsWith("Wpłynęła korespondencja " + context.get("identyfikator_dokumentu") + ": <a LINK href=\"http")
				&& body.contains("ShowDetailHistory.do?ProcessId=" + processId + "&histActivityId="));
		// The notified person is appended to the comma-delimited list of users allowed to view the
		// letter.
		assertTrue(context.toString(), ((String) context.get("loginy_osob_do_wgladu_d")).endsWith(",kp_powiad,"));
	}
}
