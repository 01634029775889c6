package com.valdador.pwfl.form.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.TasksTestSupport;
import com.talrarex.util.ActivityAssignment;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FormControllerTest extends TasksTestSupport {

	@Test
	public void saveStoresThePostedVariables() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");

		// Extra arguments are name/value pairs set as request parameters.
		Map<String, Object> result = post("/api/form/save", processId, activityId, "temat", "Awaria drukarki");

		assertEquals(Boolean.TRUE, result.get("success"));
		assertEquals("Awaria drukarki", ServiceFactory.getProcessService().getProcessContext(processId).get("temat"));
		// Saving does not complete the task, which stays running.
		assertEquals("open.running", state(processId, "zgloszenie"));
		// ProcessIndexesSynchronization: the process index table follows the saved variables
		assertEquals("Awaria drukarki", query("SELECT temat FROM pm_idx_test_zgloszenie WHERE processid = ?", processId).get(0)[0]);
	}

	@Test
	public void acceptWithFailingValidatorReturnsItsMessageAndLeavesTheTaskOpen() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");

		// A blank temat fails the form validator, so acceptance stops before the process moves on.
		Map<String, Object> result = post("/api/form/accept", processId, activityId, "actionName", "wyslij", "temat", " ");

		assertEquals(Boolean.FALSE, result.get("success"));
		assertEquals("Uzupełnij temat", ((Map<?, ?>) result.get("errors")).get("temat"));
		assertTrue(result.get("messages").toString(), result.get("messages").toString().contains("Sprawdź formularz"));
		// The pause lets any background completion show up before the state is checked.
		Thread.sleep(500);
		assertEquals("open.running", state(processId, "zgloszenie"));
		// null means the next activity was never created.
		assertEquals(null, activityId(processId, "realizacja"));
	}

	@Test
	public void acceptWithValidDataMovesTheProcessOnAndStoresTheSettersVariables() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");

		Map<String, Object> result = post("/api/form/accept", processId, activityId, "actionName", "wyslij", "temat",
				"Awaria drukarki", "metoda_platnosci", "KARTA");

		assertEquals(Boolean.TRUE, result.get("success"));
		assertEquals("closed.completed", waitForClosed(processId, "zgloszenie"));
		assertEquals("open.not_running.not_started", state(processId, "realizacja"));
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(processId);
		assertEquals("Awaria drukarki", context.get("temat"));
		assertEquals("KARTA", context.get("metoda_platnosci"));
		// These two values are not posted. They must come from the action's setters.
		assertEquals("0", context.get("warunek_platnosci"));
		assertEquals("", context.get("termin_platnosci"));
	}

	@Test
	public void acceptanceFailingInTheSetterIsRolledBackAndTheTaskReturnsToTheWorkList() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");

		// The request itself reports success. The setter failure comes later and shows only in the
		// activity status.
		Map<String, Object> result = post("/api/form/accept", processId, activityId, "actionName", "bledna", "temat", "Nowy temat");
		assertEquals(Boolean.TRUE, result.get("success"));
		String status = null;
		// Polls up to 100 times at 200 ms, about 20 seconds, for the newest status to become 2.
		for (int i = 0; i < 100 && !"2".equals(status); i++) {
			Thread.sleep(200);
			List<String[]> rows = query("SELECT status_type FROM pm_activity_status WHERE activity_id = ? AND status_is_newest = true",
					activityId);
			status = rows.isEmpty() ? null : rows.get(0)[0];
		}
		assertEquals("2", status); // FAILED
		assertEquals("open.running", state(processId, "zgloszenie"));
		// The failed acceptance is rolled back, so the posted temat is not stored.
		assertNotEquals("Nowy temat", ServiceFactory.getProcessService().getProcessContext(processId).get("temat"));

		MockHttpServletRequest workList = request("GET", "/ShowWorkList.do", "jan");
		dispatch(workList);
		boolean listed = false;
		for (Object a : (List<?>) workList.getAttribute("assignments")) {
			listed |= ((ActivityAssignment) a).getActivityId().equals(activityId);
		}
		assertTrue(listed);
		// Reopening a task whose acceptance failed shows the re-acceptance warning.
		assertEquals(MessageHelper.getOptionalMessage("ponowna_akceptacja_warn_msg"),
				open(processId, activityId, "jan").getAttribute("message"));
	}

	@Test
	public void confirmationStopsTheAcceptanceUntilItIsSkipped() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");

		// The first accept only returns the confirmation text, and the task must stay open.
		Map<String, Object> asked = post("/api/form/accept", processId, activityId, "actionName", "anuluj");
		assertEquals(Boolean.TRUE, asked.get("success"));
		assertTrue(asked.toString(), ((Map<?, ?>) asked.get("confirmations")).get("Potwierdzenie").toString().contains("anuluj"));
		Thread.sleep(500);
		assertEquals("open.running", state(processId, "zgloszenie"));

		// With #skipConfirmations the same action goes through and completes the task.
		Map<String, Object> confirmed = post("/api/form/accept", processId, activityId, "actionName", "anuluj",
				"#skipConfirmations", "true");
		assertEquals(Boolean.TRUE, confirmed.get("success"));
		assertEquals("closed.completed", waitForClosed(processId, "zgloszenie"));
	}

	@Test
	public void acceptWithPasswordChecksTheEnginesPassword() throws Exception {
		String processId = startProcess("test_haslo");
		String activityId = activityId(processId, "potwierdzenie");
		open(processId, activityId, "jan");

		Map<String, Object> wrong = post("/api/form/accept", processId, activityId, "actionName", "potwierdz", "password", "zle");
		assertEquals(Boolean.FALSE, wrong.get("success"));
		// A wrong password asks the client to reset the field and leaves the task running.
		assertEquals(Boolean.TRUE, wrong.get("resetPassword"));
		Thread.sleep(500);
		assertEquals("open.running", state(processId, "potwierdzenie"));

		Map<String, Object> right = post("/api/form/accept", processId, activityId, "actionName", "potwierdz", "password", PASSWORD);
		assertEquals(Boolean.TRUE, right.get("success"));
		assertEquals("closed.completed", waitForClosed(processId, "potwierdzenie"));
	}

	/**
	 * params must have even length, or params[i + 1] throws ArrayIndexOutOfBoundsException. The
	 * response body is read as a JSON object.
	 */
	private static Map<String, Object> post(String path, String processId, String activityId, String... params) throws Exception {
		MockHttpServletRequest request = request("POST", path, "jan");
		request.setParameter("processId", processId);
		request.setParameter("activityId", activityId);
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		String body = dispatch(request).getContentAsString();
		@SuppressWarnings("unchecked")
		Map<String, Object> result = new ObjectMapper().readValue(body, Map.class);
		return result;
	}

	/**
	 * get(0) needs one activity of that definition in the process. Without it the call throws
	 * IndexOutOfBoundsException.
	 */
	private static String state(String processId, String activityDefId) throws Exception {
		return query("SELECT s.keyvalue FROM activities a JOIN activitystates s ON s.oid = a.state"
				+ " WHERE a.processid = ? AND a.activitydefinitionid = ?", processId, activityDefId).get(0)[0];
	}
}
