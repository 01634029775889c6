package com.valdador.pwfl.language;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Nazwy stanów i procesów w języku bieżącego wątku.
 */
public class LanguageUtils {

	public static final String PROCESS_NAME_MASK = "process_name_mask";

	public static String changeStateName(String state, boolean isProcess) {
		return Tools.ChangeStateName(state, isProcess, new I18N(LocaleContextHolder.getLocale()));
	}

	/**
	 * @param state identyfikator stanu (kolumna oid tabeli processstates albo activitystates)
	 */
	public static String changeStateName(int state, boolean isProcess) {
		Object name = new SimpleQuery("select name from " + (isProcess ? "processstates" : "activitystates")
				+ " where " + NativeDatabase.getSharkObjectIdColumnName() + " = " + state).uniqueResult();
		return name == null ? String.valueOf(state) : changeStateName(name.toString(), isProcess);
	}

	public static String getProcessName(String processName, String processDefId) {
		return getProcessName(new I18Nxpdl(LocaleContextHolder.getLocale()), processName, processDefId);
	}

	/**
	 * Nazwa procesu: w nazwie z maską "process_name_mask" maska zastąpiona tłumaczeniem, w pozostałych
	 * przypadkach tłumaczenie nazwy definicji procesu (albo podana nazwa, gdy tłumaczenia brak).
	 */
	public static String getProcessName(I18Nxpdl xpdl, String processName, String processDefId) {
		String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
		if (packageId == null) {
			return processName;
		}
		XpdlKey key = XpdlKey.forPackage(packageId).forProcess(processDefId);
		if (processName != null && processName.contains(PROCESS_NAME_MASK)) {
			return processName.replace(PROCESS_NAME_MASK, xpdl.getStringSilent(key.forProcessNameMask().getKey()));
		}
		String text = xpdl.getStringSilent(key.getKey());
		return text.equals(key.getKey()) && processName != null ? processName : text;
	}
}
