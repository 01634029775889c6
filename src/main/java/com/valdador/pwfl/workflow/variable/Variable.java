package com.valdador.pwfl.workflow.variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Niezmienna zmienna procesu: identyfikator i wartość; wartość tablicowa (zmienna tabeli / VARIABLE_SET) ma wiele wierszy
 */
public final class Variable {

	private final String id;
	private final Object value;

	public Variable(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}

	public boolean isMultiValue() {
		return value instanceof Object[] || value instanceof List;
	}

	/**
	 * @return wartości wierszy zmiennej tablicowej albo jednoelementowa lista wartości
	 */
	public List<?> getValues() {
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof List) {
			return Collections.unmodifiableList((List<?>) value);
		}
		return Collections.singletonList(value);
	}

	/**
	 * @return wartość w wierszu row zmiennej tablicowej (null poza zakresem); dla zwykłej zmiennej jej wartość
	 */
	public Object getValue(int row) {
		if (!isMultiValue()) {
			return value;
		}
		List<?> values = getValues();
		return row >= 0 && row < values.size() ? values.get(row) : null;
	}

	@Override
	public String toString() {
		return id + "=" + value;
	}
}
