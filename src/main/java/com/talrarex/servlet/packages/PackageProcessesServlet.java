/*
 * Serves the process instances created from one package version. GET returns a page of those
 * processes as JSON with a total count, optionally sorted and filtered by JSON filter descriptors.
 * POST dispatches on actionType. It can move the selected processes, or all of them, to the newest
 * or a given package version through a memory task keyed by package id and version. It can also
 * delete the selected processes or poll that task. Version changes first check XPDL differences
 * unless force is true. Update and check wait up to 25 seconds and, on timeout, return the task
 * key so the client can poll again.
 */
package com.talrarex.servlet.packages;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.servlet.packages.filter.Filter;
import com.talrarex.servlet.packages.filter.ListFilter;
import com.talrarex.servlet.packages.filter.SimpleFilter;
import com.talrarex.system.scheduler.tasks.internal.PackageTasks;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.talrarex.util.scheduledTasks.MemoryTask;
import com.talrarex.util.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.xpdl.XpdlDifferences;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

public class PackageProcessesServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(PackageProcessesServlet.class);
	private static final long serialVersionUID = 1L;
	

	/**
	 * Paging happens only when both start and limit are present; otherwise every matching row is
	 * loaded and the count is the list size.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		String packageId = request.getParameter("packageId");
		String packageVersion = request.getParameter("packageVersion");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		String sortDir = request.getParameter("dir");
		String sortColumn = request.getParameter("sort");
		if (sortColumn != null) {
			// The column is lowercased and wrapped in double quotes, so sort=Name is passed on as
			// "name" with the quotes included.
			sortColumn = "\"" + sortColumn.toLowerCase() + "\"";
		}
		String rawFilters = request.getParameter("filter");

		List<Filter> filters = getFilters(rawFilters);

		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackage(packageId, packageVersion);
		// An unknown package id or version yields 400 with an empty body.
		if (pack == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		List<Map<String, Object>> processes = null;
		Long count;
		if (start != null && limit != null) {		
			// With paging, the count comes from a separate query using the same filters, so it
			// reports all matches rather than the page size.
			processes = DBManagement.getCreatedProcessesForPackage(pack, Integer.valueOf(start), Integer.valueOf(limit), sortDir, sortColumn, filters);
			count = DBManagement.getCreatedProcessesForPackageCount(pack, filters);
		} else {
			processes = DBManagement.getCreatedProcessesForPackage(pack, null, null, sortDir, sortColumn, filters);
			count = (long)processes.size();
		}

		List<ProcessInfo> procInfos = new ArrayList<ProcessInfo>();
		for (Map<String, Object> row : processes) {
			String id = (String)row.get("id");
			String procDefId = (String)row.get("processdefinitionid");
			String name = (String)row.get("name");
			String state = (String)row.get("state");
			state = LanguageUtils.changeStateName(state, true);
			String description = (String)row.get("description");
			// Timestamps arrive as epoch milliseconds; a null value would throw
			// NullPointerException when unboxed.
			Date created = new Date((Long)row.get("created"));
			Date started = new Date((Long)row.get("started"));
			Date laststatetime = new Date((Long)row.get("laststatetime"));
			
			ProcessInfo info = new ProcessInfo(id, procDefId, name, description, state, created, started, laststatetime);
			procInfos.add(info);
		}

		Gson gson = GsonFactory.getGson();
		Type collectionType = new TypeToken<List<ProcessInfo>>(){}.getType();
		String procInfoJson = gson.toJson(procInfos, collectionType);
		// The envelope is built by concatenation, e.g. {"results":42,"processes":[...]}.
		String returnJson = "{\"results\":" + count + ",\"processes\":" +procInfoJson + "}";
		
		response.getWriter().write(returnJson);
	}	

	/**
	 * A null or absent parameter makes Gson return null and the method return an empty list.
	 * Otherwise the JSON must be an array of objects with field, type and value. Type "list" takes
	 * value as an array and builds a ListFilter, and any other type takes value as a string and
	 * builds a SimpleFilter. For example [{"field":"state","type":"list","value":["a","b"]}] gives
	 * ListFilter("state", [a, b]).
	 */
	private List<Filter> getFilters(String rawFilters) {
		Gson gson = GsonFactory.getGson();
		List<Filter> result = new ArrayList<Filter>();
		JsonElement jsonFilters = gson.fromJson(
				rawFilters, JsonElement.class);
		if (jsonFilters == null) {
			return result;
		}

		JsonArray filterItems = jsonFilters.getAsJsonArray();
		
		for (JsonElement element : filterItems) {
			JsonObject obj = element.getAsJsonObject();
			String field = obj.get("field").getAsString();
			String type = obj.get("type").getAsString();
			if (!"list".equals(type)) {
				String value = obj.get("value").getAsString();
				result.add(new SimpleFilter(field, value));
			}else {
				List<String> values = new ArrayList<String>();
				JsonArray jsonArray = obj.get("value").getAsJsonArray();
				for (JsonElement el : jsonArray) {
					values.add(el.getAsString());
				}
				result.add(new ListFilter(field, values));				
			}
		}
		return result;
	}

	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		I18N oMessage = new I18N(request);
		XpdlDifferences diff = new XpdlDifferences(oMessage);
		
		// pobieranie parametrow
		String action = request.getParameter("actionType");
		// A missing actionType is rejected with 400 before anything else is read.
		if (action == null) {
			log.debug("Brak parametru actionType!!!");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		Map<String, List<String>> processesMap = null;
		String packageId = request.getParameter("packageId");
		String packageVersion = request.getParameter("packageVersion");
		
		// pobranie zaznaczonych procesow
		String processListJson = request.getParameter("processes");
		// Selected processes are grouped by definition id, so p1 and p2 under definition A and p3
		// under B give {A:[p1,p2], B:[p3]}. When the parameter is absent, the map stays null;
		// updates then act on every process of the package, and remove is rejected.
		if (processListJson != null) {
			Gson gson = GsonFactory.getGson();
			Type collectionType = new TypeToken<List<ProcessInfo>>(){}.getType();
			List<ProcessInfo> processesToUpdate = gson.fromJson(processListJson, collectionType);

			//procesy grupujemy wedlug id DEFINICJI
			processesMap = new HashMap<String, List<String>>();
			for (ProcessInfo proc : processesToUpdate) {
				List<String> ids = processesMap.get(proc.getProcDefId());
				if (ids == null) {
					ids = new ArrayList<String>();
					processesMap.put(proc.getProcDefId(), ids);
				}
				ids.add(proc.getId());
			}
		}

		if (action.equalsIgnoreCase("newest")) {
			// The target is the package's internal version parsed as an int.
			int newestVersion = Integer.parseInt(
					XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion()
			);
			// parseBoolean returns false for a missing parameter, so the compatibility check runs
			// unless force=true is sent.
			boolean forceUpdate = Boolean.parseBoolean(request.getParameter("force"));

			// sprawdzenie kompatybilnosci w przypadku update wersji
			if (!forceUpdate) {
				String errors = diff.getAllXpdlDifferencesHtml(packageId, packageVersion, Integer.toString(newestVersion));
				// A non-empty HTML difference report is returned as a JSON-escaped string with
				// reason "compatibility", and no update is started.
				if (!StringUtils.isEmpty(errors)) {
					response.getWriter()
							.write(String.format("{\"success\":false, \"reason\":\"compatibility\",\"errors\":%s}",
							GsonFactory.getGson().toJson(errors)));
					return;
				}
			}
			
			//aktualizacja procesow pakietu
			response.getWriter().write(executeMemoryTask(processesMap, packageId, packageVersion, newestVersion));
			return;
		}
		else if (action.equalsIgnoreCase("version")) {
			// The version parameter is required here; a missing or non-numeric value makes
			// parseInt throw.
			int version = Integer.parseInt(request.getParameter("version"));
			boolean forceUpdate = Boolean.parseBoolean(request.getParameter("force"));

			if (!forceUpdate) {
				String errors = diff.getAllXpdlDifferencesHtml(packageId, packageVersion, Integer.toString(version));
				if (!StringUtils.isEmpty(errors)) {
					response.getWriter()
							.write(String.format("{\"success\":false, \"reason\":\"compatibility\",\"errors\":%s}",
							GsonFactory.getGson().toJson(errors)));
					return;
				}
			}
			
			//aktualizacja procesow pakietu
			response.getWriter().write(executeMemoryTask(processesMap, packageId, packageVersion, version));
			return;
		}
		else if (action.equalsIgnoreCase("remove")) {
			if (processesMap == null) {
				log.debug("Brak listy procesów do usunięcia.");
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			log.debug("Usuwanie zaznaczonych procesów. Łącznie do usunięcia: " + processesMap.size());
			
			try {
				HttpSession session = request.getSession(false);
				
				// Administrator credentials come from the servlet context init parameters and open
				// the execution administration connection before any deletion.
				String adminUsername = session.getServletContext().getInitParameter("Shark_admin_username");
				String adminPassword = session.getServletContext().getInitParameter("Shark_admin_password");
				ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
				ea.connect(adminUsername, adminPassword, "KlientTestowy", null);
				
				int counter = 0;
				// Deletion runs once per definition group, and the counter sums the ids, so
				// {A:[p1,p2], B:[p3]} reports total 3.
				for (List<String> processes : processesMap.values()) {
					ServiceFactory.getProcessService().deleteProcesses(processes);
					counter += processes.size();
				}

				// This reply uses unquoted keys, unlike the other JSON replies.
				response.getWriter().write("{success:true, total:" + counter + " }");
			}
			catch (Exception e) {
				log.error("Nieoczekiwany błąd w trakcie usuwanie procesów dla pakietu:" + packageId + " wersja:" + packageVersion , e);
				response.getWriter().write("{success:false}");
			}
			return;
		}
		else if (action.equalsIgnoreCase("check")) {
			String key = request.getParameter("task");
			// Without an explicit task key, the key is rebuilt from package id and version,
			// matching the one executeMemoryTask registers.
			if (StringUtils.isBlank(key)) {
				key = concatKey(packageId, packageVersion);
			}
			boolean success = false;
			AbstractTask task = ScheduledTasksManager.getInstance().getExecutor().getTask(key);
			// No registered task is treated as finished successfully.
			if (task == null) {
				response.getWriter().write("{\"success\":true}");
				return;
			}
			// The request blocks up to 25 seconds; on timeout the key is echoed so the client can
			// call check again.
			if (task.awaitCompletion(25, TimeUnit.SECONDS)) {
				success = task.getStatus().isSuccess();
				response.getWriter().write("{\"success\":" +success+"}");
				return;
			}
			else {
				response.getWriter().write("{\"success\":false, \"reason\":\"timeout\", \"key\":\"" + key + "\"}");
				return;
			}
		}
		else {
			log.debug("Nieznana akcja: " + action);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

	}
	
	/**
	 * For packageId "pkg" and version "2" the key is "--update--pkg-VER-2"; updates and checks
	 * must build it the same way to find the task.
	 */
	private String concatKey(String packageId, String packageVersion) {
		return "--update--" + packageId + "-VER-" + packageVersion;
	}
	
	/**
	 * Builds a memory task that invokes a PackageTasks method by name, with matching parameter
	 * types. A grouped map selects updateProcessesToVersion(Map, int), and a null map selects
	 * updateAllProcessesToVersion(String, String, int). The task is then submitted under the
	 * package key.
	 */
	private String executeMemoryTask(
			Map<String, List<String>> processes,
			String packageId,
			String packageVer,
			int targetVersion
	) {
		boolean success = false;
		String key = concatKey(packageId, packageVer);
		MemoryTask memoryTask = null;
		if (processes != null) {
			memoryTask = new MemoryTask(
					key, 
					PackageTasks.class, 
					"updateProcessesToVersion", 
					new Class<?>[] { Map.class, Integer.TYPE },
					new Object[] { processes, targetVersion }
			);
		}
		else {
			memoryTask = new MemoryTask(
					key, 
					PackageTasks.class, 
					"updateAllProcessesToVersion", 
					new Class<?>[] { String.class, String.class, Integer.TYPE },
					new Object[] { packageId, packageVer, targetVersion }
			);
		}
		
		ScheduledTasksManager.getInstance().getExecutor().executeTask(memoryTask);
		
		// The result waits at most 25 seconds. Success reflects the task status, and a timeout
		// returns the key for later polling through the check action.
		if (memoryTask.awaitCompletion(25, TimeUnit.SECONDS)) {
			success = memoryTask.getStatus().isSuccess();
			return "{\"success\":" +success+"}";
		}
		else {
			return  "{\"success\":false, \"reason\":\"timeout\", \"key\":\"" + key + "\"}";
		}
	}

}
