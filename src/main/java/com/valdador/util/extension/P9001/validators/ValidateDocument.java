/*
 * Requires that the process holds at least one document of a named document class. The search
 * covers either the current activity only or the whole process, chosen by the first parameter, and
 * failure becomes a global error naming the class. The static check validatorCheckAddingDocument
 * is also used by ValidateDocumentByCriteria.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wype\u0142nienia odbiorcy zadania, zadanie zawiera nast\u0119" +
		"puj\u0105ce prametry 1. Ustawi\u0107 na FALSE  gdy dokument m\u00f3" +
		"g\u0142 by\u0107 dodany w innym zadaniu i TRUE gdy mia\u0142 by\u0107 dodany w tym zadaniu  2. Nazwa klasy dokument\u00f3w", parameters = { "inThisActiv",
		"docClass" })

public class ValidateDocument implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidacj\u0119 dla procesu um\u00f3w");
		String sInThisActiv = customParameters[0].getId();
		String sDocClass = customParameters[1].getId();
		String sActivtyId = new String();
		// Example: "FALSE" or "false" gives an empty activity id, so documents from the whole
		// process are searched. Any other value restricts the search to the current activity.
		sActivtyId = sInThisActiv.equalsIgnoreCase("false") ? "" : customActivityForm.getActivityId();
		if (!validatorCheckAddingDocument(customActivityForm.getProcessId(), sActivtyId, sDocClass)) {
			validationErrors.addGlobalError("Nale\u017cy doda\u0107 dokument do klasy dokument\u00f3w: " + sDocClass);
		}
	}

	// Looks up the class id by name, fetches documents for the activity when one is given and for
	// the whole process otherwise, and returns true as soon as one document carries that class id.
	// It returns false when no document matches or the finder returns null.
	public static boolean validatorCheckAddingDocument(String sProcessId, String sActivityId, String sDocClass) {
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		List<WfDocument> documentList = new ArrayList<>();

		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		// The class name must resolve to an existing document class, since its id is read
		// directly.
		Long classId = documentClassService.getDocumentClass(sDocClass).getId();

		if (sActivityId != null && !sActivityId.isEmpty()) {
			documentList = documentFinder.getDocumentsFromActivity(sProcessId, sActivityId);
		} else {
			documentList = documentFinder.getDocumentsFromProcess(sProcessId);
		}

		if (documentList != null) {
			for (WfDocument inLoop : documentList) {
				// Compares Long ids with equals, so class ids are matched by value.
				if (inLoop.getDocumentClassId().equals(classId)) {
					return true;
				}
			}
		}

		return false;
	}
}
