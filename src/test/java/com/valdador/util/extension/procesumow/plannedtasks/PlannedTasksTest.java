/*
 * Runs the contract process's scheduled jobs as the scheduler would. run inserts a due task row
 * with string parameters, triggers one pass of the manager's due-task check, waits for that task
 * and requires a successful history row. One test sends end-of-contract mail to a local GreenMail
 * SMTP server: only the process whose notification date is today may be mailed, with the template
 * filled in. The other checks that the status job moves statuses according to the in-force dates,
 * leaving a future contract alone.
 */
package com.valdador.util.extension.procesumow.plannedtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.talrarex.util.scheduledTasks.ScheduledTasksManager;
import com.valdador.util.extension.BoxProcessTestSupport;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * Zadania planowane procesu umów uruchamiane z wierszy pm_scheduled_tasks: powiadomienie o kończącej się umowie
 * (SendNotificationAboutEndAgreement.send) i status umowy według dat (SetAgreementStatus.setStatus).
 */
public class PlannedTasksTest extends BoxProcessTestSupport {

	@Test
	public void endOfContractMailGoesOnTheNotificationDayToThePersonResponsible() throws Exception {
		// stop runs in finally, so the SMTP port is freed even when an assertion fails.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			addUser("um_odpowiedzialny", "odpowiedzialny@localhost");
			addUser("um_inny", "inny@localhost");
			// The temporary template is registered under the name the job looks up. The body check
			// shows @numer_umowy@ and @data_obowiazywania_do@ replaced from the process and
			// @custHistoryLink@ by a task history link.
			File template = File.createTempFile("notificationAboutEndAgreement", ".txt");
			Files.write(template.toPath(), "Umowa @numer_umowy@ kończy się @data_obowiazywania_do@. @custHistoryLink@"
					.getBytes(StandardCharsets.UTF_8));
			// Deleting first keeps a single template row when tests run again.
			update("DELETE FROM pm_document_templates WHERE templatename = 'notificationAboutEndAgreement'");
			update("INSERT INTO pm_document_templates (templatename, templatepath) VALUES ('notificationAboutEndAgreement', ?)",
					template.getAbsolutePath());
			String today = startProcess("box_umowy", "um_odpowiedzialny", "numer_umowy", "N/1", "data_obowiazywania_do",
					"2027-01-31", "data_wyslania_powiadomi", today(), "osoba_odpowiedzialna_lo", "um_odpowiedzialny");
			// This control process's notification date is far in the future, so it must not be
			// mailed.
			String later = startProcess("box_umowy", "um_inny", "data_wyslania_powiadomi", "2099-01-01", "osoba_odpowiedzialna_lo", "um_inny");

			run(SendNotificationAboutEndAgreement.class.getName(), "send");

			// Processes left by other tests may also be mailed, so every received message is
			// checked against the control process and the one naming today's process is kept.
			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			MimeMessage mail = null;
			for (MimeMessage m : greenMail.getReceivedMessages()) {
				assertTrue(!text(m).contains("ProcessId=" + later + "&"));
				// The ProcessId= prefix and & suffix make the match exact, so an id that is a
				// prefix of another id does not match.
				mail = text(m).contains("ProcessId=" + today + "&") ? m : mail;
			}
			assertNotNull(mail);
			assertEquals("odpowiedzialny@localhost", mail.getAllRecipients()[0].toString());
			assertEquals("[PlusWorkflow][Proces umów] Powiadomienie o kończącej się umowie", mail.getSubject());
			String body = text(mail);
			assertTrue(body, body.contains("Umowa N/1 kończy się 2027-01-31."));
			assertTrue(body, body.contains("http://localhost:8080/ShowDetailHistory.do?ProcessId=" + today + "&histActivityId="
					+ activityId(today, "rejestracja_umowy", "um_odpowiedzialny")));
		} finally {
			greenMail.stop();
		}
	}

	@Test
	public void contractInForceFromTodayBecomesCurrentAndOneEndedYesterdayEnded() throws Exception {
		documentClassIndex("Umowy", "status_umowy");
		documentClassIndex("Załączniki umów", "status_umowy");
		addUser("um_status", null);
		// One day is 86400000 ms, so this is yesterday's date in yyyy-MM-dd form, matching the
		// format of today().
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// Every process names its own status explicitly, so the job's change can be seen against
		// it.
		String starting = startProcess("box_umowy", "um_status", "data_obowiazywania_od", today(), "status_umowy", "przyszła");
		String ended = startProcess("box_umowy", "um_status", "data_obowiazywania_do", yesterday, "status_umowy", "bieżąca");
		String later = startProcess("box_umowy", "um_status", "data_obowiazywania_od", "2099-01-01", "status_umowy", "przyszła");

		// The job gets the variable name status_umowy as its only string parameter.
		run(SetAgreementStatus.class.getName(), "setStatus", "status_umowy");

		assertEquals("bieżąca", context(starting).get("status_umowy"));
		assertEquals("zakończona", context(ended).get("status_umowy"));
		assertEquals("przyszła", context(later).get("status_umowy"));
	}

	private static String text(MimeMessage message) throws Exception {
		Object content = message.getContent();
		// For a multipart mail this is the text of the first part; otherwise it is the content as
		// a string.
		return content instanceof MimeMultipart ? (String) ((MimeMultipart) content).getBodyPart(0).getContent() : String.valueOf(content);
	}

	/** Wiersz zadania planowanego (teraz) z parametrami tekstowymi; menedżer uruchamia zadania, których czas nadszedł. */
	private static void run(String className, String method, String... parameters) throws Exception {
		// A start time one second in the past makes the task due on the very next pass.
		ScheduledTasksTable task = new ScheduledTasksTable(method, method, true, className, method,
				new Date(System.currentTimeMillis() - 1000), null, true, null);
		List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
		for (int i = 0; i < parameters.length; i++) {
			// The loop index is stored with each parameter, so their order is kept.
			params.add(new ScheduledTasksParametersTable(task, String.class.getName(), parameters[i], i));
		}
		task.setScheduled_tasks_parameters(params);
		Long id = ScheduledTaskService.addScheduledTask(task);
		// runDueTasks is reached by reflection with setAccessible, so one pass over due tasks runs
		// now.
		Method runDueTasks = ScheduledTasksManager.class.getDeclaredMethod("runDueTasks");
		runDueTasks.setAccessible(true);
		runDueTasks.invoke(ScheduledTasksManager.getInstance());
		// The executor finds a running task by its id as a string.
		AbstractTask running = ScheduledTasksManager.getInstance().getExecutor().getTask(String.valueOf(id));
		assertNotNull(running);
		// The task must finish within 30 seconds.
		assertTrue(running.awaitCompletion(30, TimeUnit.SECONDS));
		// The success column comes back as t, the text form of a true boolean.
		assertEquals(Arrays.asList("t"), Arrays.asList(query("SELECT success FROM pm_scheduled_task_history WHERE taskid = ?", id).get(0)));
	}
}
