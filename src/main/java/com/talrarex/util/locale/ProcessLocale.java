/*
 * Stores translated names and descriptions of a process instance in pm_process_translation, one
 * row per supported language, after deleting any earlier rows for that instance. The subflow
 * variant first does this for the given process, then reads through the Shark transaction's own
 * connection the processes whose requester is this process. It repeats the same for each child,
 * recursively, so the whole tree of subprocesses gets translations. Failures in the subprocess
 * part are logged and not rethrown.
 */
package com.talrarex.util.locale;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.NamedParametersQuery;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;

/**
 * Przetłumaczone nazwy i opisy instancji procesów (tabela pm_process_translation, wiersz na każdy obsługiwany
 * język), używane przez wyszukiwanie procesów.
 */
public class ProcessLocale {

	private static Logger log = Logger.getLogger(ProcessLocale.class);

	public static void createProcessLocale(String processId, String processName, String processDefId) {
		// Deleting first makes the call repeatable for the same instance.
		deleteProcessLocale(processId);
		// When no package is found for the definition, the description stays empty.
		String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
		for (Locale locale : AbstractI18N.getSupportedLocales()) {
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			// The name is resolved per locale from the instance name and definition id.
			String name = LanguageUtils.getProcessName(xpdl, processName, processDefId);
			String description = "";
			if (packageId != null) {
				String key = XpdlKey.forPackage(packageId).forProcess(processDefId).getKeyDesc();
				description = xpdl.getStringSilent(key);
				// A lookup returning the key means no translated description; an empty string is
				// stored instead of the key.
				if (description.equals(key)) {
					description = "";
				}
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", processId);
			params.put("language", locale.getLanguage());
			params.put("name", name);
			params.put("description", description);
			new NamedParametersQuery("insert into pm_process_translation (processid, language, name, description) "
					+ "values (:processId, :language, :name, :description)", params, null).executeUpdate();
		}
	}

	/**
	 * Tłumaczenia procesu i jego podprocesów utworzonych w tej samej transakcji Shark.
	 */
	public static void createProcessLocaleWithSubFlow(SharkTransaction transaction, String processId,
			String processName, String processDefId) {
		// The process's own rows are written outside the try, so exceptions there reach the
		// caller.
		createProcessLocale(processId, processName, processDefId);
		try {
			// The transaction's connection is used so rows written earlier in the same transaction
			// are visible to the query.
			PreparedStatement ps = SharkTransactionInternalUtils.getConnection(transaction).prepareStatement(
					"select p.id, p.name, pd.processdefinitionid from processes p join processdefinitions pd on "
							+ "(p.processdefinition = pd." + NativeDatabase.getSharkObjectIdColumnName()
							+ ") where p.activityrequesterprocessid = ?");
			// Children are collected and the statement closed before recursing, so nested calls
			// don't run while this statement is open.
			Map<String, String[]> subFlows = new HashMap<String, String[]>();
			try {
				ps.setString(1, processId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					// Maps child process id to its name and definition id.
					subFlows.put(rs.getString(1), new String[] { rs.getString(2), rs.getString(3) });
				}
			} finally {
				ps.close();
			}
			for (Map.Entry<String, String[]> subFlow : subFlows.entrySet()) {
				// Recursion depth equals the nesting depth of subprocesses.
				createProcessLocaleWithSubFlow(transaction, subFlow.getKey(), subFlow.getValue()[0], subFlow.getValue()[1]);
			}
		} catch (Exception e) {
			// Any failure in the subprocess part is logged with the process id and not rethrown;
			// rows written before it are not removed here.
			log.error("Nie udało się zapisać tłumaczeń podprocesów procesu " + processId, e);
		}
	}

	public static void deleteProcessLocale(String processId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		new NamedParametersQuery("delete from pm_process_translation where processid = :processId", params, null)
				.executeUpdate();
	}
}
