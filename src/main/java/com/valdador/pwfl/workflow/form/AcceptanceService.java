/*
 * Reads an action definition line by line. For each line of the form setter=..., it instantiates
 * the named VariablesSetter by reflection and merges the returned map into the process context.
 * Setters run in definition order, so a later setter's keys overwrite earlier ones, and each
 * setter sees the context as updated by those before it. The same context map is changed in place
 * and returned.
 */
package com.valdador.pwfl.workflow.form;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.stereotype.Service;

/**
 * Ustawia zmienne przy akceptacji zadania przyciskiem akcji (ACTION_ACCEPT_BUTTON): uruchamia settery
 * (VariablesSetter) wskazane w definicji akcji liniami
 * <code>setter=pelna.nazwa.Klasy</code> lub <code>setter=pelna.nazwa.Klasy(id1=wartosc1,id2=wartosc2)</code>.
 */
@Service
public class AcceptanceService {

	private static Logger log = Logger.getLogger(AcceptanceService.class);

	public Map<String, Object> setVariables(SharkTransaction transaction, String processId, String activityId,
			String userName, Map<String, Object> processContext, String actionDefinition) throws AcceptanceException {
		if (actionDefinition == null) {
			return processContext;
		}
		// Splits on CRLF or any single line-break character, so Windows, Unix and Unicode
		// separators all end a line.
		for (String line : actionDefinition.split("\r\n|[\n\r\u2028\u2029\u0085\f]")) {
			String[] split = line.split("=", 2);
			// The key is matched ignoring case and surrounding spaces; lines without "=" or with
			// an empty value are ignored.
			if (split.length == 2 && split[0].trim().equalsIgnoreCase("setter") && !split[1].trim().isEmpty()) {
				processContext.putAll(runSetter(transaction, processId, activityId, userName, processContext, split[1].trim()));
			}
		}
		return processContext;
	}

	private Map<String, Object> runSetter(SharkTransaction transaction, String processId, String activityId,
			String userName, Map<String, Object> processContext, String declaration) throws AcceptanceException {
		String className = declaration;
		CustomParameter[] params = new CustomParameter[0];
		int bracket = declaration.indexOf('(');
		// Parameters are parsed only when "(" is not the first character and the declaration ends
		// with ")". So "a.B(x=1,y)" gives class a.B with parameters x=1 and y=null.
		if (bracket > 0 && declaration.endsWith(")")) {
			className = declaration.substring(0, bracket).trim();
			String args = declaration.substring(bracket + 1, declaration.length() - 1).trim();
			if (!args.isEmpty()) {
				// Values cannot contain commas, since pairs are split on every comma.
				String[] pairs = args.split(",");
				params = new CustomParameter[pairs.length];
				for (int i = 0; i < pairs.length; i++) {
					String[] kv = pairs[i].split("=", 2);
					params[i] = new CustomParameter(kv[0].trim(), kv.length > 1 ? kv[1].trim() : null);
				}
			}
		}
		try {
			log.debug("Setter: " + className + " zadania " + activityId);
			VariablesSetter setter = (VariablesSetter) Class.forName(className).newInstance();
			Map<String, String> variables = new HashMap<String, String>();
			// Setters receive string copies of the variables, with null values kept as null,
			// alongside the original map wrapped in AcceptanceActivityForm.
			for (Map.Entry<String, Object> e : processContext.entrySet()) {
				variables.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			CustomActivityForm form = new CustomActivityForm(processId, activityId,
					SharkFunctions.getProcessDefId(transaction, processId),
					SharkFunctions.getActivityDefId(transaction, processId, activityId), userName, null, variables);
			Map<String, Object> result = setter.set(new AcceptanceActivityForm(form, processContext), params);
			// A null result adds nothing to the context.
			return result == null ? new HashMap<String, Object>() : result;
		} catch (Exception e) {
			throw new AcceptanceException("Błąd settera " + className, e);
		}
	}
}
