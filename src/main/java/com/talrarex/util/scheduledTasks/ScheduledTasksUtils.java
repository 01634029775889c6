/*
 * Turns task parameters stored as strings in the database into a TaskMethodArgs: parameters are
 * ordered by position, each type name becomes a Class, and each value is converted to that class.
 * It also renders a throwable's stack trace as a string.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers only.
 */
public class ScheduledTasksUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Argumenty metody zadania z parametrów zapisanych w bazie (kolejność wg pozycji, typ to nazwa klasy).
	 */
	public static TaskMethodArgs getMethodArgs(List<ScheduledTasksParametersTable> parameters) {
		// Sorting works on a copy, so the caller's list keeps its order; null gives zero
		// arguments.
		List<ScheduledTasksParametersTable> sorted = new ArrayList<ScheduledTasksParametersTable>();
		if (parameters != null) {
			sorted.addAll(parameters);
		}
		Collections.sort(sorted, new Comparator<ScheduledTasksParametersTable>() {
			public int compare(ScheduledTasksParametersTable p1, ScheduledTasksParametersTable p2) {
				// A missing position counts as 0; the sort is stable, so equal positions keep
				// their stored order.
				return Integer.valueOf(p1.getPosition() == null ? 0 : p1.getPosition())
						.compareTo(p2.getPosition() == null ? 0 : p2.getPosition());
			}
		});
		Class<?>[] types = new Class<?>[sorted.size()];
		Object[] values = new Object[sorted.size()];
		for (int i = 0; i < sorted.size(); i++) {
			types[i] = getType(sorted.get(i).getType());
			values[i] = convert(sorted.get(i).getValue(), types[i]);
		}
		return new TaskMethodArgs(types, values);
	}

	/**
	 * Four primitive keywords map to primitive classes. Any other name must be a fully qualified
	 * class name such as java.lang.String, or an IllegalArgumentException is thrown.
	 */
	private static Class<?> getType(String name) {
		if ("int".equals(name)) {
			return int.class;
		}
		if ("long".equals(name)) {
			return long.class;
		}
		if ("boolean".equals(name)) {
			return boolean.class;
		}
		if ("double".equals(name)) {
			return double.class;
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Nieznany typ parametru zadania: " + name, e);
		}
	}

	private static Object convert(String value, Class<?> type) {
		// A null value stays null whatever the type; String and Object take the text unchanged.
		if (value == null || type == String.class || type == Object.class) {
			return value;
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			// Any text other than true, ignoring case, gives false.
			return Boolean.valueOf(value.trim());
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(value.trim());
		}
		if (type == java.util.Date.class) {
			try {
				// A new formatter per call, since SimpleDateFormat is not thread-safe; text not
				// matching DATE_FORMAT throws IllegalArgumentException.
				return new SimpleDateFormat(DATE_FORMAT).parse(value.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Niepoprawna data parametru zadania: " + value, e);
			}
		}
		throw new IllegalArgumentException("Nieobsługiwany typ parametru zadania: " + type.getName());
	}

	public static String getStackTrace(Throwable error) {
		StringWriter writer = new StringWriter();
		error.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
