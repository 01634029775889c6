/*
 * Tests the box_kor_wyc outgoing correspondence process loaded from box_kor_wyc_P9001.xpdl. It
 * checks numbering at start, consecutive register numbers on registration, a mail to the person
 * named in the table, and a number built from the creator's unit. setUp loads the package if it is
 * absent, or otherwise updates it in Shark and resyncs the database, while LicenseVerificator is
 * statically mocked. It then adds the recipient user and the outgoingMailNotificatoin template. A
 * GreenMail SMTP server runs for the whole class.
 */
package com.valdador.util.extension.P9001.korwych;

import static com.talrarex.util.NotificationsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.util.NotificationsTest;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.util.extension.P9001.P9001TestSupport;
import com.valdador.util.extension.P9001.faktury.FakturyTest;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.enhydra.shark.Shark;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * Korespondencja wychodząca P9001 (box_kor_wyc z pliku box_kor_wyc_P9001.xpdl): numer KW/dział/rok/kolejny, numer rejestru
 * kancelarii i powiadomienie osób z tabeli.
 */
public class KorespondencjaWychodzacaTest extends P9001TestSupport {

	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		String path = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH, "box_kor_wyc_P9001.xpdl").getPath();
		// The static mock lives only inside this block, so package loading runs under it and later
		// code sees the real verifier again.
		try (MockedStatic<LicenseVerificator> licence = mockStatic(LicenseVerificator.class)) {
			// A package with this id may already be loaded, possibly from another file. In that
			// case it is replaced in Shark and the database is updated to match.
			if (XpdlPackageManager.getInstance().getPackage("box_kor_wyc") == null) {
				XpdlPackageManager.getInstance().loadPackage(path);
			} else {
				Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage("box_kor_wyc", path);
				XpdlTools.updateDataBaseAfterSharkPackageUpdate("box_kor_wyc");
			}
		}
		addUser("kw_odb", "KW_DZ", "box_kor_wyc", "odbiorca_korespondencji");
		sql("update usertable set email = 'kw_odb@localhost' where userid = 'kw_odb'");
		File template = NotificationsTest.template("Wysłano korespondencję @identyfikator@: @historylinkcust@");
		sql("delete from pm_document_templates where templatename = 'outgoingMailNotificatoin'");
		sql("insert into pm_document_templates (id, templatename, templatepath) values (nextval('pm_document_templates_id_seq'),"
				+ " 'outgoingMailNotificatoin', ?)", template.getAbsolutePath());
	}

	@AfterClass
	public static void stopSmtp() {
		greenMail.stop();
	}

	@Test
	public void lettersGetConsecutiveNumbersAndRegisterNumbersAndTheListedPersonIsMailed() throws Exception {
		// Both processes start with no variables, so the unit part of the number is not fixed here
		// and is read back from the first number.
		String first = startProcess("box_kor_wyc", "box_kor_wyc", FakturyTest.vars());
		String second = startProcess("box_kor_wyc", "box_kor_wyc", FakturyTest.vars());
		String number = (String) ServiceFactory.getProcessService().getProcessContext(first).get("identyfikator");
		// The prefix is everything up to and including the last slash; for example,
		// KW/X/<year>/00007 gives the prefix KW/X/<year>/ and a next number of 8.
		String prefix = number.substring(0, number.lastIndexOf('/') + 1);
		assertTrue(number, prefix.startsWith("KW/") && prefix.endsWith("/" + Calendar.getInstance().get(Calendar.YEAR) + "/"));
		int next = Integer.parseInt(number.substring(prefix.length())) + 1;
		assertEquals(prefix + String.format("%05d", next), ServiceFactory.getProcessService().getProcessContext(second).get("identyfikator"));

		// Only the first letter names kw_odb in osoba_login, so exactly one mail is expected
		// overall.
		accept(first, "rejestracja_koresponden", "admin", "zarejestruj", FakturyTest.vars("lokalizacja", "KWT", "dzial_symbol", "",
				"osoba_login", "kw_odb"));
		accept(second, "rejestracja_koresponden", "admin", "zarejestruj", FakturyTest.vars("lokalizacja", "KWT", "dzial_symbol", "",
				"osoba_login", ""));

		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(first);
		// nr_rejestru is stored as a string and parsed, so the second registration must get the
		// first number plus one.
		assertEquals(Long.parseLong((String) context.get("nr_rejestru")) + 1,
				Long.parseLong((String) ServiceFactory.getProcessService().getProcessContext(second).get("nr_rejestru")));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("kw_odb@localhost", mails[0].getAllRecipients()[0].toString());
		String body = ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent().toString();
		assertTrue(body, body.startsWith("Wysłano korespondencję " + number + ": <a LINK href=\"http")
				&& body.contains("ShowDetailHistory.do?ProcessId=" + first + "&histActivityId="));
		assertTrue(context.toString(), ((String) context.get("loginy_osob_do_wgladu_d")).endsWith(",kw_odb,"));
	}

	@Test
	public void letterStartedByAUserOfAUnitIsNumberedWithTheUnitSymbol() throws Exception {
		// The process is created directly with kw_odb as creator instead of through startProcess,
		// so the creator's unit KW_DZ is expected in the number.
		ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
		definition.setPackageId("box_kor_wyc");
		definition.setProcessDefId("box_kor_wyc");
		definition.setCreator("kw_odb");
		definition.setCreatorPassword("");
		String processId = ServiceFactory.getProcessService().createProcess(definition);

		String number = (String) ServiceFactory.getProcessService().getProcessContext(processId).get("identyfikator");
		assertTrue(number, number.matches("KW/KW_DZ/" + Calendar.getInstance().get(Calendar.YEAR) + "/\\d{5}"));
	}
}
