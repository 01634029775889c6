/*
 * Runs after a contract is registered. It reads the process context, hands it to
 * sendMessageAboutReception and, for an annex, copies index values from this process's contract
 * document onto contract and attachment documents of other processes with the same original
 * contract identifier. A failure in either step is recorded as an error status and an admin
 * comment instead of being thrown. The notification date is then checked and reset if needed. The
 * context map is read once, changed in memory and written back at the end.
 */
package com.valdador.util.extension.P9001.umowy;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

// Powiadomienie o rejestracji
public class ZarejestrowanieUmowyWSystemie {
	
	public static Logger log = Logger.getLogger(ZarejestrowanieUmowyWSystemie.class);
	public static final String NOT_SEND_MESSAGE_COMMENT = "Wiadomości o zarejestrownaiu umów nie zostały wysłane do osób odpowiedzialnych. Skonsultuj się z administratorem. ";
	

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId)  {
		log.debug("****** ZarejestrowanieUmowyWSystemie void execute ******"); 
		
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		String sRodzajDokumentu = (String) mProcessMap.get("rodzaj_dokumentu");
		String sIdUmowyPierwotnej = (String) mProcessMap.get("identyfikator_umowy_pie");
		
		// The catch lets the step go on to the date check and the save; the error status goes only
		// into the local map and persists through the final setProcessContext.
		try {
			sendMessageAboutReception(mProcessMap);
			
			// Only annexes rewrite indexes of documents in other processes.
			if(sRodzajDokumentu.equals("aneks"))
				updateArchiveIndexes(sProcessId, sActivityId, sIdUmowyPierwotnej);
			
			
		} catch (Exception ex) {
			
			// ustawienie statusu błędu
			mProcessMap.put("status_umowy", "błąd wysłania wiadomości");
			Tools.addCommentAsAdmin(NOT_SEND_MESSAGE_COMMENT, sActivityId, sProcessId);
		}
		
		// sprawdź czy data powiadomienia ma poprawną wartość, jeśli nie ustaw ją względem bieżącej daty (-40 dni)
		String sPowiadomienieOWygas = (String) mProcessMap.get("data_wyslania_powiadomi");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if(sPowiadomienieOWygas.isEmpty())
				throw new Exception("Data nie zawiera żadnej wartości ");
			
			// DateFormat.parse reads from the start of the text and need not use all of it, so a
			// value beginning with a valid yyyy-MM-dd date is kept; empty or unparseable values
			// reach the catch.
			df.parse(sPowiadomienieOWygas);
		}catch(Exception ex) {
			log.error("Nie ustawiono daty z powodu : " + ex.getMessage());
			String sCurrentDate = df.format(new Date());
			try {
				// Sets the current date minus 40 days; if that computation throws, the old value
				// stays in the map.
				mProcessMap.put("data_wyslania_powiadomi", Tools.addDayInWFDate(sCurrentDate, -40));
			}catch(Exception zex) {
			}
		}
		
		// Writes back the whole map, including any status or date changed above.
		processService.setProcessContext(sProcessId, mProcessMap);
	}
	
	
	public static void sendMessageAboutReception(Map<String, Object> mProcessMap) throws Exception {
		// Logins come from the dzial_odpowiedzialny_sy, osoba_odpowiedzialna_lo and
		// um_odpowiedzialny_za_umowe fields; any exception reaches the catch in execute.
		String sResult = Tools.getLoginsFromTable(mProcessMap, "dzial_odpowiedzialny_sy", "osoba_odpowiedzialna_lo", "um_odpowiedzialny_za_umowe");
		sResult.split(";");
		
		
		
	}
	
	
	/**
	 * Sends one templated mail to the users in userList with the system mail configuration; only
	 * the subject and the path of the template found by name are set on the content.
	 */
	public static void sendMessage(Map<String, Object> mProcessMap, String sTemplateMail, List<String> userList, String sSubject) throws Exception {
		// konfiguracja serwera pocztowego
		MailConfiguration mailConfiguration = SystemMailConfiguration.getInstance();

		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();

		// pobierz odpowiedni szablon wiadomosci
		DocumentTemplateTable dtt = documentTemplateService.getByName(sTemplateMail);

		// kontent z szbalonu stworz
		TemplateMailContent content = new TemplateMailContent();
		content.setSubject(sSubject);
		content.setTemplatePath(dtt.getTemplatePath());

		// pobierz wysylke
		MailSender mailSender = CufComponentFactory.getMailSender();

		mailSender.send(mailConfiguration, content, userList);

	}

	
	public static void updateArchiveIndexes(String sProcessId, String sActivityId, String sIdUmowyPierwotnej) {
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		Map<String, Object> indexes = new HashMap<>();
		indexes.put("identyfikator_umowy", sIdUmowyPierwotnej);
		// Every box_umowy process indexed with the original contract identifier, which can include
		// the current process, is skipped in the loop below.
		List<com.valdador.pwfl.workflow.process.Process> procesess = processFinder.findByIndexes("box_umowy", indexes);
		
		DocumentService documentService = ServiceFactory.getDocumentService(); 
		
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		
		Map<String, Object> mProcesMap = null;
		
		List<WfDocument> documents = documentFinder.getDocumentsFromProcess(sProcessId);
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		Long lClassIdUmowy = documentClassService.getDocumentClass("Umowy").getId();
		
		Long lClassIdZalacznikiUmow = documentClassService.getDocumentClass("Załączniki umów").getId();
		
		 
		WfDocument patternDocument = null;
				
				
				
		// The first document of class Umowy in this process becomes the pattern; without one,
		// nothing is changed.
		for(WfDocument document : documents) {
				if(lClassIdUmowy.equals(document.getDocumentClassId())) {
					
					patternDocument = document;
					
					break;
			}
			
		}
		
		if(patternDocument != null) {
			
			DocumentClassActionService documentClassActionService = CoreServiceFactory.getDocumentClassActionService();
			
			// Process-data change actions run on the pattern first, then it is read again by id,
			// so the copied indexes come from the stored document after those actions.
			documentClassActionService.executeProcessActions(patternDocument, DocumentEventTypes.CHANGE_PROCESS_DATA, sProcessId, sActivityId);
			
			Long lPatternDocumentId = patternDocument.getId();
			
			patternDocument = documentFinder.getDocument(lPatternDocumentId, lClassIdUmowy);
			
			String sOldProcessId = null;
			List<WfDocument> oldDocuments = null;
			
			
			List<IndexInfo> patternIndexes = patternDocument.getIndexes(); 
			
			List<IndexInfo> indextesToChange = null;
			
			for(com.valdador.pwfl.workflow.process.Process processOld : procesess) {
				
				sOldProcessId = processOld.getProcessId();
				
				if(!sProcessId.equals(sOldProcessId)) {
					
					oldDocuments = documentFinder.getDocumentsFromProcess(sOldProcessId);
										
					for(WfDocument document : oldDocuments) {
						
						// Long ids are compared with equals, not ==; contracts and their
						// attachments both receive the pattern values and are saved one by one.
						if(document.getDocumentClassId().equals(lClassIdUmowy) || 
								document.getDocumentClassId().equals(lClassIdZalacznikiUmow)) {
							
							document.setIndexes(rewriteIndexByNames(patternIndexes, document.getIndexes()));
							
							documentService.updateDocument(document);
													
						}
						
						
					}
					
					
								 
				}
				
			}
			
		}
		
	}
		
	
	/**
	 * Changes indextesToChange in place and returns it: each index takes the value of the first
	 * pattern index with the same name if that value is not null. Example: pattern {a=1, b=null}
	 * and target {a=9, b=8, c=7} give {a=1, b=8, c=7}.
	 */
	public static List<IndexInfo> rewriteIndexByNames(List<IndexInfo> patternIndexes, List<IndexInfo> indextesToChange){
		
		Object indexValue = null;
		String sIndexToChangeName = "";
		String sPatternIndexValue = "";
		for(IndexInfo indexToChang : indextesToChange) {
			indexValue = null;
			sIndexToChangeName = indexToChang.getName();
			for(IndexInfo patternIndex : patternIndexes) {
				if(patternIndex.getName().equals(sIndexToChangeName)) {
					indexValue = patternIndex.getValue();
					break;
				}
			}
			
			if(indexValue != null)
				indexToChang.setValue(indexValue);
			
		}
		
		return indextesToChange;
					
	}
	
		
	
	
}
