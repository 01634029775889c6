/*
 * Helper routines for workflow processes: finding other processes that carry the same barcode,
 * choosing an assignee and location from a barcode, listing the users of a role, and extending a
 * document viewing list. The barcode checks look up processes of one definition by an index value,
 * read each match's context and join their identifiers into a message. The location routine and
 * the role lookup work together: a barcode picks a role, and the role's user names are joined with
 * semicolons. The permission routine converts that semicolon format to commas.
 */
package com.valdador.util.extension.P9001.tools;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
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
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class ClientTools {
	
	public static Logger log = Logger.getLogger(ClientTools.class);
	
	/**
	 * @param sProcessId - identyfikator procesu
	 * @param sBarcodeValue - warość
	 * @return komunikat o procesach z tym samym kodem kreskowym lub pusty tekst
	 */
	public static String getMessageAboutTheSameCodeInvoice(String sProcessId, String sBarcodeValue) {
		// The three public variants differ only in process definition, identifier variable and the
		// name used in the message; all search the same barcode index.
		return getMessageAboutTheSameCode(sProcessId,
				"box_faktury", "numer_kodu_kreskowego",
				sBarcodeValue, "identyfikator_faktury", "faktur");
	}
	
	/**
	 * @param sProcessId - identyfikator procesu
	 * @param sBarcodeValue - warość
	 * @return komunikat o procesach z tym samym kodem kreskowym lub pusty tekst
	 */
	public static String getMessageAboutTheSameCodeAgrement(String sProcessId, String sBarcodeValue) {
		return getMessageAboutTheSameCode(sProcessId,
				"box_umowy", "numer_kodu_kreskowego",
				sBarcodeValue, "identyfikator_umowy", "umowy");
	}
	
	/**
	 * @param sProcessId - identyfikator procesu
	 * @param sBarcodeValue - warość
	 * @return komunikat o procesach z tym samym kodem kreskowym lub pusty tekst
	 */
	public static String getMessageAboutTheSameCodeMailIncoming(String sProcessId, String sBarcodeValue) {
		return getMessageAboutTheSameCode(sProcessId,
				"box_kor_prz", "numer_kodu_kreskowego",
				sBarcodeValue, "identyfikator_dokumentu", "korespondencji przychodzącej");
	}
	
	/**
	 * @param sProcessId - identyfikator procesu
	 * @param sBarcodeValue - warość
	 * @return komunikat o procesach z tym samym kodem kreskowym lub pusty tekst
	 */
	private static String getMessageAboutTheSameCode(String sProcessId,
			String sProceDefId, String sBarcodeId, String sBarcodeValue, String sIdVarId, String sProcessName) {
		// A null or empty barcode returns an empty text without querying any processes.
		if(sBarcodeValue == null || sBarcodeValue.isEmpty()) {
			return "";
		}
		List<com.valdador.pwfl.workflow.process.Process> processWithTheSameBarcode = getProcessWithTheSameBarcode(sProceDefId,
				sBarcodeId, sBarcodeValue);
		String result = "";
		StringBuffer sb = new StringBuffer("");
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap;
		
		if(processWithTheSameBarcode.size() > 0) {
			for(com.valdador.pwfl.workflow.process.Process process : processWithTheSameBarcode) {
				// The process being checked also matches its own barcode, so it is skipped; with
				// no other match the result stays empty.
				if(process.getProcessId().equals(sProcessId)) {
					continue;
				}
				mProcessMap = processService.getProcessContext(process.getProcessId());
				// Example: matches P1 (current), P2 with identifier "F/2" and P3 with "F/3" give
				// "F/2, F/3" in the message.
				if(sb.length() == 0) {
					sb.append(mProcessMap.get(sIdVarId));
				} else {
					sb.append(", " + mProcessMap.get(sIdVarId));
				}
			}
			if(sb.length() > 0) {
				result = "W systemie PlusWorkflow jest utworzony proces/procesy "+sProcessName+" z tym samym numerem kodu kreskowego "
						+ "o identyfikatorach: " + sb.toString();
			}
		}

		return result;
	}
	
    /**
     * Finds processes of the given definition whose index named sBarcodeId equals the barcode
     * value.
     */
    private static List<com.valdador.pwfl.workflow.process.Process> getProcessWithTheSameBarcode(String sProceDefId, String sBarcodeId, String sBarcodeValue) {
        ProcessFinder processFinder = FinderFactory.getProcessFinder();
        Map<String, Object> indexes = new HashMap<String, Object>();
        indexes.put(sBarcodeId, sBarcodeValue);
        List<com.valdador.pwfl.workflow.process.Process> result = processFinder.findByIndexes(sProceDefId, indexes);
        return result;
    }
    
    /**
     * Metoda ma na celu przypisanie odpowiednich wartości do zmiennych związanych z kodem kreskowym dokumentu
     * @param mProcesMap - mapa procesu
     * @param sTorunRole - identyfikator roli użytkowników z Torunia
     * @param sBydgoszczRole - identyfikator roli użytkowników z Bydgoszczy
     * @param sCodeId - zmienna przechowująca kod kreskowy
     * @param sAssignetId - zmienna, do której zostanie przypisane login użytkownika
     * @param sLocalizationId - zmienna, do której zostanie przypisana lokalizacja
     */
    public static void rewriteDataByLocalization(Map<String, Object> mProcesMap, 
    		String sTorunRole, String sBydgoszczRole, String sCodeId, String sAssignetId, String sLocalizationId) {
    	String sCodeValue = (String)mProcesMap.get(sCodeId);
    	String sLocalizationValue = "Nieznana lokalizacja";
    	log.debug("Odczytany numer kodu kreskowego to: " + sCodeValue);
    	String sAssignetLogin = "";
    	// With no barcode, the process initiator becomes the assignee and the location stays
    	// "Nieznana lokalizacja".
    	if(sCodeValue == null || sCodeValue.isEmpty()) {
    		sAssignetLogin = (String)mProcesMap.get("Initiator");
    	} else {
	    	// Any code containing "TT" anywhere counts as TT and uses the Torun role; every other
	    	// non-empty code becomes TB and uses the Bydgoszcz role. For example, "AB-TT-12" gives
	    	// TT and "AB-12" gives TB.
	    	sLocalizationValue = sCodeValue.indexOf("TT")>-1 ? "TT" : "TB";
	    	String sRoleId = sCodeValue.indexOf("TT")>-1 ? sTorunRole : sBydgoszczRole;
	    	// The assignee value can hold several logins separated by semicolons, or be empty when
	    	// the role has no users.
	    	sAssignetLogin = getAllUsersByRole(sRoleId);
    	}
    	log.debug("Do zmiennej " + sAssignetId +" przypisuje wartość" + sAssignetLogin);
    	mProcesMap.put(sAssignetId, sAssignetLogin);
    	
    	log.debug("Do zmiennej " + sLocalizationId +" przypisuje wartość " + sLocalizationValue);
    	mProcesMap.put(sLocalizationId, sLocalizationValue);
    }
    
    
    
    public static String getAllUsersByRole(String sRoleId) {
		String result = "";
		// Joins users through their positions to the roles on those positions, keeping the users
		// who hold the given role id.
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.createAlias("positions", "pos");
		dc.createAlias("pos.roles", "rol");
		dc.add(Restrictions.eq("rol.roleId", sRoleId));
		UserFinder userFinder = FinderFactory.getUserFinder();
		// Example: users u1 and u2 give "u1;u2", and no users give an empty string.
		List<User> users = userFinder.findByCriteria(dc, 0,1000,true);
		for(User user : users) {
			if (result.isEmpty()) {
				result = user.getUserName();
			} else {
				result += ";"+user.getUserName();
			}
		}
		
		return result;
		
	}
    
    /**
     * Appends the logins to the process variable, then writes the same combined list into the
     * matching index of every document attached to the process. Example: current list ",x," and
     * logins "a;b" give ",x,,a,b,".
     */
    public static void addUsersToDocumentPermissionList(Map<String, Object> mProcessMap, String sLogins, String sProcessId) {
    	String sLoginsIdOfPermission = "loginy_osob_do_wgladu_d";
	    String sCurrentList = (String)mProcessMap.get(sLoginsIdOfPermission);
	    sLogins = sLogins.replace(";", ",");
	    sLogins = "," + sLogins + ",";
	    sCurrentList = sCurrentList + sLogins;
	    log.debug("Lista osób przypisanych " + sCurrentList);
	    mProcessMap.put(sLoginsIdOfPermission, sCurrentList);
	
	    DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
	    DocumentService documentService = ServiceFactory.getDocumentService();
	    List<WfDocument> documents = documentFinder.getDocumentsFromProcess(sProcessId);
	    List<IndexInfo> indexes;
	    // Each document is updated even when it has no index with that name.
	    for(WfDocument document : documents) {
	    	indexes = document.getIndexes();
	    	for(IndexInfo index : indexes) {
	    		log.debug("Nazwa indeksu: " + index.getName());
	    		// Only the first index with this exact name is set, then the search stops.
	    		if(index.getName().equals("Loginy osób do wglądu dokumetu")) {
	    			log.debug("Przypisuje indeks o wartosci: " + sCurrentList);
	    			index.setValue(sCurrentList);
	    			break;
	    		}
	    	}
	    	documentService.updateDocument(document);
    	}
    }
}
