/*
 * Document helpers for the archive: filtering documents by class names, generating a PDF from a
 * template into the archive and attaching it to a process, and copying index values between
 * documents. Class names are resolved to class ids through the document class service before
 * documents are compared or looked up.
 */
package com.valdador.util.extension.P9001.tools;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustDocumentTools {
	/**
	 * Keeps the input order and drops documents whose class id is not among the resolved ids; if
	 * no name resolves, the result is empty.
	 */
	public static List<WfDocument> getAllDocumrntsByClassesName(List<WfDocument> documents, String... classesNames) {
		List<Long> ClassIds = getClassIds(classesNames);
		List<WfDocument> result = new ArrayList<WfDocument>();
		Long lDocumentClassId;
		for(WfDocument document : documents) {
			lDocumentClassId = document.getDocumentClassId();
			if(ClassIds.contains(lDocumentClassId)) {
				result.add(document);
			}
		}
		return result;
	}
	
	/**
	 * Unknown class names are skipped, so the list may be shorter than the names given.
	 */
	public static List<Long> getClassIds(String... classesNames) {
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		List<Long> lReuslt = new ArrayList<Long>();
		DocumentClass documentClass;
		for(String sClassName : classesNames) {
			documentClass = documentClassService.getDocumentClass(sClassName);
			if(documentClass != null) {
				lReuslt.add(documentClass.getId());
			}
		}
		return lReuslt;
	}
	
    public static WfDocument generatePDFFromTemplateAndAdd(String sPath, String sDocClass, 
    		String sProcessId, String sActivityId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders, Map<String, Object> mProcessMap) {
    	// The PDF is stored in the archive first. The returned file id and the class id are then
    	// used to find the archive document, which is attached to the process under the user name
    	// "admin".
    	Long fileId = generatePDFFromTemplate(sPath, sDocClass, sProcessId, lWhichTables, lWhichHeaders, mProcessMap);
        DocumentService documentService = ServiceFactory.getDocumentService();
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        DocumentClass documentClass = documentClassService.getDocumentClass(sDocClass);
        Long classId = documentClass.getId();
        WfDocument wfDocument = documentFinder.findByFileId(fileId, classId);
        documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
        return wfDocument;
    }
    
    public static Long generatePDFFromTemplate(String sPath, String sDocClass, 
    		String sProcessId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders, Map<String, Object> mProcessMap) {
    	Map<String, Object> mOptionalParameters = new HashMap<String, Object>();
        mOptionalParameters.put("whichTables", lWhichTables);
        mOptionalParameters.put("whichHeaders", lWhichHeaders);
        // The table and header flag lists are passed through unchanged, and the variable marker is
        // set to "@".
        mOptionalParameters.put("variablesMarker", "@");
        Long docId = null;
        // With no map given, the generator overload without a variable map is called; otherwise
        // the given map supplies the values.
        if(mProcessMap == null) {
        	docId = PrepeareDoc.createPdfAndSaveInArchive(sPath, sDocClass, sProcessId, mOptionalParameters);
        } else {
        	docId = PrepeareDoc.createPdfAndSaveInArchive(sPath, sDocClass, mProcessMap, sProcessId, mOptionalParameters);
        }
        return docId;
    }
    
    public static void rewriteDocumentIndexes(WfDocument patternDocument, WfDocument resultDocument) {
    	List<IndexInfo> patternIndexes = patternDocument.getIndexes();
    	List<IndexInfo> indextesToChange = resultDocument.getIndexes();
    	Object indexValue = null;
    	String sIndexToChangeName = "";
    	// For each index of the result document, the first pattern index with the same name
    	// supplies the value. Names missing from the pattern, and null pattern values, leave the
    	// existing value untouched.
    	for(IndexInfo indexToChang : indextesToChange) {
    		indexValue = null;
    		sIndexToChangeName = indexToChang.getName();
    		for(IndexInfo patternIndex : patternIndexes) {
    			if(patternIndex.getName().equals(sIndexToChangeName)) {
    				indexValue = patternIndex.getValue();
    				break;
    			}
    		}
    		if(indexValue != null) {
    			indexToChang.setValue(indexValue);
    		}
    	}
    	// The changed index list is set back on the document and saved, so the copied values
    	// persist.
    	DocumentService documentService = ServiceFactory.getDocumentService();
    	resultDocument.setIndexes(indextesToChange);
    	documentService.updateDocument(resultDocument);
    }
}
