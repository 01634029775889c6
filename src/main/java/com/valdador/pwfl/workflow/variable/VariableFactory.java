package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tworzy zmienne procesu z kontekstu (np. wartości formularza)
 */
@Component
public class VariableFactory {

	@Autowired
	private ActivityService activityService;

	/**
	 * @param context wartości zmiennych (np. z formularza)
	 * @param readFromEngine true: najpierw kontekst zadania z silnika, nadpisany wartościami context
	 */
	public Map<String, Variable> createImmutableVariables(String processId, String activityId, Map<String, Object> context,
			boolean readFromEngine) {
		Map<String, Object> values = new HashMap<String, Object>();
		if (readFromEngine) {
			values.putAll(activityService.getActivityContext(processId, activityId));
		}
		if (context != null) {
			values.putAll(context);
		}
		Map<String, Variable> variables = new HashMap<String, Variable>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			variables.put(e.getKey(), new Variable(e.getKey(), e.getValue()));
		}
		return Collections.unmodifiableMap(variables);
	}
}
