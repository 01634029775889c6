/*
 * Rebuilds translated task names of one package in pm_activity_translation. Existing rows for the
 * package are deleted first, then one row is inserted per supported locale, process and activity.
 * The name comes from the locale's XPDL translations by the activity's key, or from the activity's
 * own name when the lookup yields nothing but the key.
 */
package com.talrarex.util.locale;

import com.talrarex.database.hibernate.query.NamedParametersQuery;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Przetłumaczone nazwy zadań pakietu (tabela pm_activity_translation, wiersz na zadanie i obsługiwany język).
 */
public class ActivityLocale {

	public static void createActivityLocale(String packageId) {
		// Deleting first keeps reruns from duplicating rows; if the package isn't loaded, its old
		// rows are still removed and none are added.
		deleteActivityLocale(packageId);
		Package pack = XpdlPackageManager.getInstance().getPackage(packageId);
		if (pack == null) {
			return;
		}
		for (Locale locale : AbstractI18N.getSupportedLocales()) {
			// One translator per locale, reused for every activity of the package.
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			for (WorkflowProcess process : pack.getWorkflowProcesses().toElements()) {
				for (Activity activity : process.getActivities().toElements()) {
					// Key built from package, process definition and activity ids, the same key
					// the lookup below uses.
					String key = XpdlKey.forPackage(packageId).forProcess(process.getId()).forActivity(activity.getId())
							.getKey();
					String name = xpdl.getStringSilent(key);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("packageId", packageId);
					params.put("processDefId", process.getId());
					params.put("activityDefId", activity.getId());
					// Only the language part of the locale is stored, e.g. "pl" for pl_PL.
					params.put("language", locale.getLanguage());
					// A lookup returning the key unchanged means no translation, so the XPDL
					// activity name is stored instead.
					params.put("name", name.equals(key) ? activity.getName() : name);
					new NamedParametersQuery("insert into pm_activity_translation "
							+ "(packageid, processdefid, activitydefid, language, name) "
							+ "values (:packageId, :processDefId, :activityDefId, :language, :name)", params, null)
							.executeUpdate();
				}
			}
		}
	}

	public static void deleteActivityLocale(String packageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageId", packageId);
		new NamedParametersQuery("delete from pm_activity_translation where packageid = :packageId", params, null)
				.executeUpdate();
	}
}
