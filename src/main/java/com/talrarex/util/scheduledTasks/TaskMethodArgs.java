package com.talrarex.util.scheduledTasks;

/**
 * Typy i wartości argumentów metody wywoływanej przez zadanie.
 */
public class TaskMethodArgs {

	private final Class<?>[] types;
	private final Object[] values;

	public TaskMethodArgs(Class<?>[] types, Object[] values) {
		this.types = types;
		this.values = values;
	}

	public Class<?>[] getTypes() {
		return types;
	}

	public Object[] getValues() {
		return values;
	}
}
