/*
 * Builds a JSON description of one task's form. It reads the task's extended attributes from the
 * Shark admin interface, the process context from ProcessService and the XPDL process definition
 * for field display names. From these it collects one field entry per listed variable and one
 * action label per accept-button attribute, then serializes everything with a shared Jackson
 * mapper. Any exception along the way is rethrown as ServiceException naming the activity.
 */
package com.valdador.pwfl.workflow.form;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Buduje opis formularza zadania (JSON): pola z atrybutów rozszerzonych VariableToProcess_VIEW/UPDATE/HIDDEN
 * zadania z wartościami z kontekstu procesu oraz nazwy akcji (pierwsze linie atrybutów ACTION_ACCEPT_BUTTON).
 */
@Service
public class FormBuilderService {

	/**
	 * Attribute names are matched against this prefix case-insensitively, and the rest of the
	 * name, upper-cased, becomes the field mode, e.g. "VariableToProcess_update" gives "UPDATE".
	 */
	private static final String PREFIX = "VariableToProcess_";
	private static final String ACTION_BUTTON = "ACTION_ACCEPT_BUTTON";
	private static final ObjectMapper mapper = new ObjectMapper();

	@Autowired
	private ProcessService processService;

	public String buildForm(String processId, String activityId, String userName) {
		try {
			String[][] extAttrs = Shark.getInstance().getAdminInterface().getAdminMisc()
					.getActivitiesExtendedAttributeNameValuePairs(processId, activityId);
			Map<String, Object> context = processService.getProcessContext(processId);
			WorkflowProcess wp = SharkFunctions.getWorkflowProcessById(processId);
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			List<String> actions = new ArrayList<String>();
			if (extAttrs != null) {
				for (String[] attr : extAttrs) {
					// Only the first line of the attribute value counts, and the label is what
					// follows its first "=", trimmed: "ok=Zatwierdź\r\nx" adds "Zatwierdź", while
					// a first line without "=" adds nothing. equalsIgnoreCase is false for a null
					// name, so a null attr[0] cannot fail here.
					if (ACTION_BUTTON.equalsIgnoreCase(attr[0]) && attr[1] != null && attr[1].split("[\r\n]")[0].contains("=")) {
						actions.add(attr[1].split("[\r\n]")[0].split("=", 2)[1].trim());
					}
					// The action check runs before this filter, so an action attribute needs no
					// prefix; nameless, valueless or non-prefixed attributes end here.
					if (attr[0] == null || !attr[0].toUpperCase().startsWith(PREFIX.toUpperCase()) || attr[1] == null) {
						continue;
					}
					String mode = attr[0].substring(PREFIX.length()).toUpperCase();
					// Ids are split on CRLF, a lone CR or LF, comma or semicolon: "a, b;\r\nc"
					// yields a, b and c after trimming. Empty pieces from adjacent separators are
					// skipped, but a repeated id still produces a second field.
					for (String variableId : attr[1].split("\r\n|[\n\r,;]")) {
						variableId = variableId.trim();
						if (variableId.isEmpty()) {
							continue;
						}
						Map<String, Object> field = new LinkedHashMap<String, Object>();
						// The display name falls back to the id when the process definition or the
						// data field is not found, and the value is null when the context is null
						// or lacks the variable.
						DataField df = wp == null ? null : wp.getDataField(variableId);
						field.put("id", variableId);
						field.put("name", df == null ? variableId : df.getName());
						field.put("mode", mode);
						field.put("value", context == null ? null : context.get(variableId));
						fields.add(field);
					}
				}
			}
			// LinkedHashMap keeps this key order in the JSON output.
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("processId", processId);
			form.put("activityId", activityId);
			form.put("userName", userName);
			form.put("fields", fields);
			form.put("actions", actions);
			return mapper.writeValueAsString(form);
		} catch (Exception e) {
			throw new ServiceException("Nie udało się zbudować formularza zadania " + activityId, e);
		}
	}
}
