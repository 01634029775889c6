/*
 * Saves and accepts workflow activities from submitted form parameters, and checks data-chooser
 * fields against cached results. Parameters are flattened to their first value. For save and
 * accept they are merged into the process context, each converted against the existing variable,
 * and then a WfActivityManager built with the administrator credentials from the engine properties
 * performs the step. Acceptance first runs the validators declared for the chosen action in the
 * activity's ACTION_ACCEPT_BUTTON attribute. Errors stop acceptance, and confirmations stop it
 * unless the caller skips them. Failures in save and accept are logged and reported through the
 * result instead of being thrown.
 */
package com.valdador.pwfl.form.service;

import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.util.ParseUtils;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.ExtAttrUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Zapis i akceptacja zadania z formularza.
 * <p>
 * Walidatory akcji konfiguruje się w atrybucie rozszerzonym zadania ACTION_ACCEPT_BUTTON (pierwsza linia
 * actionName=&lt;akcja&gt;) liniami <code>validator=pelna.nazwa.Klasy</code> lub
 * <code>validator=pelna.nazwa.Klasy(id1,id2=wartosc2)</code>: parametr to id (zmienna lub stała) i wartość - podana
 * albo, gdy jej brak, wartość pola formularza o tym id. Formularz walidatora to bieżący kontekst zadania z polami
 * wysłanymi przez formularz (pole niewysłane ma wartość z kontekstu). Settery (linie setter=...) uruchamia akceptacja zadania
 * (AcceptanceService).
 */
@Service
public class FormService {

	private static Logger log = Logger.getLogger(FormService.class);

	public static final String ACTION_BUTTON_EXT_ATTR = "ACTION_ACCEPT_BUTTON";
	public static final String VALIDATOR_KEY = "validator";
	private static final String DEFAULT_FORWARD_URL = "ShowWorkListAction.do";
	private static final String UNSET = "null";

	@Autowired
	private ProcessService processService;
	@Autowired
	private FormTranslator formTranslator;

	/**
	 * Returns false on any Throwable, including Errors, after logging it, and the caller gets no
	 * cause. Only fields that already exist as process variables reach the saved context.
	 */
	public boolean save(String processId, String activityId, String userId, Map<String, String[]> parameters, Locale locale) {
		try {
			Map<String, Object> context = buildContext(processId, toVariables(parameters));
			// No action name is passed; createManager turns null into an empty string.
			WfActivityManager manager = createManager(context, processId, activityId, userId, null);
			manager.saveActivity();
			return true;
		} catch (Throwable t) {
			log.error("Błąd zapisu zadania " + activityId + " procesu " + processId, t);
			return false;
		}
	}

