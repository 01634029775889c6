/*
 * When an annex is registered, copies index values from the annex's contract document onto the
 * contract documents of earlier processes for the same contract. execute reads the process context
 * and searches "box_umowy" for processes with the same contract number and counterparty and type
 * "umowa". It takes the first "Umowy"-class document of the current process as the pattern. Each
 * other found process then gets its "Umowy" documents merged with rewriteIndexByNames and saved
 * via updateDocument.
 */
package com.valdador.util.extension.procesumow;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ZarejestrowanieUmowyWSystemie {

	public static Logger log = Logger
			.getLogger(ZarejestrowanieUmowyWSystemie.class);

	public static void execute(AppParameter transaction, AppParameter processId,
			AppParameter activityId) {
		log.debug("****** ZarejestrowanieUmowyWSystemie void execute ******");

		 String sProcessId = (String) processId.the_value;	 
		 
		 ProcessService processService = ServiceFactory.getProcessService();
		 ProcessFinder processFinder = FinderFactory.getProcessFinder();
		 Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		 

		 String sNumerUmowy;
		 String sRodzajDokumentu;
		 
		 sNumerUmowy = (String)mProcessMap.get("numer_umowy");
		 sRodzajDokumentu = (String)mProcessMap.get("rodzaj_dokumentu");
		 
		 // Only annexes trigger the update; any other document type ends the step without changes.
		 if(sRodzajDokumentu.equals("aneks")){
				Map<String, Object> indexes = new HashMap<>();
		        indexes.put("numer_umowy", sNumerUmowy);
		        indexes.put("rodzaj_dokumentu", "umowa");
		        indexes.put("kontrahent", mProcessMap.get("kontrahent"));
		        List<com.valdador.pwfl.workflow.process.Process> procesess = processFinder.findByIndexes("box_umowy", indexes);

		        DocumentService documentService  = ServiceFactory.getDocumentService();
		        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
				List<WfDocument> documents = documentFinder.getDocumentsFromProcess(sProcessId, new String[] {});
				DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
				Long lClassIdUmowy = documentClassService.getDocumentClass("Umowy").getId();
				WfDocument patternDocument = null;
				// The first document of the "Umowy" class wins as the pattern; later ones are
				// ignored, and with none found nothing is updated.
				for(WfDocument document: documents){
					if(lClassIdUmowy.equals(document.getDocumentClassId())){
						//jest to dokument rejestrowanej umowy w aneksie
						//bierzemy jego wartości indeksów bedziemy podstawioać do umowy starej 
						patternDocument = document;
						break;
					}
				}
				if (patternDocument != null){
					String sOldProcessId = null;
					List<WfDocument> oldDocuments = null;
					List<IndexInfo> patternIndexes = patternDocument.getIndexes();
					for (com.valdador.pwfl.workflow.process.Process processOld: procesess) {
						sOldProcessId = processOld.getProcessId();
	
						// The search may return the current process itself, so it is skipped to
						// avoid rewriting the pattern with its own values.
						if(!sProcessId.equals(sOldProcessId)){
							//przejdź po dokumentach poprzedniej umowy 
							oldDocuments = documentFinder.getDocumentsFromProcess(sOldProcessId, new String[] {});
							for (WfDocument document: oldDocuments) {
								if(document.getDocumentClassId().equals(lClassIdUmowy)){
									//jest to dokument rejestrowanej umowy w starej umowie
									//podstaw tu indeksy jako te co są we wzorcowym
									document.setIndexes(rewriteIndexByNames(patternIndexes, document.getIndexes()));
									documentService.updateDocument(document);
								}
							}				
						}
					}
				}
		 }
	}
	
	/**
	 * Mutates and returns the same target list: each target index takes the value of the first
	 * pattern index with the same name. For example, target {kwota=100, data=X} with pattern
	 * {kwota=200} becomes {kwota=200, data=X}.
	 */
	public static List<IndexInfo> rewriteIndexByNames(List<IndexInfo> patternIndexes, List<IndexInfo> indextesToChange){
		Object indexValue = null;
		String sIndexToChangeName = "";
		for(IndexInfo indexToChang: indextesToChange){
			// Reset per target index so a value matched for an earlier name cannot leak into this
			// one.
			indexValue = null;
			sIndexToChangeName = indexToChang.getName();	
			for(IndexInfo patternIndex: patternIndexes){
				if(patternIndex.getName().equals(sIndexToChangeName)){
					indexValue = patternIndex.getValue();
					break;
				}
			}
			// A missing name or a null pattern value keeps the old value, so a pattern can never
			// clear an index.
			if(indexValue != null) indexToChang.setValue(indexValue);
		}
		return indextesToChange;
	}	


}
