/*
 * Builds a PDF from a template through PrepeareDoc, which saves it in the archive under a document
 * class and process, and can then attach the stored document to a process activity.
 * generatePDFFromTemplateAndAdd first calls generatePDFFromTemplate, then resolves the class name
 * to an id and finds the document by the returned id and that class id before attaching it.
 * rewriteIndexByNames works on its own: it copies values from a pattern list of indexes onto a
 * target list, matching them by name.
 */
package com.valdador.util.extension.tools;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentTools {

    public static WfDocument generatePDFFromTemplateAndAdd( String sPath, String sDocClass, String sProcessId, String sActivityId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders){
       
        // The id returned by the archive step is used below as a file id together with the class
        // id, so the lookup only finds the document if it was saved under the same sDocClass.
        Long fileId = generatePDFFromTemplate( sPath,  sDocClass,  sProcessId,  lWhichTables,  lWhichHeaders);
        DocumentService documentService = ServiceFactory.getDocumentService();
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        DocumentClass documentClass = documentClassService.getDocumentClass(sDocClass);
        Long classId = documentClass.getId();
        WfDocument wfDocument = documentFinder.findByFileId(fileId, classId);
        // The fixed literal "admin" is passed along with the caller's process and activity ids,
        // and the same WfDocument object that was looked up is returned.
        documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
        
        return wfDocument;
    }
    
    public static Long generatePDFFromTemplate(String sPath, String sDocClass, String sProcessId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders){
        
        // The table and header selection lists are passed through unchanged under fixed keys, with
        // "@" given as the variables marker.
        Map<String, Object> mOptionalParameters = new HashMap<String,Object>();
        mOptionalParameters.put("whichTables", lWhichTables); 
        mOptionalParameters.put("whichHeaders", lWhichHeaders);                
        mOptionalParameters.put("variablesMarker", "@");
        Long docId = PrepeareDoc.createPdfAndSaveInArchive(sPath, sDocClass, sProcessId, mOptionalParameters);
        
        return docId;
    }
    
    /**
     * Zmienia wszystkie indexy na które wskazuje lista wszystkich indeksów (indextesToChange) na te ze wzorca (patternIndexes)
     * @param patternIndexes wzorzec indeksów 
     * @param indextesToChange indeksy do zmiany
     * @return zmieniona lista indeksów
     */
    public static List<IndexInfo> rewriteIndexByNames( List<IndexInfo> patternIndexes, List<IndexInfo> indextesToChange){
        
        Object indexValue = null;
        String sIndexToChangeName = "";
        // For each target, the first pattern with an exactly equal (case-sensitive) name wins. For
        // example, pattern [A=1, A=2] sets target A to 1. A target with no match or a null pattern
        // value keeps its value. Targets are changed in place, and the same list is returned.
        for (IndexInfo indexToChang : indextesToChange) {
            
            // The value is reset for every target so that a value found for an earlier index is
            // not written into a later, unmatched one.
            indexValue = null;
            sIndexToChangeName = indexToChang.getName();
            for (IndexInfo patternIndex : patternIndexes) {
                if (patternIndex.getName().equals(sIndexToChangeName)){
                    indexValue = patternIndex.getValue();
                    break;
                }
            }
            
            if (indexValue != null){
                indexToChang.setValue(indexValue);
            }
        }

        return indextesToChange;
    }
}