	public ActivityAcceptance accept(String processId, String activityId, String actionName, String userId, String password,
			Map<String, String[]> parameters, boolean skipConfirmations, Locale locale, String redirect) {
		ActivityAcceptance result = new ActivityAcceptance();
		try {
			// These submitted-only values feed the context written at the end. formVariables, used
			// by the validators, also carries the current activity context.
			Map<String, String> variables = toVariables(parameters);
			String processDefId = SharkFunctions.getProcessDefId(processId);
			String activityDefId = SharkFunctions.getActivityDefId(processId, activityId);
			Map<String, String> formVariables = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : SharkFunctions.getActivityContext(processId, activityId).entrySet()) {
				// Context values are turned into strings for the validators; null values stay
				// null.
				formVariables.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			// Submitted values override context values with the same name.
			formVariables.putAll(variables);
			CustomActivityForm form = new CustomActivityForm(processId, activityId, processDefId, activityDefId, userId, actionName,
					formVariables);
			List<String> validators = readValidators(processId, activityDefId, actionName);

			ValidationErrors errors = new ValidationErrors();
			for (String declaration : validators) {
				// The text before the first bracket is the class name, so "a.B(x,y=1)" gives
				// "a.B". A declaration with no bracket, or one that starts with a bracket, is used
				// whole.
				int bracket = declaration.indexOf('(');
				String className = bracket > 0 ? declaration.substring(0, bracket).trim() : declaration;
				// Each validator is loaded through the thread's context class loader and newly
				// instantiated on every call. A class that is not a CustomValdadorFormValidator
				// fails the cast, and the catch below reports it.
				CustomValdadorFormValidator validator = (CustomValdadorFormValidator) instantiate(className);
				// Every validator runs and adds to the same errors object, so one failing
				// validator does not stop the rest.
				validator.validate(form, errors, buildParameters(validator, declaration, formVariables));
			}
			// Errors take precedence: with any error the activity is not accepted, and no
			// confirmations are returned.
			if (errors.hasErrors()) {
				fillErrors(result, errors);
				return result;
			}
			// Confirmations alone return success without accepting. Acceptance happens only on a
			// call with skipConfirmations set.
			if (!skipConfirmations && errors.hasConfirmations()) {
				result.setSuccess(true);
				result.setConfirmations(errors.getConfirmations());
				return result;
			}

			// The context is rebuilt from the submitted fields only, typed against the process
			// variables, so context values given to the validators are not written back.
			Map<String, Object> context = buildContext(processId, variables);
			createManager(context, processId, activityId, userId, actionName).acceptActivity();
			result.setSuccess(true);
			result.setAuditSuccess(true);
			// Forwards to the given redirect when it is non-blank, otherwise to the work list
			// action.
			result.setForwardUrl(StringUtils.isNotBlank(redirect) ? redirect : DEFAULT_FORWARD_URL);
		} catch (Throwable t) {
			// Any Throwable, such as a failed class load or a validator exception, gives an
			// unsuccessful result. Its message is the translated text plus the Throwable's
			// message, which may be the text null.
			log.error("Błąd akceptacji zadania " + activityId + " procesu " + processId, t);
			result.setSuccess(false);
			result.getMessages().add(
					formTranslator.translateMessage(locale, "Wystapil_blad_podczas_akceptacji_zadania") + ": " + t.getMessage());
		}
		return result;
	}

	/**
	 * Sprawdza, czy wartości pól wypełnianych z data chooserów zadania znajdują się w ostatnio zwróconych wynikach.
	 */
	public ComboBoxesValidation validateComboBoxes(String processId, String activityId, String userId,
			Map<String, String[]> parameters, boolean checkForm, Locale locale) {
		// Every field the cache reports gets the same translated message, whatever text the cache
		// returned for it. Success means that no field failed.
		ComboBoxesValidation result = new ComboBoxesValidation();
		Map<String, String> variables = toVariables(parameters);
		Map<String, String> errors = DataChooserCache.get().validate(activityId, variables);
		for (String fieldId : errors.keySet()) {
			result.getErrors().put(fieldId, formTranslator.translateMessage(locale, "Niepoprawna_wartosc_pola"));
		}
		result.setSuccess(errors.isEmpty());
		return result;
	}

	/**
	 * Takes a ComboBoxesValidation so it can fill the ActivityAcceptance that accept passes in.
	 * Field errors, global messages and variable-set cell errors are copied separately.
	 */
	private void fillErrors(ComboBoxesValidation result, ValidationErrors errors) {
		result.setSuccess(false);
		result.setErrors(errors.getFormFieldErrors());
		result.setMessages(errors.getGlobalErrors());
		result.setErrorCells(errors.getVariableSetFieldErrors());
	}

	private WfActivityManager createManager(Map<String, Object> context, String processId, String activityId, String userId,
			String actionName) throws Exception {
		// Administrator name and password come from the engine properties, defaulting to admin and
		// an empty string, with double quotes stripped, so "admin" becomes admin. A null action
		// name is passed as an empty string.
		String adminUser = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin")
				.replaceAll("[\"]", "");
		String adminPassword = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD", "")
				.replaceAll("[\"]", "");
		return new WfActivityManager(context, activityId, processId, adminUser, adminPassword, userId,
				StringUtils.defaultString(actionName));
	}

