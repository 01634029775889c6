/*
 * Form validator that adds a global error unless the process has at least one archived document of
 * a given class, optionally limited to the current activity. validate turns its parameters into a
 * process id, an activity id (empty when not limited) and a class name. The static
 * validatorCheckAddingDocument does the lookup. It resolves the class name to an id, fetches the
 * documents of the whole process or of one activity, and returns true at the first document of
 * that class.
 */
package com.valdador.util.extension.validators;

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

@CustomValidator(description = "Walidacja wypełnienia odbiorcy zadania, zadanie zawiera następujące prametry " +
"1. Ustawić na FALSE  gdy dokument mógł być dodany w innym zadaniu i TRUE gdy miał być dodany w tym zadaniu  " +
"2. Nazwa klasy dokumentów",
parameters = {
        "inThisActiv", 
        "docClass"
})

public class ValidateDocument implements CustomValdadorFormValidator {
  
    private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Uruchamiam walidację dla procesu umów");
        
        // Both settings are read from the parameters' ids, not from their values.
        String sDocClass = customParameters[1].getId();
        // "true" in any case selects the form's activity. Any other value yields an empty string,
        // which later means the whole process.
        String sActivityId = "true".equalsIgnoreCase(customParameters[0].getId()) ? customActivityForm.getActivityId() : "";

        
        if (!validatorCheckAddingDocument(customActivityForm.getProcessId(),sActivityId,sDocClass)){
            validationErrors.addGlobalError("Brak załączonego dokumentu!");
        }
        
    }

    public static boolean validatorCheckAddingDocument(String sProcessId, String sActivityId, String sDocClass){
        
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        List<WfDocument> documentList = new ArrayList<WfDocument>();
        
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        // The class must exist under this name, because its result is dereferenced directly for
        // the id.
        Long classId = documentClassService.getDocumentClass(sDocClass).getId();
        
        // A null or empty activity id both select the whole-process search.
        if(sActivityId == null || sActivityId.isEmpty()){
            documentList = documentFinder.getDocumentsFromProcess(sProcessId);
        } else{
            documentList = documentFinder.getDocumentsFromActivity(sProcessId, sActivityId);
        }
        

        // A null list is treated like an empty one and yields false.
        if(documentList != null){
            for(WfDocument inLoop : documentList){
                // Long ids are compared with equals, so by value rather than by reference.
                if(inLoop.getDocumentClassId().equals(classId)){
                    return true;
                }
            }
        }
        return false;
    }

}
