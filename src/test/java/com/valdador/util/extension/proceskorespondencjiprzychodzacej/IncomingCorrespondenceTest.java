/*
 * Exercises the incoming correspondence process box_kor_zad through the accept endpoint.
 * Registration with a task table hands out one wykonanie_zadania activity per table row, and those
 * activities are then completed one at a time. Table columns travel as semicolon-joined strings
 * with one entry per row, and the tests read them back from the process context after each step. A
 * second test checks that registration is refused when the send date is later than the
 * registration date or the task table is empty.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.BoxProcessTestSupport;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * Korespondencja przychodząca (box_kor_zad): numeracja, tabela zadań rozdawana wiersz po wierszu
 * (PrzypisanieWykonujacegoZadanie) i zamykana wiersz po wierszu (ZakonczenieZadania), walidacja rejestracji.
 */
public class IncomingCorrespondenceTest extends BoxProcessTestSupport {

	/**
	 * Form fields for a two-row task table. Each value joins its rows with a semicolon, so row 0
	 * goes to kp_jan with Odpowiedz and row 1 to kp_anna with Zaksieguj.
	 */
	private static final String[] TABLE = { "wykonawca_zadania_lo_ta", "kp_jan;kp_anna", "wykonawca_zad_tab", "Jan;Anna",
			"opis_dzialania_tabela", "Odpowiedz;Zaksieguj", "termin_wykonania_tabela", "2026-12-20;2026-12-21" };

	/**
	 * Builds the registration form as alternating names and values: the send date, today as the
	 * registration date, then the given table fields. With TABLE's eight strings, copyOf grows the
	 * array from 4 to 12 and arraycopy fills slots 4 to 11.
	 */
	private static String[] registration(String sendDate, String... table) {
		String[] fields = Arrays.copyOf(new String[] { "data_nadania", sendDate, "data_rejestracji", today() }, 4 + table.length);
		System.arraycopy(table, 0, fields, 4, table.length);
		return fields;
	}

	@Test
	public void letterIsNumberedAndItsTasksAreHandedOutInTurnAndCompletedRowByRow() throws Exception {
		addUser("kp_rej", null);
		addUser("kp_jan", null);
		addUser("kp_anna", null);
		String processId = startProcess("box_kor_zad", "kp_rej");
		assertTrue(context(processId).get("identyfikator_dokumentu").toString().matches("99 \\d{3} \\d{3}"));

		Map<String, Object> registered = accept("kp_rej", processId, "rejestracja_korespondencji", "przekaz",
				registration("2026-12-01", TABLE));

		assertEquals(registered.toString(), Boolean.TRUE, registered.get("success"));
		// One przypisanie_wykonujacego instance per row has completed, each producing a
		// wykonanie_zadania activity.
		assertEquals(Arrays.asList("closed.completed", "closed.completed"), states(processId, "przypisanie_wykonujacego"));
		assertTrue(activityId(processId, "wykonanie_zadania", "kp_anna").compareTo(activityId(processId, "wykonanie_zadania", "kp_jan")) < 0);
		Map<String, Object> handedOut = context(processId);
		// Each handed-out row received its index as a task identifier, giving 0;1, and licznik is
		// back at 0 once hand-out ends.
		assertEquals("0;1", handedOut.get("identyfikator_zadania_t"));
		assertEquals(0L, handedOut.get("licznik"));
		Map<String, Object> annasTask = ServiceFactory.getActivityService().getActivityContext(processId,
				activityId(processId, "wykonanie_zadania", "kp_anna"));
		Map<String, Object> jansTask = ServiceFactory.getActivityService().getActivityContext(processId,
				activityId(processId, "wykonanie_zadania", "kp_jan"));
		assertEquals(Arrays.asList("1", "Zaksieguj"), Arrays.asList(annasTask.get("identyfikator_zadania"), annasTask.get("opis_dzialania")));
		assertEquals(Arrays.asList("0", "Odpowiedz"), Arrays.asList(jansTask.get("identyfikator_zadania"), jansTask.get("opis_dzialania")));

		// Row 1 is completed first. Its status and percent land in position 1 of the table
		// columns, and position 0 stays empty, giving ;zrealizowane and ;100. licznik rises to 1.
		assertEquals(Boolean.TRUE, accept("kp_anna", processId, "wykonanie_zadania", "zakoncz", "identyfikator_zadania",
				(String) annasTask.get("identyfikator_zadania"),
				"status_realizacji", "zrealizowane", "procent_wykonania", "100").get("success"));
		Map<String, Object> oneDone = context(processId);
		assertEquals(";zrealizowane", oneDone.get("status_realizacji_tabel"));
		assertEquals(";100", oneDone.get("procent_wykonania_tabel"));
		assertEquals(1L, oneDone.get("licznik"));

		// Completing row 0 fills the remaining slot. licznik returning to 0 and the process
		// reaching closed.completed show that the last row closed the process.
		assertEquals(Boolean.TRUE, accept("kp_jan", processId, "wykonanie_zadania", "zakoncz", "identyfikator_zadania",
				(String) jansTask.get("identyfikator_zadania"),
				"status_realizacji", "w toku", "procent_wykonania", "50").get("success"));
		Map<String, Object> allDone = context(processId);
		assertEquals("w toku;zrealizowane", allDone.get("status_realizacji_tabel"));
		assertEquals("50;100", allDone.get("procent_wykonania_tabel"));
		// Completion leaves the description column unchanged.
		assertEquals("Odpowiedz;Zaksieguj", allDone.get("opis_dzialania_tabela"));
		assertEquals(0L, allDone.get("licznik"));
		assertEquals("closed.completed", query("SELECT s.keyvalue FROM processes p JOIN processstates s ON s.oid = p.state WHERE p.id = ?",
				processId).get(0)[0]);
	}

	@Test
	public void registrationWithSendDateAfterRegistrationOrWithoutTasksRefused() throws Exception {
		addUser("kp_rej2", null);
		String processId = startProcess("box_kor_zad", "kp_rej2");

		// Both attempts go to the same open activity. The first has a send date far after today;
		// the second has a blank executor and a whitespace-only description.
		Map<String, Object> lateSendDate = accept("kp_rej2", processId, "rejestracja_korespondencji", "przekaz",
				registration("2099-01-01", TABLE));
		Map<String, Object> noTasks = accept("kp_rej2", processId, "rejestracja_korespondencji", "przekaz",
				registration("2026-12-01", "wykonawca_zadania_lo_ta", "", "opis_dzialania_tabela", " "));

		// The date error comes back per field under errors, while the empty-table error appears in
		// messages.
		assertEquals("Data nadania nie może być późniejsza od daty rejestracji",
				((Map<?, ?>) lateSendDate.get("errors")).get("data_nadania"));
		assertEquals(Boolean.FALSE, noTasks.get("success"));
		assertTrue(noTasks.toString(), noTasks.get("messages").toString().contains("Tabela zadań nie może być pusta."));
		// After both refusals, registration is still open.running.
		assertEquals(Arrays.asList("open.running"), states(processId, "rejestracja_korespondencji"));
	}
}