	/** Kontekst procesu z wartościami pól formularza przekształconymi do typów zmiennych procesu. */
	private Map<String, Object> buildContext(String processId, Map<String, String> variables) {
		// Only fields already present in the process context are kept. Each value is converted by
		// ParseUtils with the variable's current value as the reference, and all conversions are
		// applied to the fetched context map after the loop. Fields unknown to the process are
		// dropped.
		Map<String, Object> context = processService.getProcessContext(processId);
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, String> var : variables.entrySet()) {
			if (context.containsKey(var.getKey())) {
				result.put(var.getKey(), ParseUtils.SetObjectValue(context.get(var.getKey()), var.getValue()));
			}
		}
		context.putAll(result);
		return context;
	}

	/**
	 * An attribute value contributes only when the text after the first equals sign on its first
	 * line matches the action, ignoring case and surrounding spaces. Its later validator= lines
	 * with non-empty values are collected, and other keys are ignored. For example,
	 * "actionName=Approve" followed by "validator=a.B(x)" gives ["a.B(x)"] for action approve. A
	 * missing process or activity gives an empty list, so acceptance runs unvalidated.
	 */
	private List<String> readValidators(String processId, String activityDefId, String actionName) {
		List<String> validators = new ArrayList<String>();
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessById(processId);
		Activity activity = wp != null ? wp.getActivity(activityDefId) : null;
		if (activity == null) {
			return validators;
		}
		for (String value : ExtAttrUtils.getExtAttrValues(activity.getExtendedAttributes(), ACTION_BUTTON_EXT_ATTR)) {
			// Splits on any line-break form, with CRLF tried first so that it counts as a single
			// break.
			String[] lines = value.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
			String[] first = lines[0].split("=", 2);
			// A null action name matches only an empty value after the equals sign.
			if (first.length < 2 || !first[1].trim().equalsIgnoreCase(StringUtils.defaultString(actionName))) {
				continue;
			}
			for (int i = 1; i < lines.length; i++) {
				String[] line = lines[i].split("=", 2);
				if (line.length == 2 && VALIDATOR_KEY.equalsIgnoreCase(line[0].trim()) && !line[1].trim().isEmpty()) {
					validators.add(line[1].trim());
				}
			}
		}
		return validators;
	}

	/**
	 * Tablica ma co najmniej tyle miejsc, ile parametrów deklaruje adnotacja klasy; nieustawione mają id i wartość
	 * "null" (tak je rozpoznają walidatory, np. CustValidatorTools, ValidateTable).
	 */
	private CustomParameter[] buildParameters(Object validator, String declaration, Map<String, String> variables) {
		// Arguments are split on commas, keeping empty ones. An argument without an equals sign
		// takes the form or context value of that id, which may be null. Example: "a.B(x, y=5)"
		// with x=7 gives (x,7) and (y,5).
		List<CustomParameter> params = new ArrayList<CustomParameter>();
		int bracket = declaration.indexOf('(');
		// A declaration that does not end with a closing bracket gets no parsed arguments, only
		// padding.
		if (bracket > 0 && declaration.endsWith(")")) {
			String args = declaration.substring(bracket + 1, declaration.length() - 1).trim();
			if (!args.isEmpty()) {
				for (String arg : args.split(",", -1)) {
					String[] kv = arg.split("=", 2);
					String id = kv[0].trim();
					params.add(new CustomParameter(id, kv.length > 1 ? kv[1].trim() : variables.get(id)));
				}
			}
		}
		CustomValidator annotation = validator.getClass().getAnnotation(CustomValidator.class);
		int declared = annotation != null ? annotation.parameters().length : 0;
		// Padding only adds entries, so parsed arguments beyond the annotation's count are kept.
		while (params.size() < declared) {
			params.add(new CustomParameter(UNSET, UNSET));
		}
		return params.toArray(new CustomParameter[params.size()]);
	}

	private Object instantiate(String className) throws Exception {
		// newInstance needs an accessible no-argument constructor; whatever it throws propagates
		// to accept's catch.
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).newInstance();
	}

	private Map<String, String> toVariables(Map<String, String[]> parameters) {
		// Multi-valued parameters keep only their first value; a null or empty array maps to null.
		Map<String, String> variables = new HashMap<String, String>();
		for (Map.Entry<String, String[]> p : parameters.entrySet()) {
			String[] values = p.getValue();
			variables.put(p.getKey(), values != null && values.length > 0 ? values[0] : null);
		}
		return variables;
	}
}
