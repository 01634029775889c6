/*
 * Updates contract status once per day by date indexes in box_umowy. Processes whose validity
 * starts today become "bieżąca", and those whose validity ended yesterday become "zakończona". For
 * each matched process, the status goes into the process variable status_umowy and into the named
 * index of every attached document of class "Umowy" or "Załączniki umów". Dates are compared as
 * yyyy-MM-dd strings in the default time zone.
 */
package com.valdador.util.extension.procesumow.plannedtasks;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SetAgreementStatus {
    
    public static Logger log = Logger.getLogger(SendNotificationAboutEndAgreement.class);
    
    /**
     * sIndexName names the document index that receives the status; documents without such an
     * index are still saved, unchanged.
     */
    public static void setStatus( String sIndexName) throws Exception {
        
        ProcessFinder processFinder = FinderFactory.getProcessFinder();
       
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        
        Map<String, Object> indexes = new HashMap<String, Object>();
        Calendar cNowDay = Calendar.getInstance();
        
        //szukam procesów, gdzie data obowiązywania od jest równa obecnej dacie
        String sNowDate = df.format(cNowDay.getTime());
        indexes.put("data_obowiazywania_od", sNowDate);
        List<com.valdador.pwfl.workflow.process.Process> processes = processFinder.findByIndexes("box_umowy", indexes);

        log.debug("Rozpoczynam zmiany statusów na bieżący");
        setProcessStatus( processes, "bieżąca", sIndexName);
        
        //szukam procesów, gdzie data zakończenia umowy jest wcześniejsza od dzisiejszej daty o jeden dzień
        cNowDay.add(Calendar.DAY_OF_MONTH,  -1);
        String sYesterdayDate = df.format(cNowDay.getTime());
        // Clearing drops the start-date criterion; without it a process would have to match both
        // dates to be found.
        indexes.clear();
        indexes.put("data_obowiazywania_do", sYesterdayDate);
        processes = processFinder.findByIndexes("box_umowy", indexes);
        
        log.debug("Rozpoczynam zmiany statusów na zakończona");
        setProcessStatus( processes, "zakończona", sIndexName);
    }
    
    private static void setProcessStatus( List<com.valdador.pwfl.workflow.process.Process> processes, String sStatus, String sIndexName){
        DocumentService documentService = ServiceFactory.getDocumentService();
        ProcessService processService = ServiceFactory.getProcessService();
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        Map<String, Object> mProcesMap = null;
        String sProcessId = null;
        for ( com.valdador.pwfl.workflow.process.Process proces : processes){
            sProcessId = proces.getProcessId();
            mProcesMap = processService.getProcessContext(sProcessId);
            // A process with no context is skipped whole, documents included.
            if(mProcesMap != null){
                mProcesMap.put("status_umowy", sStatus);
                log.debug("Zmieniłem status umowy na zakończoną w procesie o id " + sProcessId);
                processService.setProcessContext(sProcessId, mProcesMap);
                
                DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
                // Class ids are looked up again for each process, by the class display names.
                Long lClassIdUmowy = documentClassService.getDocumentClass("Umowy").getId();
                Long lClassIdZalacznikiUmow = documentClassService.getDocumentClass("Załączniki umów").getId();
                
                List<WfDocument> documents = documentFinder.getDocumentsFromProcess(sProcessId);
                for( WfDocument document : documents){
                    // A document is updated only when its class id equals one of the two contract
                    // classes.
                    if ( !document.getDocumentClassId().equals(lClassIdUmowy) &&  !document.getDocumentClassId().equals(lClassIdZalacznikiUmow)) {
                        continue;
                    }
                    List<IndexInfo> indexes = document.getIndexes();
                    // Only the first index with the matching name is set.
                    for(IndexInfo index : indexes){
                        if (index.getName().equals(sIndexName)){
                            index.setValue(sStatus);
                            break;
                        }
                    }
                    // The document is saved even when none of its indexes matched the name.
                    documentService.updateDocument(document);
                }
            }
        }
    }
}
