/*
 * Tests the task-deadline notification mail: each test writes notification definitions straight
 * into the database, starts the test process, calls Notifications.processDeadline and checks what
 * a GreenMail SMTP server received and what is left in pm_notifications. The static helpers are
 * shared with other test classes. They start the process, write a template file, insert users and
 * definitions, and run JDBC queries on a new connection for each call. Before every test the
 * definitions of the test process, all pending notifications and all received mail are removed, so
 * counts reflect only that test.
 */
package com.talrarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.PlusWorkflowTestBase;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * Powiadomienia o przekroczonym terminie zadania (Notifications.processDeadline, timer z PlusWorkflow.configure)
 * wysyłane przez serwer SMTP uruchomiony w teście.
 */
public class NotificationsTest extends PlusWorkflowTestBase {

	/**
	 * The XPDL package is loaded from src/test/resources/xpdl under this id, so the file name must
	 * match it.
	 */
	static final String PACKAGE = "deadline_notification_test";
	public static final String PROCESS = "termin_zadania";
	/**
	 * Every definition made by addNotificationDef is attached to this activity of PROCESS.
	 */
	public static final String ACTIVITY = "zadanie_z_terminem";

	/**
	 * A single SMTP server is shared by all tests of the class; it is started once before them and
	 * stopped once after them.
	 */
	private static GreenMail greenMail;

	@BeforeClass
	public static void startSmtp() {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
	}

	@AfterClass
	public static void stopSmtp() {
		greenMail.stop();
	}

