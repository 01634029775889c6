package com.valdador.pwfl.util;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.workflow.activity.ActivityState;

public class SharkUtils {

	/**
	 * Kolumna identyfikatora obiektu w tabelach silnika Shark.
	 */
	public static String getSharkIdColumn() {
		return NativeDatabase.getSharkObjectIdColumnName();
	}

	/**
	 * Nazwa stanu zadania w silniku Shark (np. open.running).
	 */
	public static String getSharkState(ActivityState state) {
		return state.getSharkState();
	}
}
