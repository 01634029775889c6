/*
 * Workflow tool step that renders the PDF template named metryczkaFakturyWSB from the process
 * context and attaches it to the process as Załącznik faktury. It then fires the document class
 * actions for a process-data change and writes the context map back to the process. The process,
 * template and action services all come from ServiceFactory.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.CustDocumentTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerowanieMetryczki {
	
	public static Logger log = Logger.getLogger(GenerowanieMetryczki.class);

	/**
	 * processId and activityId are cast to String, so each must carry a String the_value.
	 * transaction is not read.
	 */
	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		
		/*
		 *  przygotowanie danych do execute 
		 */
		
		log.debug("****** ZarejestrowanieUmowyWSystemie void execute ******");
		String sProcessId 	= (String)processId.the_value;
		String sActivityId  = (String)activityId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		List<Boolean> lWhichTables = new ArrayList<Boolean>();
		List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
		// czy ma być tabelka 
		lWhichTables.add(false); 
		lWhichTables.add(true); 
		lWhichTables.add(false); 
		// czy rysowac nagłówek
		lWhichHeaders.add(false); 
		lWhichHeaders.add(true); 
		lWhichHeaders.add(false); 
		
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
		// The result is used without a null check, so a template with this name must exist.
		DocumentTemplateTable dtt = documentTemplateService.getByName("metryczkaFakturyWSB");
		
		
		
		WfDocument wfDocument = CustDocumentTools.generatePDFFromTemplateAndAdd(
				dtt.getTemplatePath(), 
				"Załącznik faktury", 
				sProcessId, sActivityId, 
				lWhichTables, lWhichHeaders, 
				mProcessMap);
		
		DocumentClassActionService documentClassActionService = ServiceFactory.getDocumentClassActionService();
		documentClassActionService.executeProcessActions(wfDocument, DocumentEventTypes.CHANGE_PROCESS_DATA, sProcessId, sActivityId);
        // Saved last, after the document actions have run, using the same map read at the start.
        processService.setProcessContext(sProcessId, mProcessMap);
        
	}
	
}
