/*
 * Adds extra columns to advanced process search results, driven by the extra fields of the search
 * form. Only the document preview field is acted on. For each active preview field, every result
 * gets a new variable that holds the process's documents, fetched through the file finder by
 * process id.
 */
package com.talrarex.util;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Dodatkowe kolumny wyników wyszukiwania procesów (pola "extra" formularza wyszukiwania).
 */
public class ProcessSearchExtras {

    private static Logger log = Logger.getLogger(ProcessSearchExtras.class);

    /** Podgląd dokumentów procesu: kolumna z listą plików procesu (parametr zmiennej). */
    public static final String DOCUMENTS_PREVIEW = "process-search-documents-preview";

    /** Uzupełnia wyniki o kolumny aktywnych pól dodatkowych. */
    public void resolve(AdvanceVariableForm[] extras, List<AdvanceSearchResult> results) {
        // A null array or list makes the call do nothing. The results are changed in place and
        // nothing is returned.
        if (extras == null || results == null) {
            return;
        }
        for (AdvanceVariableForm extra : extras) {
            // An extra is used only when its name equals DOCUMENTS_PREVIEW and its active flag
            // equals "on", ignoring case. If two extras match, each adds its own column to every
            // result.
            if (extra == null || !DOCUMENTS_PREVIEW.equals(extra.getName()) || !"on".equalsIgnoreCase(extra.getActive())) {
                continue;
            }
            for (AdvanceSearchResult result : results) {
                // The try wraps each result separately, so a failed lookup is logged and leaves
                // only that result without the column. The remaining results are still processed.
                try {
                    List<WfFile> files = FinderFactory.getFileFinder().getDocumentsFromProcess(result.getProcessId());
                    // The variable's value is the file count as text, so three files give "3". The
                    // file list itself is stored as the parameter, and the view name and position
                    // are copied from the extra.
                    AdvanceSearchResult.AdvanceVariable variable = result.new AdvanceVariable(DOCUMENTS_PREVIEW, String.valueOf(files.size()));
                    variable.setParameter(files);
                    variable.setViewname(extra.getViewname());
                    variable.setPosition(String.valueOf(extra.getPosition()));
                    result.getAlVariables().add(variable);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }
}
