package com.valdador.pwfl.form.util.object;

import java.util.HashMap;
import java.util.Map;

/**
 * Formularz akceptowanego zadania przekazywany do setterów: oprócz pól formularza zawiera kontekst procesu
 * (wartości typowane), który setter może czytać.
 */
public class AcceptanceActivityForm extends CustomActivityForm {

	private Map<String, Object> processContext = new HashMap<String, Object>();

	public AcceptanceActivityForm() {
	}

	public AcceptanceActivityForm(CustomActivityForm form, Map<String, Object> processContext) {
		super(form.getProcessId(), form.getActivityId(), form.getProcessDefId(), form.getActivityDefId(), form.getUserId(), form
				.getActionName(), form.getVariables());
		this.processContext = processContext;
	}

	public Map<String, Object> getProcessContext() {
		return processContext;
	}

	public void setProcessContext(Map<String, Object> processContext) {
		this.processContext = processContext;
	}
}
