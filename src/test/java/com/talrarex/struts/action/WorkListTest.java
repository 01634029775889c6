/*
 * Tests the work list and task screens on processes started through TasksTestSupport. It checks
 * which user sees a new task, paging by the user's page-size setting, and filtering by process
 * type. It also checks opening a task, the refusal when another user tries, and the process
 * history after the first activity is completed. Each request is made for a given user through
 * request, and the resulting activity state is checked directly in the workflow tables.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.TasksTestSupport;
import com.talrarex.util.ActivityAssignment;
import com.talrarex.util.HistoryVariable;
import com.valdador.pwfl.administration.user.UserSettingsService.UserSetting;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.displaytag.util.ParamEncoder;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WorkListTest extends TasksTestSupport {

	@Test
	public void workListShowsNewTaskOfTheUserOnly() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");

		MockHttpServletRequest jan = request("GET", "/ShowWorkList.do", "jan");
		MockHttpServletResponse response = dispatch(jan);
		assertEquals("/WEB-INF/jsp/workflow/workList.jsp", response.getForwardedUrl());
		// The task's activity appears on the assignee's list but not on another user's.
		assertTrue(activityIds(jan).contains(activityId));

		MockHttpServletRequest anna = request("GET", "/ShowWorkList.do", "anna");
		dispatch(anna);
		assertFalse(activityIds(anna).contains(activityId));
	}

	@Test
	public void workListPagesByTheUsersPageSizeAndFiltersByProcessType() throws Exception {
		// A page size of 1 makes each page hold a single task.
		ServiceFactory.getUserSettingsService().setUserSetting("anna", UserSetting.PAGE_SIZE.getName(), "1");
		String older = activityId(startProcess("test_zgloszenie", "anna"), "zgloszenie");
		// Two tasks for the same user, from two process types; the later one is newer.
		String newer = activityId(startProcess("test_haslo", "anna"), "potwierdzenie");

		MockHttpServletRequest first = request("GET", "/ShowWorkList.do", "anna");
		dispatch(first);
		MockHttpServletRequest second = request("GET", "/ShowWorkList.do", "anna");
		// ParamEncoder("task") gives displaytag's page parameter for the table with id "task", and
		// "2" asks for page two.
		second.setParameter(new ParamEncoder("task").encodeParameterName("p"), "2");
		dispatch(second);
		MockHttpServletRequest filtered = request("GET", "/ShowWorkList.do", "anna");
		filtered.setParameter("processKey", "test_zgloszenie");
		dispatch(filtered);

		// The first page shows the newer task and page two the older one, so the list is ordered
		// newest first.
		assertEquals(Collections.singletonList(newer), activityIds(first));
		assertEquals(Collections.singletonList(older), activityIds(second));
		// iMaxPageSize covers at least the two tasks started here; other tasks of the same user
		// may raise it.
		assertTrue(Integer.parseInt((String) first.getAttribute("iMaxPageSize")) >= 2);
		// processKey keeps only the test_zgloszenie task.
		assertEquals(Collections.singletonList(older), activityIds(filtered));
	}

	@Test
	public void openingTaskAcceptsItAndShowsItsVariablesAndActions() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");

		MockHttpServletRequest request = open(processId, activityId, "jan");

		// open returns the request, with the forward target kept as a request attribute.
		assertEquals("/WEB-INF/jsp/workflow/task.jsp", request.getAttribute("forwardedUrl"));
		String form = (String) request.getAttribute("valdadorForm");
		assertTrue(form, form.contains("\"id\":\"temat\""));
		// The form JSON shows this field read-only (mode VIEW) with the value 14.
		assertTrue(form, form.contains("\"id\":\"warunek_platnosci\",\"name\":\"Warunek płatności\",\"mode\":\"VIEW\",\"value\":\"14\""));
		assertTrue(form, form.contains("\"actions\":[\"wyslij\",\"anuluj\",\"bledna\"]"));
		List<String[]> rows = query("SELECT s.keyvalue, a.resourceid FROM activities a JOIN activitystates s ON s.oid = a.state"
				+ " WHERE a.id = ?", activityId);
		// Opening moved the activity to open.running and set its resource to the opening user, so
		// opening also accepts the task.
		assertEquals("open.running", rows.get(0)[0]);
		assertEquals("jan", rows.get(0)[1]);
	}

	@Test
	public void anotherUserCannotOpenTheTask() throws Exception {
		String processId = startProcess();
		MockHttpServletRequest request = open(processId, activityId(processId, "zgloszenie"), "anna");

		// The other user gets the no-task page with a message, and the activity is left not
		// started.
		assertEquals("/WEB-INF/jsp/workflow/noTask.jsp", request.getAttribute("forwardedUrl"));
		assertNotNull(request.getAttribute("message"));
		assertEquals("open.not_running.not_started", query("SELECT s.keyvalue FROM activities a JOIN activitystates s"
				+ " ON s.oid = a.state WHERE a.processid = ?", processId).get(0)[0]);
	}

	@Test
	public void historyListsTheActivitiesWithWhoDidThem() throws Exception {
		String processId = startProcess();
		String activityId = activityId(processId, "zgloszenie");
		open(processId, activityId, "jan");
		// The user opened the task first, which accepts it; it is then completed through the form
		// API with the chosen action and a field value.
		MockHttpServletRequest accept = request("POST", "/api/form/accept", "jan");
		accept.setParameter("processId", processId);
		accept.setParameter("activityId", activityId);
		accept.setParameter("actionName", "wyslij");
		accept.setParameter("temat", "Awaria drukarki");
		dispatch(accept);
		// waitForClosed waits for the activity to close and returns its final state.
		assertEquals("closed.completed", waitForClosed(processId, "zgloszenie"));

		MockHttpServletRequest request = request("GET", "/ShowProcessHistory.do", "jan");
		request.setParameter("ProcessId", processId);
		assertEquals("/WEB-INF/jsp/workflow/processHistory.jsp", dispatch(request).getForwardedUrl());
		// The history action stores its array in the session, not in the request.
		HistoryVariable[] history = (HistoryVariable[]) request.getSession().getAttribute("activitiesHistory");
		// There are two entries: the completed first activity with its performer, then the next
		// activity, still open.
		assertEquals(2, history.length);
		assertEquals("zgloszenie", history[0].getActivityDefId());
		assertEquals("closed.completed", history[0].getActivityState());
		assertEquals("jan", history[0].getPerformer());
		assertEquals("realizacja", history[1].getActivityDefId());
		assertTrue(history[1].getActivityState().startsWith("open"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> activityIds(MockHttpServletRequest request) {
		List<String> ids = new java.util.ArrayList<String>();
		for (ActivityAssignment a : (List<ActivityAssignment>) request.getAttribute("assignments")) {
			ids.add(a.getActivityId());
		}
		return ids;
	}
}
