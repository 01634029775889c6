/*
 * Holds per-thread state for one data chooser call. activate stores a new context in a
 * ThreadLocal, current reads it and deactivate removes it, so a later call on the same thread does
 * not see a stale context. DataChooserEvaluator reads the query data and result from it and
 * records the parameter values it bound.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.workflow.component.ComponentQueryData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kontekst wywołania data choosera związany z bieżącym wątkiem (activate ... deactivate)
 */
public class DataChooserContext {

	private static final ThreadLocal<DataChooserContext> CURRENT = new ThreadLocal<DataChooserContext>();

	private final String processId;
	private final String activityId;
	private final ComponentQueryData queryData;
	private final DataChooserResult result;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private DataChooserContext(String processId, String activityId, ComponentQueryData queryData, DataChooserResult result) {
		this.processId = processId;
		this.activityId = activityId;
		this.queryData = queryData;
		this.result = result;
	}

	/**
	 * Any context already active on this thread is replaced and not restored, so a nested
	 * activation discards the outer one.
	 */
	public static DataChooserContext activate(String processId, String activityId, ComponentQueryData queryData,
			DataChooserResult result) {
		DataChooserContext ctx = new DataChooserContext(processId, activityId, queryData, result);
		CURRENT.set(ctx);
		return ctx;
	}

	/**
	 * Throws IllegalStateException when activate was not called on this thread or deactivate
	 * already ran.
	 */
	public static DataChooserContext current() {
		DataChooserContext ctx = CURRENT.get();
		if (ctx == null) {
			throw new IllegalStateException("Brak aktywnego kontekstu data choosera");
		}
		return ctx;
	}

	public static void deactivate() {
		CURRENT.remove();
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public ComponentQueryData getQueryData() {
		return queryData;
	}

	public DataChooserResult getResult() {
		return result;
	}

	/**
	 * @return parametry użyte w zapytaniu (nazwa - wartość), klucz pamięci podręcznej wyników
	 */
	public Map<String, String> getParameters() {
		// The live mutable map is returned; DataChooserEvaluator fills it with the count query's
		// bound values, with null recorded as "".
		return parameters;
	}
}