	@Before
	public void clean() throws Exception {
		removeNotifications();
		// Mail from an earlier test would otherwise raise the message counts checked below.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/** Usuwa definicje powiadomień procesu testowego i oczekujące powiadomienia. */
	public static void removeNotifications() throws Exception {
		// The subquery finds definitions through pm_notification_procact, so that table must be
		// cleared last; deleting it first would leave recipients and definitions unmatched.
		String defs = "(select notificationdefid from pm_notification_procact where processdefid = ?)";
		sql("delete from pm_notification_recipients where notificationdefid in " + defs, PROCESS);
		// The id is cast to text because notificationdefid values are written as strings (see
		// addNotificationDef).
		sql("delete from pm_notification_defs where id::text in " + defs, PROCESS);
		sql("delete from pm_notification_procact where processdefid = ?", PROCESS);
		// All pending notifications are removed, not only those of the test process.
		sql("delete from pm_notifications");
	}

	@Test
	public void overdueActivityIsMailedToRecipientsWithAddressOnly() throws Exception {
		addUser("termin_odbiorca", "odbiorca@localhost");
		// A recipient with a null email address must get no message, which the single-message
		// check below proves.
		addUser("termin_bez_adresu", null);
		File template = template("@opis@: zadanie @activityid@ procesu @processtype@ czeka od @activitystartday@. @link@");
		// With condition value "0" the task is overdue as soon as it exists.
		long defId = addNotificationDef("deadline", "0", template, "user", "termin_odbiorca", "termin_bez_adresu");

		String processId = startProcess();
		String activityId = value("select id from activities where processid = ?", processId);
		// Starting the process alone must already queue a pending notification for the definition.
		assertEquals(defId + "", value("select notificationdefid from pm_notifications where processid = ?", processId));

		new Notifications().processDeadline();

		assertTrue(greenMail.waitForIncomingEmail(20000, 1));
		// The extra second lets a wrong second message, for example to the user without an
		// address, arrive before the count is checked.
		Thread.sleep(1000);
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("odbiorca@localhost", messages[0].getAllRecipients()[0].toString());
		assertEquals("Przekroczony termin", messages[0].getSubject());
		String body = GreenMailUtil.getBody(messages[0]);
		// The assertions show that @opis@ becomes "Umowa serwisowa", @activityid@ the activity id
		// and @processtype@ the process id.
		assertTrue(body, body.contains("Umowa serwisowa: zadanie " + activityId + " procesu " + processId + " czeka od "));
		assertTrue(body, body.contains("/ProcesActivity.do?activityId=" + activityId + "&processKey=" + processId));
		// A notification that was sent is removed from the pending table.
		assertEquals("0", value("select count(*) from pm_notifications where processid = ?", processId));
	}

	@Test
	public void activityWithinNotificationDelayIsNotMailedAndStaysPending() throws Exception {
		addUser("termin_odbiorca", "odbiorca@localhost");
		// Condition value "5" instead of "0" keeps the new task inside the delay.
		long defId = addNotificationDef("deadline", "5", template("@activityid@"), "user", "termin_odbiorca");
		String processId = startProcess();

		new Notifications().processDeadline();

		// The pending row must survive processDeadline unchanged and produce no mail.
		assertEquals(defId + "", value("select notificationdefid from pm_notifications where processid = ?", processId));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	public static String startProcess() throws Exception {
		// LicenseVerificator is mocked only while the package loads; closing the mock at the end
		// of the try restores the real class for everything after it.
		try (MockedStatic<LicenseVerificator> licence = mockStatic(LicenseVerificator.class)) {
			// The package is loaded only if it is not yet known, so later calls in the same JVM
			// reuse it.
			if (!XpdlPackageManager.getInstance().getPackageIds().contains(PACKAGE)) {
				XpdlPackageManager.getInstance().loadPackage(
						new File("src/test/resources/xpdl", PACKAGE + ".xpdl").getAbsolutePath());
			}
		}
		ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
		definition.setPackageId(PACKAGE);
		definition.setProcessDefId(PROCESS);
		definition.setCreator("admin");
		definition.setCreatorPassword("enhydra");
		// Returns the id of the new process, which the tests use as processid in SQL.
		return ServiceFactory.getProcessService().createProcess(definition);
	}

	/** Szablon wiadomości w pliku. */
	public static File template(String text) throws Exception {
		// The file is created in the target directory, which must exist, and gets a unique name on
		// each call.
		File template = File.createTempFile("notification", ".html", new File("target"));
		Files.write(template.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return template;
	}

	public static void addUser(String userName, String email) throws Exception {
		// Because of "on conflict do nothing", an existing user keeps the email address it already
		// has; the last name is set to the login.
		sql("insert into usertable (userid, firstname, lastname, passwd, email) values (?, 'Jan', ?, '', ?) on conflict do nothing",
				userName, userName, email);
	}

	/** Definicja powiadomienia dla zadania procesu testowego z odbiorcami danego typu (user, participant...). */
	public static long addNotificationDef(String type, String value, File template, String recipientType, String... users)
			throws Exception {
		// "returning id" yields the generated key, which value returns as text and which is parsed
		// here; the subject is the one the first test expects in the mail.
		long id = Long.parseLong(value("insert into pm_notification_defs (name, conditiontype, conditionval, subject, templatepath,"
				+ " recipientperformer) values ('termin', ?, ?, 'Przekroczony termin', ?, false) returning id", type, value,
				template.getAbsolutePath()));
		sql("insert into pm_notification_procact (notificationdefid, processdefid, activitydefid) values (?, ?, ?)", id + "", PROCESS,
				ACTIVITY);
		// Each login becomes one recipient row of the given type, none of them excluded.
		for (String user : users) {
			sql("insert into pm_notification_recipients (notificationdefid, recipienttype, recipientval, recipientexcluded)"
					+ " values (?, ?, ?, 'false')", id + "", recipientType, user);
		}
		return id;
	}

	public static void sql(String sql, Object... args) throws Exception {
		// Each call opens its own connection, which JDBC sets to auto-commit by default, so the
		// change is visible to the code under test at once.
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args)) {
			ps.execute();
		}
	}

	public static String value(String sql, Object... args) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			// Gives the first column of the first row as a string (so counts come back as "0") and
			// null when there is no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			// JDBC parameters are numbered from 1, so args[0] binds to the first "?".
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}
}
