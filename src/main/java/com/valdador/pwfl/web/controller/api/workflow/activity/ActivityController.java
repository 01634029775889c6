/*
 * Exposes the logged-in user's workflow activities over HTTP under /activities: listing assigned
 * and executed activities, fetching one, reading and writing its context, saving form data,
 * opening it and accepting it. The user name, and where needed the password, come from
 * SessionUtils rather than from the request. Form-based calls first flatten the posted context map
 * with buildVariables. The extended context read runs inside a Shark transaction and rewrites each
 * context value as a FieldDto, resolving user-name fields to real names.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.ExtAttrUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.web.dto.activity.AcceptActivityDto;
import com.valdador.pwfl.web.dto.activity.ActivityContextDto;
import com.valdador.pwfl.web.dto.activity.ActivityDto;
import com.valdador.pwfl.web.dto.activity.DisplayFieldDto;
import com.valdador.pwfl.web.dto.activity.FieldDto;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/activities")
public class ActivityController {

	@Autowired
	private ActivityService activityService;
	@Autowired
	private ProcessService processService;
	@Autowired
	private ActivityFinder af;
	@Autowired
	private FormService formService;
	@Autowired
	private SharkTransactionManager sharkTransactionManager;

	@RequestMapping("my")
	@ResponseBody
	public CountedResult<ActivityDto> getMyActivities(@RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer limit) throws Exception {
		// start and limit are optional and are passed to the finder as given, possibly null,
		// together with the process and process.processDefinition association paths.
		final String userId = SessionUtils.getLoggedUserName();
		final CountedResult<Activity> activities = this.af
				.findActivitiesAssignedToUser(userId, start,  limit,
						new String[] { "process", "process.processDefinition" });
		final CountedResult<ActivityDto> result = ActivityDto.build(activities);
		return result;
	}
	
	@RequestMapping("my/executed")
	@ResponseBody
	public CountedResult<ActivityDto> getMyExecutedActivities(@RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer limit) throws Exception {
		// Uses the same paging and association paths as getMyActivities, but selects activities
		// the user has already executed.
		final String userId = SessionUtils.getLoggedUserName();
		final CountedResult<Activity> activities = this.af
				.findActivitiesExecutedByUser(userId, start,  limit,
						new String[] { "process", "process.processDefinition" });
		final CountedResult<ActivityDto> result = ActivityDto.build(activities);
		return result;
	}
	
	@RequestMapping("{processId}/{activityId}")
	@ResponseBody
	public ActivityDto getActivity(@PathVariable final String processId, @PathVariable final String activityId, HttpServletResponse response) throws IOException {
		// An unknown process and activity pair gets HTTP 404 with no body rather than an
		// exception.
		Activity activity = this.activityService.getActivity(processId, activityId, new String[] { "process", "process.processDefinition" });
		if (activity == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return ActivityDto.build(activity);
	}

	@RequestMapping(value = "accept", method = RequestMethod.POST)
	@ResponseBody
	public ActivityAcceptance acceptActivity(@RequestBody AcceptActivityDto accept)
			throws JsonParseException, JsonMappingException, IOException, TransactionException, UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		// Accepts the activity through FormService with the session user's name and password,
		// converting the posted context values to strings first. The user-assignment,
		// already-completed and suspended exceptions propagate to the caller.
		final String userName = SessionUtils.getLoggedUserName();
		final String pass = SessionUtils.getLoggedUserPassword();
		final ActivityAcceptance activityAcceptance = this.formService.accept(accept.getProcessId(),
				accept.getActivityId(), accept.getActionName(), userName, pass,
				this.buildVariables(accept.getContextMap()), true, LocaleContextHolder.getLocale(), "");
		return activityAcceptance;
	}

	@RequestMapping(value = "context", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getActivityContext(@RequestParam final String activityId,
			@RequestParam final String processId, @RequestParam(required = false) boolean extended) throws org.springframework.transaction.TransactionException, Exception {
		// extended is a primitive, so when it is absent it is false and the raw context map is
		// returned. When true, the same map is rewritten inside a Shark transaction opened through
		// a TransactionTemplate over SharkTransactionManager.
		final Map<String, Object> activityContext = this.activityService.getActivityContext(processId, activityId);
		if (!extended) {
			return activityContext;
		}
		
		TransactionTemplate tx = new TransactionTemplate(sharkTransactionManager);
		Map<String, Object> extendedActivityContext = tx.execute(new SharkTransactionCallback<Map<String, Object>>() {
			@Override
			public Map<String, Object> doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
				// The Shark user transaction is taken from the manager inside the callback because
				// the real-name lookup in buildField needs it alongside the SharkTransaction.
				UserTransaction userTransaction = sharkTransactionManager.getUserTransaction();
				return getExtendedActivityContext(activityContext, transaction, processId, userTransaction);
			}
		});
		return extendedActivityContext;
	}

	private Map<String, Object> getExtendedActivityContext(Map<String, Object> activityContext, SharkTransaction transaction, String processId, UserTransaction userTransaction) throws BaseException, ConnectFailed, NotConnected {
		// The XPDL package and process definition id are looked up once, and then each context key
		// is extended in place. Putting a value under a key that already exists adds no key, so
		// the loop over keySet visits each original key once.
		org.enhydra.shark.xpdl.elements.Package processPackage = XpdlPackageManager.getInstance().getPackageByProcessId(transaction, processId);
		String processDefId = SharkFunctions.getProcessDefId(transaction, processId);
		for (String key : activityContext.keySet()) {
			extendActivityContext(processPackage, processDefId, key, activityContext, userTransaction);
		}
		return activityContext;
	}

	private void extendActivityContext(org.enhydra.shark.xpdl.elements.Package processPackage, String processDefId, String key, Map<String, Object> activityContext, UserTransaction userTransaction) throws BaseException {
		// Keys declared as data fields of the process definition go through buildField. Any other
		// key is wrapped in a plain FieldDto with its value unchanged.
		DataField dataField = processPackage.getWorkflowProcess(processDefId).getDataField(key);
		Object contextValue = activityContext.get(key);
		if (dataField != null) {
			activityContext.put(key, buildField(dataField, contextValue, userTransaction));
		} else { 
			activityContext.put(key, new FieldDto(contextValue));
		}
	}

	private FieldDto buildField(DataField dataField, Object contextValue, UserTransaction userTransaction) throws BaseException {
		ExtendedAttributes extendedAttributes = dataField.getExtendedAttributes();

		// A data field whose extended attribute EXTYPE is USERNAME is treated as a login. Its
		// value must be a String, and it is returned paired with the real name that Shark's user
		// administration reports for it.
		if (ExtAttrUtils.hasExtAttr(extendedAttributes, "EXTYPE", "USERNAME")) {
			String userName = (String)contextValue;
			String realName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(userTransaction, userName);
			return new DisplayFieldDto(userName,realName);
		} 
		return new FieldDto(contextValue);
	}
	
	@RequestMapping(value = "context", method = RequestMethod.POST)
	@ResponseBody
	public void setActivityContext(@RequestBody final ActivityContextDto ctx) {
		// Writes the posted map straight through ActivityService, without the session user and
		// without converting values to strings, unlike save.
		this.activityService.setActivityContext(ctx.getProcessId(), ctx.getActivityId(), ctx.getContextMap());
	}

	@RequestMapping(value = "save", method = RequestMethod.POST)
	@ResponseBody
	public void save(@RequestBody final ActivityContextDto ctx) {
		// Saves form values for the session user. Values are flattened by buildVariables, so
		// nested objects arrive as their toString text.
		final String userName = SessionUtils.getLoggedUserName();
		this.formService.save(ctx.getProcessId(), ctx.getActivityId(), userName, this.buildVariables(ctx.getContextMap()), LocaleContextHolder.getLocale());
	}

	private Map<String, String[]> buildVariables(final Map<String, Object> contextMap) {
		// Wraps each value as a one-element String array, the shape that form parameters take. For
		// example, count 3 becomes count with the array holding "3", and a null value stays null
		// inside its array.
		final Map<String, String[]> vars = new HashMap<String, String[]>();
		for (final String id : contextMap.keySet()) {
			final Object value = contextMap.get(id);
			vars.put(id, new String[] { value == null ? null : value.toString() });
		}
		return vars;
	}

	@RequestMapping("open")
	@ResponseBody
	public void openActivity(@RequestParam final String activityId, @RequestParam final String processId) throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		// Opens the activity for the session user with their stored password. The assignment,
		// completed and suspended exceptions from ActivityService propagate.
		final String userName = SessionUtils.getLoggedUserName();
		final String password = SessionUtils.getLoggedUserPassword();
		this.activityService.openActivity(userName, password, processId, activityId);
	}

}
