/*
 * Looks up translated process names and descriptions in the XPDL translation bundle for the
 * current thread's locale, and falls back to other values when the lookup returns the key
 * unchanged.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;

import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Przetłumaczone nazwy i opisy definicji procesów (w języku bieżącego wątku).
 */
public class PackageTranslationHelper {

	public static String getProcessName(String packageId, String processDefId) {
		String key = XpdlKey.forPackage(packageId).forProcess(processDefId).getKey();
		String text = new I18Nxpdl(LocaleContextHolder.getLocale()).getStringSilent(key);
		// A result equal to the key means there is no translation, so the name then comes from the
		// loaded package definition.
		return text.equals(key) ? getXpdlName(packageId, processDefId) : text;
	}

	public static String getProcessDescription(String packageId, String processDefId) {
		String key = XpdlKey.forPackage(packageId).forProcess(processDefId).getKeyDesc();
		String text = new I18Nxpdl(LocaleContextHolder.getLocale()).getStringSilent(key);
		// A missing description gives an empty string rather than the key.
		return text.equals(key) ? "" : text;
	}

	private static String getXpdlName(String packageId, String processDefId) {
		Package pack = XpdlPackageManager.getInstance().getPackage(packageId);
		WorkflowProcess process = pack == null ? null : pack.getWorkflowProcess(processDefId);
		// Falls back to the definition id when the package or the process is not found.
		return process == null ? processDefId : process.getName();
	}
}
