package com.valdador.pwfl.archive;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 * Typ indeksu klasy dokumentów; name to nazwa typu zapisywana w definicji indeksu.
 */
public enum IndexType {

	STRING("string"), LIST("list"), LONG("integer"), DOUBLE("float"), DATE("date");

	private final String name;

	private IndexType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static IndexType getType(String name) {
		for (IndexType type : values()) {
			if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		if ("dateTime".equalsIgnoreCase(name)) {
			return DATE;
		}
		return STRING;
	}

	/**
	 * Zamienia tekstową wartość indeksu na wartość typu (LocalDate dla dat).
	 */
	public Object parse(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		value = value.trim();
		switch (this) {
		case LONG:
			return Long.valueOf(value);
		case DOUBLE:
			return Double.valueOf(value.replace(",", "."));
		case DATE:
			return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value);
		default:
			return value;
		}
	}
}
