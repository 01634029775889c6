/*
 * Compares two versions of one XPDL package loaded through XpdlPackageManager and lists, as
 * localized text, what the new version lacks or changes relative to the old one. Only the old
 * version is walked, so processes, activities or variables added in the new version are never
 * reported. The HTML form builds on the plain list and escapes each entry.
 */
package com.valdador.pwfl.workflow.xpdl;

import com.talrarex.i18n.I18N;
import com.talrarex.util.XpdlPackageManager;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Różnice między wersjami pakietu XPDL, które uniemożliwiają przeniesienie działających procesów
 * do nowej wersji: brak procesu, zadania lub zmiennej albo zmieniony typ zmiennej.
 */
public class XpdlDifferences {

	/**
	 * Source of the localized labels that begin each difference entry.
	 */
	private final I18N oMessage;

	public XpdlDifferences(I18N oMessage) {
		this.oMessage = oMessage;
	}

	public List<String> getAllXpdlDifferences(String packageId, String oldVersion, String newVersion) {
		List<String> diffs = new ArrayList<String>();
		XpdlPackageManager pm = XpdlPackageManager.getInstance();
		Package oldPackage = pm.getPackage(packageId, oldVersion);
		Package newPackage = pm.getPackage(packageId, newVersion);
		if (oldPackage == null || newPackage == null) {
			// A missing package stops the comparison at once with a single entry. When both
			// versions are missing, only the old version is named.
			diffs.add(text("Brak_pakietu") + ": " + packageId + " (" + (oldPackage == null ? oldVersion : newVersion) + ")");
			return diffs;
		}
		for (Object o : oldPackage.getWorkflowProcesses().toElements()) {
			WorkflowProcess oldWp = (WorkflowProcess) o;
			// Processes are matched by id. A process absent from the new version gets one entry
			// and skips its activity and variable checks.
			WorkflowProcess newWp = newPackage.getWorkflowProcess(oldWp.getId());
			if (newWp == null) {
				diffs.add(text("Brak_procesu") + ": " + oldWp.getId());
				continue;
			}
			Activities acts = oldWp.getActivities();
			for (int i = 0; i < acts.size(); i++) {
				org.enhydra.shark.xpdl.elements.Activity act = (org.enhydra.shark.xpdl.elements.Activity) acts.get(i);
				// Activities are matched by id within the same process, so an id that moved to
				// another process still counts as missing.
				if (newWp.getActivity(act.getId()) == null) {
					diffs.add(text("Brak_zadania") + ": " + oldWp.getId() + " / " + act.getId());
				}
			}
			DataFields dfs = oldWp.getDataFields();
			for (int i = 0; i < dfs.size(); i++) {
				DataField df = (DataField) dfs.get(i);
				DataField newDf = newWp.getDataField(df.getId());
				if (newDf == null) {
					diffs.add(text("Brak_zmiennej") + ": " + oldWp.getId() + " / " + df.getId());
				} else if (!String.valueOf(df.getDataType().getJavaType()).equals(String.valueOf(newDf.getDataType().getJavaType()))) {
					diffs.add(text("Zmieniony_typ_zmiennej") + ": " + oldWp.getId() + " / " + df.getId());
				}
			}
		}
		return diffs;
	}

	/**
	 * @return lista różnic w HTML, pusty napis gdy wersje są zgodne
	 */
	public String getAllXpdlDifferencesHtml(String packageId, String oldVersion, String newVersion) {
		List<String> diffs = getAllXpdlDifferences(packageId, oldVersion, newVersion);
		if (diffs.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (String diff : diffs) {
			// Escaping &, < and > stops ids and labels from being read as markup. The &
			// replacement comes first so that the entities added after it are not escaped twice.
			sb.append("<li>").append(diff.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	private String text(String key) {
		return oMessage.getStringSilent(key);
	}
}
