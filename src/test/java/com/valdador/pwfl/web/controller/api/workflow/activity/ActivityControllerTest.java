/*
 * Drives the activity REST endpoints by dispatching per-user requests. A started process's first
 * task appears in jan's list, is opened and then accepted with a JSON context, after which it
 * moves to the executed list and its context is stored. Other tests read the task and its context
 * as JSON, set the context, accept with a null context value, and expect 404 for an unknown id.
 * The get helper turns a path with a query into request parameters and demands status 200, and
 * json parses a body into a map.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.TasksTestSupport;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ActivityControllerTest extends TasksTestSupport {

	@Test
	public void myActivitiesListOpenTasksOfTheUserAndExecutedOnesAfterAcceptance() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		assertTrue(get("/api/activities/my", "jan").contains(activityId));
		// The task is visible to jan but not to anna.
		assertFalse(get("/api/activities/my", "anna").contains(activityId));

		get("/api/activities/open?processId=" + processId + "&activityId=" + activityId, "jan");
		MockHttpServletRequest accept = request("POST", "/api/activities/accept", "jan");
		accept.setContentType("application/json");
		accept.setContent(("{\"processId\":\"" + processId + "\",\"activityId\":\"" + activityId + "\",\"actionName\":\"wyslij\","
				+ "\"contextMap\":{\"temat\":\"Awaria drukarki\"}}").getBytes("UTF-8"));
		assertEquals(Boolean.TRUE, json(dispatch(accept).getContentAsString()).get("success"));
		assertEquals("closed.completed", waitForClosed(processId, "zgloszenie"));

		assertFalse(get("/api/activities/my", "jan").contains(activityId));
		assertTrue(get("/api/activities/my/executed", "jan").contains(activityId));
		assertEquals("Awaria drukarki", ServiceFactory.getProcessService().getProcessContext(processId).get("temat"));
	}

	@Test
	public void openedTaskAndItsContextAnswerAsJson() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		get("/api/activities/open?processId=" + processId + "&activityId=" + activityId, "jan");

		Map<String, Object> activity = json(get("/api/activities/" + processId + "/" + activityId, "jan"));
		assertEquals("zgloszenie", activity.get("activityDefId"));
		assertEquals("RUNNING", activity.get("activityState"));
		// Opening the task as jan records jan as the resource on the activity's row.
		assertEquals("jan", query("SELECT resourceid FROM activities WHERE id = ?", activityId).get(0)[0]);

		MockHttpServletRequest set = request("POST", "/api/activities/context", "jan");
		set.setContentType("application/json");
		set.setContent(("{\"processId\":\"" + processId + "\",\"activityId\":\"" + activityId + "\","
				+ "\"contextMap\":{\"temat\":\"Nowy temat\"}}").getBytes("UTF-8"));
		assertEquals(200, dispatch(set).getStatus());
		Map<String, Object> context = json(get("/api/activities/context?processId=" + processId + "&activityId=" + activityId, "jan"));
		assertEquals("Nowy temat", context.get("temat"));
		// warunek_platnosci is not sent by this test, so its value 14 comes from the started
		// process.
		assertEquals("14", context.get("warunek_platnosci"));
	}

	@Test
	public void acceptWithAnEmptyValueInTheContextMovesTheProcessOn() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		get("/api/activities/open?processId=" + processId + "&activityId=" + activityId, "jan");
		MockHttpServletRequest accept = request("POST", "/api/activities/accept", "jan");
		accept.setContentType("application/json");
		accept.setContent(("{\"processId\":\"" + processId + "\",\"activityId\":\"" + activityId + "\",\"actionName\":\"wyslij\","
				+ "\"contextMap\":{\"temat\":\"Awaria drukarki\",\"termin_platnosci\":null}}").getBytes("UTF-8"));
		assertEquals(Boolean.TRUE, json(dispatch(accept).getContentAsString()).get("success"));
		assertEquals("closed.completed", waitForClosed(processId, "zgloszenie"));
	}

	@Test
	public void unknownActivityAnswers404() throws Exception {
		// Neither id matches an activity, so the controller must answer 404.
		MockHttpServletRequest request = request("GET", "/api/activities/1_brak/2_brak", "jan");
		assertEquals(404, dispatch(request).getStatus());
	}

	private static String get(String pathAndQuery, String user) throws Exception {
		// Splits on the first ? only; e.g. /api/x?processId=1&activityId=2 gives path /api/x and
		// two pairs, each set as a parameter.
		String[] split = pathAndQuery.split("\\?", 2);
		MockHttpServletRequest request = request("GET", split[0], user);
		if (split.length > 1) {
			for (String p : split[1].split("&")) {
				request.setParameter(p.split("=")[0], p.split("=")[1]);
			}
		}
		MockHttpServletResponse response = dispatch(request);
		// The response body is the failure message, so an unexpected status shows what the server
		// replied.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		return response.getContentAsString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String body) throws Exception {
		return new ObjectMapper().readValue(body, Map.class);
	}
}
