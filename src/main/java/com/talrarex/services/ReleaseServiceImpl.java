/*
 * Lets remote clients log users in, read archive document classes and their indexes, store files
 * and index values in the archive, list the tasks and process definitions a user may act on, and
 * create and drive processes in the Shark workflow engine. Each method builds its own helpers
 * (DBManagement, services from ServiceFactory or the Spring context) on every call; the only
 * shared state is the logger and the default domain name. Results go back as flat string arrays
 * whose entries join fields with ';', and most failures are logged and reported as -1, null, '' or
 * an empty array rather than thrown. Process creation follows a fixed order: connect as the
 * configured admin account, create the process, copy the caller's values into its context with
 * type conversion, save that context, create locale data, then start it. The testing methods
 * connect an ExecutionAdministration with the same configured account to inspect or advance
 * processes that already exist.
 */
package com.talrarex.services;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.database.IndexTable;
import com.talrarex.ldap.LDAPManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.DocumentUpload;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileSaver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Condition;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.Transitions;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Each public method creates the helpers and connections it needs per call; the class keeps no
 * mutable instance fields of its own.
 */
public class ReleaseServiceImpl implements IReleaseService {

	/**
	 * Public static logger shared by every method for debug, info and error output.
	 */
	public static final Logger log = Logger.getLogger(ReleaseServiceImpl.class);
	
	/**
	 * Name of the built-in domain: logins here are checked by Shark's own user validation and the
	 * user is looked up by bare name, while any other domain goes through LDAP and is looked up as
	 * domain/user.
	 */
	private final String DEFAULT_PWFL_DOMAIN = "plusworkflow";
	
	/**
	 * Describes one process variable as a form field for a task: its identity from the XPDL data
	 * field, how it is shown (read-only, hidden, required, pattern, subtype) and its allowed
	 * values. GetTaskDef fills one per variable named in the activity's extended attributes;
	 * anything it does not set keeps the Java default (false, 0 or null).
	 */
	public class ElementData {
		private String id;
		private String name;
		private String description;
	
		/**
		 * Number of the VARIABLE_SET or VARIABLE_SET_VIEW attribute this field came from, counted
		 * from 1 in attribute order within one GetTaskDef call; stays 0 when variableSet is false.
		 */
		private int variableSetId;
		private boolean variableSet; 
		/**
		 * Id of the field this one is checked against, taken from a CHECKINDEX line of the same
		 * variable set; null when no such line names this field.
		 */
		private String checkIndexParent;
	
		/**
		 * Basic XPDL data type name of the underlying data field.
		 */
		private String type;
		
		/**
		 * Value of the data field's SUBTYPE attribute; set to '' when the field has no extended
		 * attributes at all, and left null when it has some but no SUBTYPE.
		 */
		private String subType;
		
		private boolean readOnly;
		
		private boolean requirement;
		
		private boolean hidden;
		
		/**
		 * True when the VALUES attribute is wrapped in '<' and '>'; values then stays null.
		 */
		private boolean valueFromFile;
		
		/**
		 * Pattern text copied from the data field's REG_EXPRESSION attribute, or '' when the field
		 * has no extended attributes.
		 */
		private String regExpression;
	
		/**
		 * Allowed values: the lines of VALUES, user names for ROLEUSERS, or user name, newline and
		 * real name for the ADVANCELISTBOX subtype.
		 */
		private String[] values;
	
		/**
		 * Package-private constructor; as a non-static inner class every instance is tied to an
		 * enclosing ReleaseServiceImpl.
		 */
		ElementData() {}
	
		public boolean isValueFromFile() {
			return valueFromFile;
		}
	
		public void setValueFromFile(boolean valueFromFile) {
			this.valueFromFile = valueFromFile;
		}
	
		public String getCheckIndexParent() {
			return checkIndexParent;
		}
	
		public void setCheckIndexParent(String checkIndexParent) {
			this.checkIndexParent = checkIndexParent;
		}
	
		public int getVariableSetId() {
			return variableSetId;
		}
	
		public void setVariableSetId(int variableSetId) {
			this.variableSetId = variableSetId;
		}
	
		public boolean isVariableSet() {
			return variableSet;
		}
	
		public void setVariableSet(boolean variableSet) {
			this.variableSet = variableSet;
		}
	
		public boolean isHidden() {
			return hidden;
		}
	
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	
		public boolean isReadOnly() {
			return readOnly;
		}
	
		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}
	
		public boolean isRequirement() {
			return requirement;
		}
	
		public void setRequirement(boolean requirement) {
			this.requirement = requirement;
		}
	
		public String getRegExpression() {
			return regExpression;
		}
	
		public void setRegExpression(String regExpression) {
			this.regExpression = regExpression;
		}
	
		public String getSubType() {
			return subType;
		}
	
		public void setSubType(String subType) {
			this.subType = subType;
		}
	
		public String getName() {
			return name;
		}
	
		public void setName(String name) {
			this.name = name;
		}
	
		public String getType() {
			return type;
		}
	
		public void setType(String type) {
			this.type = type;
		}
	
		public String[] getValues() {
			return values;
		}
	
		public void setValues(String[] values) {
			this.values = values;
		}
	
		public String getId() {
			return id;
		}
	
		public void setId(String id) {
			this.id = id;
		}
	
		public String getDescription() {
			return description;
		}
	
		public void setDescription(String description) {
			this.description = description;
		}
		
		
	}
		
	/**
	 * Logowanie u¿ytkownika do systemu
	 * @param userName - nazwa u¿ytkownika
	 * @param password - has³o u¿ytkownika
	 * @return <br>
	 * true - gdy autoryzacja u¿ytkownika powiod³a siê<br>
	 * false - gdy autoryzacja u¿ytkownika nie powiod³a siê<br>
	 */
	@Override
	public boolean LoginInSystem(String userName, String password) {
		// When the CaseSensitiveLogin property is 'false' in any letter case the name is
		// lowercased before both the password check and the active check, so 'Admin' and 'admin'
		// log in as the same account; an absent property leaves the name as typed.
		String sCaseSensitive = Shark.getInstance().getProperties().getProperty("CaseSensitiveLogin");		
		if (userName != null && sCaseSensitive != null && sCaseSensitive.compareToIgnoreCase("false") == 0) {
			userName = userName.toLowerCase();
		}
		boolean validateSuccess = Shark.getInstance().validateUser(userName, password);
		// Both the engine's password check and the user service's active flag must pass; the
		// short-circuit && means the active check only runs after a successful password check.
		if (validateSuccess && isUserActive(userName)) {
			log.info("Autoryzacja u\u017cytkownika: " + userName + " powiod\u0142a si\u0119.");
		} else {
			// A correct password for an inactive user is reported as a failure too.
			validateSuccess = false;
			log.warn("Autoryzacja u\u017cytkownika: " + userName + " nie powiod\u0142a si\u0119.");
		}
		return validateSuccess;
	}
	
	/**
	 * Asks the user service whether the full account name is active.
	 */
	private boolean isUserActive(String fullUserName) {
		return ServiceFactory.getUserService().isActive(fullUserName);
	}
	
	/**
	 * Builds the name the user service expects: the bare name for the default domain,
	 * 'domain/user' otherwise, so domain 'corp' with user 'ann' gives 'corp/ann'. The domain
	 * compare is case-sensitive.
	 */
	private boolean isUserActive(String domain, String userName) {
		if (domain.compareTo(DEFAULT_PWFL_DOMAIN) == 0) {
			return isUserActive(userName);
		} else {
			return isUserActive(domain + "/" + userName);
		}
	}

	/**
	 * Logowanie u¿ytkownika do systemu
	 * @param userName - nazwa u¿ytkownika
	 * @param password - has³o u¿ytkownika
	 * @param domain - domena do, której nale¿y u¿ytkownik
	 * @return <br>
	 * true - gdy autoryzacja u¿ytkownika powiod³a siê<br>
	 * false - gdy autoryzacja u¿ytkownika nie powiod³a siê<br>
	 */
	@Override
	public boolean LoginInSystemWithDomain(String userName, String password,
			String domain) {
		
		// Same case folding as LoginInSystem; only the user name is folded, never the domain name.
		String sCaseSensitive = Shark.getInstance().getProperties().getProperty("CaseSensitiveLogin");	
		if (userName != null && sCaseSensitive != null && sCaseSensitive.compareToIgnoreCase("false") == 0) {
			userName = userName.toLowerCase();
		}		 
		boolean validateSuccess = false;
		
		// null, '' and 'Plus Workflow' in any case all mean the default domain, so every later
		// step sees a non-null domain.
		if (domain == null || 
				domain.compareToIgnoreCase("Plus Workflow") == 0 ||
				domain.compareToIgnoreCase("") == 0) {
			domain = DEFAULT_PWFL_DOMAIN;
		}
		
		//Jesli domena domyslna
		if (domain.compareTo(DEFAULT_PWFL_DOMAIN) == 0) {			
			//Logowanie do LDAP
			validateSuccess = Shark.getInstance().validateUser(userName, password);
		} else {
						
			//tworzenie obiektu obslugi zewnetrznego LDAPa
			DBManagement dbm = new DBManagement();
			LDAPManager ldap = new LDAPManager();
			
			
			//Pobranie informacji o domenie z bazy danych
			DomainTable domainObj = dbm.getDomainByName(domain);				
			// Any other domain is checked by LDAPManager against the domain row looked up by name;
			// the row's numeric id is passed as text.
			validateSuccess = ldap.AuthorizeUserInDomain(userName, password,
					domainObj.getId().toString());
		}	
		// The active check uses the domain-qualified name from isUserActive(domain, userName), so
		// the default-domain user is checked by bare name.
		if (validateSuccess && isUserActive(domain, userName)) {
			log.info("Autoryzacja u\u017cytkownika: " + userName + " w domenie: " + domain + " powiod\u0142a si\u0119.");
		} else {
			validateSuccess = false;
			log.warn("Autoryzacja u\u017cytkownika: " + userName + " w domenie: " + domain + " nie powiod\u0142a si\u0119.");
		}	
		return validateSuccess;		
	}
	
	
	/**
	 * Metoda pobiera wszystkie domeny, które zdefiniowa³ u¿ytkownik
	 * @return Tablica domen
	 */	
	@Override
	public String[] GetAllDomains() {
		
		log.debug("GetAllDomains:");
		
		//referencja obiekty obslugujacego logike bazy danych
		DBManagement dbm = new DBManagement();
		
		//Pobranie wszystkich domen
		ArrayList alDomains = dbm.GetAllDomains();
		
		// The map keyed by domain name acts as a set: only the first row with each name is kept,
		// so several rows sharing a name give one entry.
		HashMap<String, String> hmDomain = new HashMap <String, String>();
		ArrayList alNewDomain = new ArrayList();
	
		//Usuwanie duplikatów nazw domen
		for(int i=0;i<alDomains.size();i++) {
			DomainTable domain = (DomainTable)alDomains.get(i);
			if(!hmDomain.containsKey(domain.getDomainName())) {
				//Dodanie domeny do listy wynikowej
				alNewDomain.add(domain);
				hmDomain.put(domain.getDomainName(), "true");
			}
			
		}
		
		// The result comes from the map's keys, so the order follows HashMap iteration rather than
		// database order; no domains gives an empty array.
		Object[] objDomains = hmDomain.keySet().toArray();
		String[] asDomains = new String[objDomains.length];
		
		for(int i=0;i<objDomains.length;i++) {
			asDomains[i] = (String)objDomains[i];
		}
		return asDomains;
	}	

	/**
	 * Metoda pobiera klasy, do których ma uprawnienia u¿ytkownik
	 * @param userName - nazwa u¿ytkownika
	 * @return Tablica klasa dokumentu
	 */		
	@Override
	public String[] GetArchiveDocClass(String userName) {

		log.debug("GetArchiveDocClass:" + userName);
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		
		
		//referencja obiekty obslugujacego logike bazy danych
		DBManagement dbm = new DBManagement();
		
		// All document classes are loaded first and then filtered one by one on the right
		// 'System.Archive.DocClasses.' followed by the class id.
		List<DocumentClass> alArchiveDocClass = dcs.getAll();
		List<DocumentClass> alOutDocClasses = new ArrayList<DocumentClass>();
		
		DocumentClass docClassTable1 = null;
		if (alArchiveDocClass != null) {
			for (DocumentClass docClassTable : alArchiveDocClass) {
				docClassTable1 = docClassTable;
				// A class is kept when CheckRight returns 0 or 1 for this user; any other return
				// value hides it. The final false argument is passed through unchanged.
				if (Authorization.CheckRight(
						"System.Archive.DocClasses."
								+ docClassTable.getId(), userName, false) == 0
						|| Authorization.CheckRight(
								"System.Archive.DocClasses."
										+ docClassTable.getId(),
								userName, false) == 1) {
					alOutDocClasses.add(docClassTable);
				}
			}
		}
		
		
		
		// Each kept class becomes 'id;name', so class 7 named Invoices gives '7;Invoices'; a null
		// list from getAll gives an empty array.
		String[] docClasses = new String[alOutDocClasses.size()];
		for(int i=0;i<alOutDocClasses.size();i++) {
			DocumentClass docClassTable = alOutDocClasses.get(i);
			docClasses[i] = docClassTable.getId() + ";" + docClassTable.getName(); 
		}
		return docClasses;
	}

	/**
	 * Metoda pobiera indeksy dla danej klasy dokumentu
	 * @param userName - nazwa u¿ytkownika
	 * @param docClassId - identyfikator klasy dokumentu
	 * @return Tablica indeksów
	 */	
	@Override
	public String[] GetArchiveDocClassIndecies(String userName,
			String docClassId) {
		
		java.util.Date dt = new java.util.Date();
		// Pushes a log diagnostic context tagged with the call time so the debug lines below can
		// be grouped; it is popped and removed just before returning.
		NDC.push("GetArchiveDocClassIndecies_" + dt.toLocaleString());
		log.debug("GetArchiveDocClassIndecies:" + userName + ":" + docClassId);
		
		
		ArrayList alArchiveDocClassIndecies = null;		
		String[] docClassesIndecies = null;
		
		//referencja obiekty obslugujacego logike bazy danych
		DBManagement dbm = new DBManagement();
		
		// A null from the database gives a null result; otherwise there is one 'indexId;indexName'
		// entry per index in the order the database call returned them.
		alArchiveDocClassIndecies = dbm.GetAllIndecies(docClassId);
		
		if(alArchiveDocClassIndecies!=null) {
			docClassesIndecies = new String[alArchiveDocClassIndecies.size()];
			for(int i=0;i<alArchiveDocClassIndecies.size();i++) {
				IndexTable indexTable = (IndexTable) alArchiveDocClassIndecies.get(i);
				docClassesIndecies[i] = indexTable.getId() + ";" + indexTable.getIndexName();	
			}
		}
		if(docClassesIndecies!=null)
			log.debug("docClassesIndecies:" + docClassesIndecies +":"+ docClassesIndecies.length);
		else
			log.debug("docClassesIndecies null");
		log.debug("GetArchiveDocClassIndecies OK");
		NDC.pop();
		NDC.remove();
		return docClassesIndecies;
	}
	
	/**
	 * Metoda zapisuje indeksy dla dokumentu w archiwum
	 * @param userName - nazwa u¿ytkownika
	 * @param docClassId - identyfikator klasy dokumentu
	 * @param fileId - identyfikator pliku
	 * @param asIndicies - tablica indeksów
	 * @return <br>
	 * 0 - dodano indeksy<br>
	 * -1 - nieda³o siê dodaæ indeksów do dokumentu<br>
	 */
	@Override
	public int SaveIndeciesInArchive(String userName, String docClassId,
			String fileId, String[] asIndicies) {
		// Delegates to the five-argument overload with asNewVersionIfPossible set to true.
		return SaveIndeciesInArchive(userName, docClassId, fileId, asIndicies, true);
	}
	
	@Override
	public int SaveIndeciesInArchiveVersion(String userName, String docClassId,
			String fileId, String[] asIndicies, String sNewVersionIfPossible) {
		// Boolean.valueOf gives true only for 'true' in any letter case; null or any other text
		// means false.
		return SaveIndeciesInArchive(userName, docClassId, fileId, asIndicies, Boolean.valueOf(sNewVersionIfPossible));
	}
	
	
	@Override
	public int SaveIndeciesInArchive(String userName, String docClassId, String fileId, String[] asIndicies, boolean asNewVersionIfPossible) {
		// Index values keyed by numeric index id; a repeated id keeps the last value given.
		Map<Long,Object> documentFormIdxs = new HashMap<Long,Object>();
		
		try {	
			if (asIndicies != null) {
				for (int i = 0; i < asIndicies.length; i++) {
					String sIndex = asIndicies[i]; 
					String[] sSet = sIndex.split(";");
					
					String sIndexId = sSet[0];
					String sIndexValue = "";
					
					// The value is everything after the first ';', so it may itself contain ';':
					// '12;a;b' gives id 12 with value 'a;b', while '12' alone gives value ''.
					if(sIndex.contains(";")) {
						sIndexValue = sIndex.substring(sIndex.indexOf(";") + 1);
					}
					log.debug("Index: " + sIndexId + " Value: "+sIndexValue);
					
					// A non-numeric id throws here, which lands in the catch and returns -1 before
					// any index is changed.
					documentFormIdxs.put(Long.valueOf(sIndexId), sIndexValue);
				}
			}	
			
			FileService fs = ServiceFactory.getFileService();
			Long fId = Long.valueOf(fileId);
			// Index changes are written first; the document is then read back so the full-text
			// entry and the archive actions below work from the stored values.
			fs.changeFileIndexes(fId, documentFormIdxs, asNewVersionIfPossible);
			
			DocumentService ds = ServiceFactory.getDocumentService();
			WfDocument doc = ds.getDocument(fId);
			DocumentClass dc = ServiceFactory.getDocumentClassService().get(doc.getDocumentClassId());

			// Rebuilds the full-text search entry for this file, passing the document id and its
			// document class.
			DocumentUpload.setFullIndexSearch(fId, doc.getId(), dc);
			
			// event NEW_DOCUMENT_IN_ARCHIVE
			ServiceFactory.getDocumentClassActionService().executeArchiveActions(doc, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
		} catch (Exception e) {
			// Any failure is logged and reported as -1, including one raised after the indexes
			// were already changed.
			log.error(e.getMessage(), e);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Metoda zapisuje indeksy dla dokumentu w archiwum
	 * @param userName - nazwa u¿ytkownika
	 * @param docClassId - identyfikator klasy dokumentu
	 * @param fileId - identyfikator pliku
	 * @param asIndicies - tablica indeksów
	 * @param sOCRContent - tresc OCR
	 * @return <br>
	 * 0 - dodano indeksy<br>
	 * -1 - nieda³o siê dodaæ indeksów do dokumentu<br>
	 */
	@Override
	public int SaveIndeciesInArchiveOCR(String userName, String docClassId,
			String fileId, String[] asIndicies, 
			String sOCRContent) {
		
		// Entries are parsed the same way as in SaveIndeciesInArchive: 'id;value' with the value
		// taken after the first ';'.
		Map<Long,Object> documentFormIdxs = new HashMap<Long,Object>();
		
		try {	
			if (asIndicies != null) {
				for (int i = 0; i < asIndicies.length; i++) {
					String sIndex = asIndicies[i]; 
					String[] sSet = sIndex.split(";");
					
					String sIndexId = sSet[0];
					String sIndexValue = "";
					
					if(sIndex.contains(";")) {
						sIndexValue = sIndex.substring(sIndex.indexOf(";") + 1);
					}
					log.debug("Index: " + sIndexId + " Value: "+sIndexValue);
					
					documentFormIdxs.put(Long.valueOf(sIndexId), sIndexValue);
				}
			}	
			
			FileService fs = ServiceFactory.getFileService();
			Long fId = Long.valueOf(fileId);
			// Calls the two-argument changeFileIndexes, so no new-version flag is passed here.
			fs.changeFileIndexes(fId, documentFormIdxs);
			
			DocumentService ds = ServiceFactory.getDocumentService();
			WfDocument doc = ds.getDocument(fId);
			DocumentClass dc = ServiceFactory.getDocumentClassService().get(doc.getDocumentClassId());

			// The full-text entry is built with the given OCR text as well.
			DocumentUpload.setFullIndexSearchWithOCR(fId, doc.getId(), dc, sOCRContent);
			
			// event NEW_DOCUMENT_IN_ARCHIVE
			ServiceFactory.getDocumentClassActionService().executeArchiveActions(doc, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Metoda zapisuje plik w archiwum
	 * @param userName - nazwa u¿ytkownika
	 * @param docClassId - identyfikator klasy dokumentu
	 * @param sFilePath - sciezka do pliku
	 * @param sSize - wielkosc pliku w bajtach
	 * @param sPageCount - liczba stron pliku 
	 * @param sDescription - opis pliku
	 * @param sOCRContent - tresc OCR
	 * @param abFile - plik w postaci tablicy bajtow
	 * @return <br>
	 * liczba wieksza od 0 - dodano plik i jego identyfikator<br>
	 * -1 - nieda³o siê dodaæ elementu do archiwum<br>
	 */
	@Override
	public int SaveDocumentInArchive(String userName, String docClassId,
			String sFilePath, String sSize, String sPageCount,
			String sDescription, String sOCRContent, byte abFile[]) {	
		
		// Starts at -1 so a failure anywhere below is reported as -1.
		Long lFileId = new Long(-1);
		
		try {
			// The file name is whatever follows the last '/' or '\', so both path styles work:
			// 'C:\scan\a.pdf' gives 'a.pdf', and a bare 'a.pdf' has lastIndexOf -1 on both and
			// keeps the whole string.
			int slashIdx = Math.max(sFilePath.lastIndexOf('/'), sFilePath.lastIndexOf('\\'));			
			String sFileName = sFilePath.substring(slashIdx + 1);
			
			// to stream
			InputStream is = new ByteArrayInputStream(abFile);
			
			// FileService is taken from the Spring context here rather than from ServiceFactory.
			FileService fs = SpringContext.getBean(FileService.class);
			FileSaver saver = fs.getFileSaver();
			
			// The definition carries class id, name, description, uploading user and content
			// stream; the saver stores the file and returns its new record, whose id becomes the
			// result.
			DocumentDefinition fd = new DocumentDefinition();
			fd.setDocumentClassId(new Long(docClassId));
			fd.setFileName(sFileName);
			fd.setDescription(sDescription);
			fd.setUserName(userName);			
			fd.setInputStream(is);
			
			//dodanie zewnetrznego pliku do archiwum
			lFileId = saver.addFile(fd).getId();							
		} catch (Exception e) {
			// Errors are only logged and the -1 above is returned. A saved id goes back through
			// intValue, which keeps the low 32 bits, so only ids that fit in an int come back
			// unchanged.
			log.error(e.getMessage(), e);
		}
		// zwracanie problemu
		return lFileId.intValue();
	}
	
	@Override
	public int SaveDocumentInArchiveShort(String userName, String docClassId,
			String sFilePath, String sSize, String sPageCount,
			String sDescription, String sOCRContent, short abFile[]) {	
		
		int iFileId = -1;
		
		try {
			// Each short is narrowed to its low 8 bits, so callers may send byte values as 0..255
			// or -128..127: 200 becomes byte -56, the same bit pattern 0xC8.
			byte[] bytes = new byte[abFile.length];
			for (int i = 0; i < abFile.length; i++) {
				bytes[i] = (byte)abFile[i];
			}
			
			// Delegates to the byte variant; its -1 on failure passes straight through.
			iFileId = SaveDocumentInArchive(
					userName,
					docClassId,
					sFilePath,
					sSize,
					sPageCount,
					sDescription,
					sOCRContent,
					bytes);			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
				
		return iFileId;
	}
	
	@Override
	public int SaveDocumentInArchiveShortPart(
			String sFileId, short abFile[]) {
		
		// Same narrowing to the low 8 bits of each short as SaveDocumentInArchiveShort.
		byte[] bytes = new byte[abFile.length];
		for (int i = 0; i < abFile.length; i++) {
			bytes[i] = (byte)abFile[i];
		}
		// The converted chunk is appended through the byte variant, whose return value is passed
		// on.
		return SaveDocumentInArchivePart(sFileId, bytes);
	}
	
	/**
	 * Appends a chunk to an archived file: the stored file is unpacked and decrypted into a
	 * temporary copy, the chunk is added at its end, and the result is encrypted, compressed and
	 * written back over the stored file. Returns the file id on success and -1 on any failure.
	 */
	@Override
	public int SaveDocumentInArchivePart(String sFileId, byte abFile[]) {	
		
		
		InputStream is = null;
		InputStream fis = null;
		OutputStream fos = null;
		File file;
		File tempFile = null;
		
		try {			
			
			is = new ByteArrayInputStream(abFile);
			
			FileService fs = SpringContext.getBean(FileService.class);
			// The file record is loaded with 'documentClass' requested, since encryptFile and
			// compress below are given the record's document class.
			WfFile wfFile = fs.getFile(Long.valueOf(sFileId), "documentClass");
			
			file = new File(wfFile.getFullPath());
			
			// cipher
			fis = new FileInputStream(file);
			// Reading undoes the storage steps in reverse order, uncompress first and decrypt
			// second, because writing below encrypts first and compresses second.
			fis = ZipArchiverManager.uncompress(fis, wfFile);
			fis = CipherManager.decryptFile(fis, wfFile);
			
			// The temporary copy sits next to the stored file with 'temp' added to its path;
			// finally deletes it on success and failure alike.
			tempFile = new File(wfFile.getFullPath() + "temp");
			
			// save uncompressed, uncipher file
			fos = new FileOutputStream(tempFile);
			// The plain content is written and closed before the file is reopened in append mode,
			// so the new chunk lands after the full old content.
			IOUtils.copy(fis, fos);
			fis.close();
			fos.close();
			
			// append
			fos = new FileOutputStream(tempFile, true);
			// Append mode (true) keeps the decrypted old content and adds the chunk after it.
			IOUtils.copy(is, fos);
			fos.close();
			
			// copy as cipher & compressed
			fis = new FileInputStream(tempFile);
			// Re-encrypts with the class settings, then compresses, matching the reverse order
			// used when reading.
			fis = CipherManager.encryptFile(fis, wfFile.getDocumentClass(), wfFile);
			fis = ZipArchiverManager.compress(fis, wfFile.getDocumentClass(), wfFile);
			
			fos = new FileOutputStream(file);
			// The record's size is set from the processed stream's available() count and saved
			// before the bytes are copied into the stored file.
			wfFile.setSize(Long.valueOf(fis.available()));
			fs.updateFile(wfFile);
			
			IOUtils.copy(fis, fos);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		} finally {
			// All streams are closed quietly whether or not an error happened; closeQuietly
			// ignores nulls and errors on close.
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);			
			FileUtils.deleteQuietly(tempFile);
		}		
		
		// Returns the id parsed from the argument, not a value read from the record.
		return Integer.valueOf(sFileId);
	}
	
	/**
	 * Metoda zwraca listê procesów dla danego u¿ytkownika
	 * @param userName - nazwa u¿ytkownika
	 * @return <br>
	 * tablica procesów w postaci: <identyfikator procesu>;<identyfikator zadania>;<nazwa procesu>;<nazwa zadania>
	 */
	@Override
	public String[] GetTasksForUser(String userName) {
		
		log.debug("GetTasksForUser:" + userName);
		
		String procid;
		String procname;
		ArrayList<String> alTasks =  new ArrayList<String>();
		
		// Joins processes, assignments and activities on the assignment's process and activity
		// ids, keeps rows assigned to the given resource and orders them by activation time,
		// oldest first; accepted and not-yet-accepted assignments are both included.
		String sQuerry = "select processes.id as procid, processes.name as procname, processes.description as procdescr, assignmentstable.activityid as activid, activities.name as actname, activities.activated as actstarttime " +
					 ",assignmentstable.activityprocessid, assignmentstable.resourceid, assignmentstable.isaccepted from processes, assignmentstable, activities " +
					 "where processes.id = assignmentstable.activityprocessid and activities.id = assignmentstable.activityid " + 					 
					 "and assignmentstable.resourceid = ? ORDER BY actstarttime";
		
		//mechanizm połączenia z obsługą błędów(try/catch)						
		Connection con = null;			
		PreparedStatement st = null;
		
		try {
			con = DBManagement.ConnectToDB();
			st = con.prepareStatement(sQuerry);
			// The user name is bound as a parameter and matched exactly against the resource id.
			st.setString(1, userName);
			ResultSet rs = st.executeQuery();
		 
			log.debug(sQuerry);
			while (rs.next()) {						
			
				String assgid = rs.getString("activid");
				procid = rs.getString("procid");
				procname = rs.getString("procname");
				String actname = rs.getString("actname");
				
				log.debug("assgid:" + assgid +"    procid:" + procid );
				// Each row becomes 'processId;activityId;processName;activityName', for example
				// 'p1;a7;Order;Approve'.
				String sTask = procid + ";" + assgid + ";" + procname + ";" + actname;
				alTasks.add(sTask);
				
			}			 			
		} catch (SQLException e) {
			// On an SQL error the rows read so far are still returned; with none read the result
			// is an empty array.
			log.error(e.getMessage(), e);
		} finally {
			// The statement is closed before the connection is handed back to DBManagement.
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sqle) {
					log.error(sqle.getMessage(), sqle);
				}
			}
			DBManagement.CloseConnection(con);
		}
		
		String[] asTasks = new String[alTasks.size()];
		for (int i = 0; i < alTasks.size(); i++) {
			String sTask = alTasks.get(i);
			asTasks[i] = sTask;
		}
		
		return asTasks;
	}
	
	/**
	 * Metoda zwraca identyfikator pakietu na podstawie identyfikatora procesu
	 * @param processDefinitionId - identyfikator procesu
	 * @return identyfikator pakietu
	 */	
	@Override
	public String GetPackageId(String processDefinitionId) {
		try {
			String packageId = SharkFunctions.getPackageManager()
					.getPackageIdByProcessDefinitionId(processDefinitionId);
			return packageId;
		} catch (Exception e) {
			// Any failure from the package manager is logged and reported as null.
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Metoda pobiera wszystkie dostêpne definicje zadañ, w których u¿ytkownik mo¿e byæ osob¹ wykonuj¹c¹
	 * @param userName - nazwa u¿ytkownika
	 * @param procDefId - identyfikator definicji procesu
	 * @return tablica definicji zadañ
	 */	
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public String[] GetTaskDefsForUser(String userName, String procDefId) {
		// uzytkownik ma uprawnienia przypisane na poziomie roli

		org.enhydra.shark.xpdl.elements.Package pack = null;	
		
		
		HashMap <String,String>	hmActInfo = null;
		
		
		UsersManagement usersManagement = null;	
		ArrayList<String> allUsersForRole;
		
		
		try {
			// Resolves the XPDL package that holds the process definition; a missing package
			// throws into the catch and the method returns null.
			pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
			
			if (pack == null) {
				throw new Exception("Pakiet pusty!");
			}			
			hmActInfo = new HashMap <String,String>();	
			
			// UsersManagement is bound to this package so role membership is looked up within it.
			usersManagement = new UsersManagement(pack.getId());
			WorkflowProcess wp = pack.getWorkflowProcess(procDefId);	
			
			//GetActivity
			Activities activities = wp.getActivities();
			for (int i = 0; i < activities.size(); i++) {
				Activity activity = (Activity) activities.get(i);
				
				String packageId = pack.getId();		    
			    // The performer is a role id local to the package and process; the role service
			    // maps it to the Role whose id is used to list members.
			    String roleId = activity.getPerformer();
			    
				Role role = ServiceFactory.getRoleService()
						.getRole(packageId, procDefId, roleId);
				
			    // A role lookup that fails for any one activity ends the whole call in the catch,
			    // so no partial list is returned.
			    allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
				
				/**
				 * Je¿eli u¿ytkownik nale¿y do roli wykonuj¹cej zadanie
				 * to mo¿e je wykonywaæ
				 */
				
				if(allUsersForRole.contains(userName) || userName.compareToIgnoreCase("admin")==0) {			
						
					// An activity is listed when the user is a member of its performer role, or
					// when the user name equals 'admin' in any letter case, which skips the role
					// check.
					hmActInfo.put(activity.getId(), activity.getName());
				}
			}
			
			// Flattens the map into id/name pairs, so two activities give [id1, name1, id2,
			// name2]; pair order follows HashMap iteration and an activity id seen twice appears
			// once.
			String[] result = new String[hmActInfo.size()*2];
			Set<String> ksActIds = hmActInfo.keySet();
			Iterator<String> itrActIds = ksActIds.iterator();
			
			int i = 0;
			while(itrActIds.hasNext()) {
				result[i] = itrActIds.next();
				i++;
				result[i] = hmActInfo.get(result[i-1]);
				i++;
			}
			
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Metoda zwraca wszystkie definicje procesów, do których u¿ytkownik ma dostêp
	 * @param  userName - nazwa u¿ytkownika
	 * @return tablica definicji procesów
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public String[] GetProcessDefsForUser(String userName) {		
		
		org.enhydra.shark.xpdl.elements.Package pack = null;
		
		HashMap <String,String>	hmProcInfo = null;
		UsersManagement usersManagement = null;
		ArrayList<String> allUsersForProcess;
		
		Connection con = null;
		Statement st = null;
		
		try {			
			usersManagement = new UsersManagement();			
			hmProcInfo = new HashMap <String,String>();	
			
			// Every process of every loaded package is checked; membership comes from
			// GetAllUsersForProcess rather than from per-activity roles.
			List<WorkflowProcess> processes = SharkFunctions.getPackageManager().getAllWorkflowProcesses();
	
			for(WorkflowProcess wp : processes) {  	
			
				// The same 'admin' name bypass as GetTaskDefsForUser applies below.
				allUsersForProcess = usersManagement.GetAllUsersForProcess(wp.getId());
				
				/**
				 * Je¿eli u¿ytkownik nale¿y do roli wykonuj¹cej zadanie
				 * to mo¿e je wykonywaæ
				 */
				if(allUsersForProcess.contains(userName) || userName.compareToIgnoreCase("admin")==0) {
					hmProcInfo.put(wp.getId(), wp.getName());
				}
			}			
			
			// Same flat id/name layout as GetTaskDefsForUser; no visible processes gives an empty
			// array.
			String[] result = new String[hmProcInfo.size()*2];
			
			Set<String> ksProcIds = hmProcInfo.keySet();
			Iterator<String> itrProcIds = ksProcIds.iterator();
			
			int i = 0;
			while(itrProcIds.hasNext()) {
				result[i] = itrProcIds.next();
				i++;
				result[i] = hmProcInfo.get(result[i-1]);
				i++;
			}
			
			return result;
		}catch (Exception e) {
			log.error(e.getMessage(), e);
		}	
		// Reached only after an exception, so an error gives null while no matches give an empty
		// array.
		return null;
	}

	/**
	 * Metoda pobiera wszystkie zmienne procesowe dla danego zadania
	 * @param  userName - nazwa u¿ytkownika
	 * @param  procDefId - identyfikator definicji procesu
	 * @param  actDefId - identyfikator definicji zadania
	 * @return tablica zmiennych procesowych
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public ElementData[] GetTaskDef(String userName, String procDefId,
			String actDefId) {	

		org.enhydra.shark.xpdl.elements.Package pack = null;
		WorkflowProcess workflowProcess = null;
		Activity activity = null;
		
		DataFields dataFields = null;
		ExtendedAttributes extendedAttributes = null;		
		
		UsersManagement usersManagement = null;	
		DBManagement dbManagement = null;
		UserGroupAdministration userGroupAdministration = null;
		
		ArrayList<ElementData> alElementData = null;
		ElementData[] tabElementData = null;
		
		// Counter shared across the attribute loop; each VARIABLE_SET or VARIABLE_SET_VIEW
		// attribute increments it before its fields are built, so the first set gets 1 and the
		// second 2.
		int variableSetId = 0;
		
		try {		
			//Pobranie pakietu dla procesu
			pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
			
			if (pack == null) {
				throw new Exception("Pakiet pusty!");
			}
			
			usersManagement = new UsersManagement(pack.getId());
			dbManagement = new DBManagement();
			
			//Uzyskanie interfestu dla zarzadzania grupami i uzytkownikami
			userGroupAdministration = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
			
			workflowProcess = pack.getWorkflowProcess(procDefId);	
			
			//Pobranie definicji konkretnej aktywnosci
			activity = (Activity) workflowProcess.getActivity(actDefId);
			
			String packageId = pack.getId();		    
		    String roleId = activity.getPerformer();
			Role role = ServiceFactory.getRoleService()
					.getRole(packageId, procDefId, roleId);
			
			// Access check: the user must be in the activity's performer role unless the name is
			// 'admin' in any case; otherwise the exception ends in the catch and null is returned.
			ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
			
			/**
			 * Je¿eli u¿ytkownik nale¿y do roli wykonuj¹cej zadanie
			 * to mo¿e je wykonywaæ
			 */
			if(!allUsersForRole.contains(userName) && userName.compareToIgnoreCase("admin")!=0) {				
				throw new Exception("Uzytkownik: " + userName+" nie moze pobrac definicji zadania: "+actDefId);
			}
			
			// Fields are collected in attribute order, then in line order within each attribute.
			alElementData = new ArrayList<ElementData>();
			
			//Pobranie informacji o dostepnych zmiennych procesowych
			dataFields = workflowProcess.getDataFields();
			
			//Pobranie dodatkowych parametrow definicji zadania
			extendedAttributes = activity.getExtendedAttributes();
				
			// Only the activity's extended attributes decide which variables appear; an activity
			// without them yields an empty array, not null.
			if (extendedAttributes != null && extendedAttributes.size() > 0) {
				//Przegladanie wszystkich parametrow zdefiniowanych dla zadania
				for (int i = 0; i < extendedAttributes.size(); i++) {
					ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributes
							.get(i);
					
					String extendedAttributeName = extendedAttribute.getName();
					String extendedAttributeValue = extendedAttribute.getVValue();

					// Five attribute names are recognised, ignoring case: VIEW, UPDATE and HIDDEN
					// each name one variable, and the two VARIABLE_SET kinds name a group. Other
					// attributes are skipped.
					if (extendedAttributeName
							.compareToIgnoreCase("VariableToProcess_VIEW") == 0
							|| extendedAttributeName
									.compareToIgnoreCase("VariableToProcess_UPDATE") == 0
							|| extendedAttributeName
							.compareToIgnoreCase("VariableToProcess_HIDDEN") == 0 
							|| extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0
							|| extendedAttributeName
							.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0){

						String[] extendedAttributeValueTab = extendedAttributeValue
								.split("\n");
						
						ArrayList<String> alVariableNames = new ArrayList<String>();
						HashMap<String, String> hmCheckIndex = new HashMap<String, String>();
						
						if(extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0 ||
								extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0){
							
							// Incremented per set attribute, even one whose names match no data
							// field, so set numbers follow the attribute order.
							variableSetId++;
							
							String sCheck = "CHECKINDEX";
							String sOnAddNewSet = "ONADDNEWSET";
							String sVerification = "VERIFICATION";
							
							/**
							 * Pobieranie tylko potrzebnych wartosci
							 */
				
							for(int eav=0;eav<extendedAttributeValueTab.length;eav++){
								
								// A CHECKINDEX line drops the keyword and the one separator
								// character after it, then splits on '=>'; the pair is stored
								// reversed, so 'CHECKINDEX:a=>b' maps b to a and field b later
								// gets a as its checkIndexParent.
								if(extendedAttributeValueTab[eav].startsWith(sCheck)){
									String checkIndexTMP = extendedAttributeValueTab[eav].substring(sCheck.length()+1);	
									String[] checkIndexTabTMP = checkIndexTMP.split("=>");
									//Odwrotnosc poniewaz relacja jest w druga strone
									hmCheckIndex.put(checkIndexTabTMP[1],checkIndexTabTMP[0]);
									
								}else if(extendedAttributeValueTab[eav].startsWith(sOnAddNewSet) ||
										extendedAttributeValueTab[eav].startsWith(sVerification)){
									// wpisy ONADDNEWSET i VERIFICATION sa pomijane
								}else{
									// Any other line of a set attribute is taken as a variable
									// name; blank or unknown names are dropped below because no
									// data field matches them.
									alVariableNames.add(extendedAttributeValueTab[eav]);									
								}
							}							
						}else{
							// A single-variable attribute contributes only its first line as the
							// name.
							alVariableNames.add(extendedAttributeValueTab[0]);
						}

						for (int varNum = 0; varNum < alVariableNames.size(); varNum++) {
							DataField dataField = dataFields
									.getDataField(alVariableNames.get(varNum));
							// Names with no matching data field in the process are dropped without
							// error.
							if (dataField != null) {
								ElementData elementData = new ElementData();

								elementData.setId(dataField.getId());
								elementData.setName(dataField.getName());
								elementData.setDescription(dataField
										.getDescription());
								// The type is the basic type name taken from the data field's XPDL
								// type.
								elementData.setType(dataField.getDataType()
										.getDataTypes().getBasicType().getType());

								// The VIEW kinds start read-only; a READONLY attribute on the data
								// field is read later and overrides this either way.
								if (extendedAttributeName
										.compareToIgnoreCase("VariableToProcess_VIEW") == 0 || 
										extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0) {
									elementData.setReadOnly(true);
								}
								
								if (extendedAttributeName
										.compareToIgnoreCase("VariableToProcess_HIDDEN") == 0) {
									elementData.setHidden(true);
								}
								
								if(extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0 || 
										extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") == 0){
									
									// Marks set membership and the set number so the client can
									// group fields of one set.
									elementData.setVariableSet(true);
									elementData.setVariableSetId(variableSetId);
									
									// Only fields named on the right side of a CHECKINDEX line get
									// a parent.
									if(hmCheckIndex.containsKey(elementData.getId())){
										elementData.setCheckIndexParent(hmCheckIndex.get(elementData.getId()));
									}
								}

								ExtendedAttributes dataFieldExtendedAttributes = dataField
										.getExtendedAttributes();
								
							
								// The data field's own extended attributes refine the field; when
								// it has none, the else branch sets explicit defaults instead.
								if (dataFieldExtendedAttributes != null
										&& dataFieldExtendedAttributes.size() > 0) {

									if (dataFieldExtendedAttributes
											.containsElement("SUBTYPE")) {

										ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
												.getFirstExtendedAttributeForName("SUBTYPE");
										
										String sSubType = dataFieldExtendedAttribute.getVValue();
										
										elementData.setSubType(sSubType);
									}
									
									if (dataFieldExtendedAttributes
											.containsElement("READONLY")) {

										ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
												.getFirstExtendedAttributeForName("READONLY");
										
										String sReadOnly = dataFieldExtendedAttribute.getVValue();
										
										// 'true' or 'yes' in any case mean read-only; any other
										// value sets false, even for a VIEW attribute.
										if (sReadOnly
												.compareToIgnoreCase("true") == 0
												|| sReadOnly
														.compareToIgnoreCase("yes") == 0) {
											elementData.setReadOnly(true);
										} else {
											elementData.setReadOnly(false);
										}
									}
									
									if (dataFieldExtendedAttributes
											.containsElement("REQUIREMENT")) {

										ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
												.getFirstExtendedAttributeForName("REQUIREMENT");
										
										String sRequirement = dataFieldExtendedAttribute.getVValue();
										
										// 'true' or 'yes' in any case make the field required; any
										// other value clears it.
										if (sRequirement
												.compareToIgnoreCase("true") == 0
												|| sRequirement
														.compareToIgnoreCase("yes") == 0) {
											elementData.setRequirement(true);
										} else {
											elementData.setRequirement(false);
										}
									}
									
									if (dataFieldExtendedAttributes
											.containsElement("REG_EXPRESSION")){

										ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
										.getFirstExtendedAttributeForName("REG_EXPRESSION");
										
										String sRegExpression = dataFieldExtendedAttribute.getVValue();
										
										// The pattern text is passed on as is, for the client to
										// apply.
										elementData.setRegExpression(sRegExpression);
									}

									if (dataFieldExtendedAttributes
											.containsElement("VALUES")) {

										ExtendedAttribute dataFieldExtendedAttribute = dataFieldExtendedAttributes
												.getFirstExtendedAttributeForName("VALUES");
										
										String sValues = dataFieldExtendedAttribute.getVValue();
										
										// ROLEUSERS builds the values from people, but only for
										// single-variable attributes; inside a variable set the
										// literal text falls to the last branch and becomes the
										// one value 'ROLEUSERS'.
										if (sValues.compareToIgnoreCase("ROLEUSERS") == 0 && 
												extendedAttributeName.compareToIgnoreCase("VARIABLE_SET") != 0 &&
												extendedAttributeName.compareToIgnoreCase("VARIABLE_SET_VIEW") != 0) {
											
											ArrayList<String> alUserIds = new ArrayList<String>();
											
											for(int z=1; z <extendedAttributeValueTab.length; z++){
												String[] sExtAttrValTMP = extendedAttributeValueTab[z].split("=");
												if(sExtAttrValTMP[0].compareToIgnoreCase("role")==0){											
													// Reuses roleId and role for the source role; the
													// access check that used them has already run.
													roleId = sExtAttrValTMP[1];
													role = ServiceFactory.getRoleService()
															.getRole(packageId, procDefId, roleId);
													ArrayList<String> alRoleUsers = usersManagement.GetAllUsersForRole(role.getId());
													for(int ru=0;ru<alRoleUsers.size();ru++){								
														if(!alUserIds.contains(alRoleUsers.get(ru))){
															alUserIds.add(alRoleUsers.get(ru));
														}
													}
												}else if(sExtAttrValTMP[0].compareToIgnoreCase("group")==0){
													String groupId = sExtAttrValTMP[1];
													ArrayList<String> alGroupUsers = usersManagement.GetAllUsersForGroup(groupId);
													for(int gu=0;gu<alGroupUsers.size();gu++){								
														if(!alUserIds.contains(alGroupUsers.get(gu))){
															alUserIds.add(alGroupUsers.get(gu));
														}			
													}
												} else if (sExtAttrValTMP[0].compareToIgnoreCase("ou") == 0){
													// For an organizational unit, the positions in that
													// unit are loaded with their users joined in the
													// same query.
													String organizationalUnitId = sExtAttrValTMP[1];
													List<String> positionOrganizationalUnitIds = new ArrayList<String>();
													positionOrganizationalUnitIds.add(organizationalUnitId);
													
													PositionFinder ps = FinderFactory.getPositionFinder();
													
													DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
													dc.createAlias("organizationalUnit", "ou");
													dc.setFetchMode("user", FetchMode.JOIN);
													dc.add(Restrictions.eq("ou.id", organizationalUnitId));
													List<Position> positions = ps.findByCriteria(dc);
													
													for (Position p : positions) {
														// Vacant positions (no user) are skipped, and a user
														// already collected from an earlier source is not
														// added twice.
														if (p.getUser() != null && !alUserIds.contains(p.getUser().getUserName())) {
															alUserIds.add(p.getUser().getUserName());
														}														
													}													
												}										
											}
									
											// ADVANCELISTBOX entries are the user name, a newline
											// and the real name from the engine's user
											// administration; any other subtype gets plain user
											// names in first-seen order.
											if (elementData.subType.compareToIgnoreCase("ADVANCELISTBOX") == 0) {
												String[] tabValuesTMP = new String[alUserIds.size()];
												for (int alb = 0; alb < alUserIds.size(); alb++) {
													
													tabValuesTMP[alb] = alUserIds.get(alb)
															+ "\n"
															+ userGroupAdministration
															.getUserRealName(alUserIds.get(alb));
												}
												elementData
												.setValues(tabValuesTMP);
											} else {
												String[] tabValuesTMP = new String[alUserIds.size()];
												
												for (int lb = 0; lb < alUserIds.size(); lb++) {
													tabValuesTMP[lb] = alUserIds.get(lb);
												}
												elementData.setValues(tabValuesTMP);
											}										
										} else if (sValues.startsWith("<") && sValues.endsWith(">")) {
											elementData.setValueFromFile(true);
										} else {
											// Otherwise each line of VALUES is one allowed value.
											String[] tabValuesTMP = sValues.split("\n");
											elementData.setValues(tabValuesTMP);
										}
									}

								} else {
									// Explicit defaults for a data field without extended
									// attributes; this also clears the read-only flag set from a
									// VIEW attribute.
									elementData.setReadOnly(false);
									elementData.setRequirement(false);
									elementData.setRegExpression("");
									elementData.setSubType("");
									elementData.setValues(null);
								}	
								
								// A variable named by two attributes is added twice, once per
								// attribute.
								alElementData.add(elementData);
							}
						}
					}
				}
			}
		
			tabElementData = new ElementData[alElementData.size()];
			
			for(int k=0; k<alElementData.size(); k++){
				tabElementData[k] = alElementData.get(k);
			}	
			
			return tabElementData;
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Errors anywhere, including a denied user or a missing package, yield null.
		return null;
	}

	/**
	 * Metoda tworz¹ca nowy proces w systemie
	 * @param  sUserName - nazwa u¿ytkownika
	 * @param  sPackageId - identyfikator pakietu, w którym ma zostaæ stworzony nowy proces
	 * @param  sProcessDefId - identyfikator definicji procesu
	 * @param  hmVariables - tablica wszystkich wartoœci dla wszystkich potrzebnych zmiennych procesu
	 * @return <br>
	 * 0 - zawsze, bledy sa jedynie logowane<br>
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public int CreateProcess(String sUserName, String sPackageId,
			String sProcessDefId, String[] hmVariables) {
		
		int iRet = 0;
		
		WfProcess shProcess = null;
		String sProcNameMask = "";
		// Looks the package up by id first.
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions
				.getPackageManager().getPackage(sPackageId);
		
		// When sPackageId is not a loaded package id, the package is found from the process
		// definition instead; createProcess below still receives the original sPackageId.
		if (pack == null) {
			// kiedy sPackageId == <default>, pack == null, stad:
			pack = SharkFunctions.getPackageManager()
					.getPackageByProcessDefinitionId(sProcessDefId);
		}
		log.debug("ok");
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		String sProcName = "";
		log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
		
		try {
			// Creates the process under the configured admin account; the connection is
			// disconnected only after a successful start.
			connectAsAdmin(shConn);
			shProcess = shConn.createProcess(sPackageId, sProcessDefId);
			log.debug("Creating process OK ..." + sPackageId + " "
					+ sProcessDefId);
			
			// pobranie workflow w którym ma zostaæ stworzony proces
			WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
			// If the definition is not found in the package, the process stays created but is
			// neither filled nor started, and 0 is still returned.
			if (wp != null) {
				Tools tool = new Tools();				
				
				// The caller's values are turned into a lookup from variable name to value text.
				HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);				
											
				// Runs before the context is read, so whatever it sets there is part of the map
				// below and a caller value for the same variable replaces it.
				Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
				
				//Pobranie contextu procesu(zmiennych procesowych)
				Map processContextMap = shProcess.process_context();
				// Iterates the process's own variables, not the caller's, so caller entries for
				// unknown names are ignored.
				Iterator iterProcessVariable = processContextMap.keySet()
						.iterator();
				log.debug("processContextMap.keySet():"
						+ processContextMap.keySet().size());
				
				
				String sVariableValue, sVariableName;
				sVariableValue = "";
				
				log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
				// przegladanie wszystkich zmiennych procesowych
				while (iterProcessVariable.hasNext()) {					
					sVariableValue = "";
					sVariableName = (String) iterProcessVariable.next();
					
					String sIndexId = (String) hmIndecies.get(sVariableName);
					
					// A variable missing from the caller's values, or given as '', keeps its
					// current value.
					if(sIndexId == null || sIndexId.compareTo("") == 0) {
						log.debug("sVariableName: " + sVariableName
								+ " sVariableValue:" + sVariableValue);
						continue;
					}
										
					sVariableValue = sIndexId;
					
					log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
					
					log.debug("Odczyt zmiennej dla procesu :" + sProcName
							+ "| sVariableName:" + sVariableName
							+ " sVariableValue:" + sVariableValue);
					// The current value's runtime class decides how the text is converted; a
					// variable whose current value is null fails every instanceof and is stored as
					// text.
					Object c = processContextMap.get(sVariableName);
					
					if (c instanceof Double) {
						try {
							log.debug("double1:"+sVariableValue);
							// Double text is normalised: backslashes and spaces removed and commas
							// turned into dots, so '1 234,5' becomes '1234.5' and parses to
							// 1234.5; text that still fails to parse stores 0.0.
							sVariableValue = sVariableValue.replaceAll("[\\\\]", "");// usuwa
																						// ukosniki
																						// tyl
							sVariableValue = sVariableValue.replaceAll("[,]", ".");
							sVariableValue = sVariableValue.replaceAll("[ ]", "");// usuwanie
																					// spacji
							log.debug("double2:"+sVariableValue);
							Double d = new Double(sVariableValue);
							log.debug("double:"+d);
							if (d == null) {
								d = Double.valueOf("0");
							}
							c = (Object) d;
						} catch (Exception e) {
							c = (Object) new Double("0");
							c = (Object) Double.valueOf("0");
							log.error(e.getMessage(), e);
						}
					} else if (c instanceof Float) {
						// Float and Long text is parsed as is; a bad value throws to the outer
						// catch, which skips the rest of the loop, the context save and the start.
						c = (Object) Float.valueOf(sVariableValue);
					} else if (c instanceof Long) {
						c = (Object) new Long(sVariableValue);
					} else if (c instanceof Boolean) {
						if (sVariableValue == null)
							sVariableValue = "NIE";
						// A Boolean becomes true only for 'TAK' or 'on' in any case; every other
						// text is false.
						if (sVariableValue.compareToIgnoreCase("TAK") == 0 || 
								sVariableValue.compareToIgnoreCase("on")==0) {
							c = (Object) Boolean.valueOf("true");
						} else {
							c = (Object) Boolean.valueOf("false");
						}
					} else if (c instanceof Date) {
						Date dt = null;
						try {
							if (sVariableValue == null
									|| sVariableValue.compareToIgnoreCase("") == 0) {
								// Date text goes through the deprecated Date.parse; text it cannot
								// parse gives the epoch, Date(0), instead of failing.
								dt = new Date(0);
							} else {
								dt = new Date(Date.parse(sVariableValue));
							}
							c = (Object) dt;
						} catch (Exception e) {
							dt = new Date(0);
							c = (Object) dt;
							log.debug("ERROR:" + e.getMessage());
						}
					} else {
						// Any other type, including String, stores the text unchanged.
						c = (Object) sVariableValue;
					}
					// zapis contextu
					log.debug("Ustawienie contextu dla procesu :" + sProcName);
					try {
						// An error from put is logged at debug level and the loop carries on with
						// the next variable.
						processContextMap.put(sVariableName, c);
					} catch (Exception e) {
						log.debug("ERROR:" + e.getMessage());
					}
					log.debug("Ustawienie contextu dla procesu :" + sProcName
							+ "  OK");					
					
					log.debug("sVariableName: " + sVariableName
							+ " sVariableValue:" + sVariableValue);
				}
				
				// The edited map is written back to the process in one call after the loop, before
				// anything is saved or started.
				shProcess.set_process_context(processContextMap);
				log.debug("Ustawienie contextu zmiennej DocIds dla procesu :"
						+ sProcName + "    OK");

				// zapisanie do bazy przypisanee wartosci zmiennych procesowych
				// do zmiennych procesowych w archiwum
				DBManagement dbm = new DBManagement();
				
				// The same values are then saved to the database, per the comment above, into the
				// archive's process variables.
				dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);

				// Locale data is created from the process key, name and definition id before the
				// process starts.
				ProcessLocale.createProcessLocale(shProcess.key(),
						 shProcess.name(), sProcessDefId);
				
				// next steps.
				log.debug("Starting process:" + sProcName);
				
				// start porcess
				shProcess.start();
				log.debug("Starting process:" + sProcName + " successful");
				
				// Disconnect happens only on this success path.
				shConn.disconnect();
			}			
		} catch (BaseException e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotConnected e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotEnabled e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (InvalidData e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (UpdateNotAllowed e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (Exception e) {
			log.debug("Error in Creating process:" + e.getMessage() + " :"
					+ sProcName);
			log.error(e.getMessage(), e);			
		}		
		// Always 0, so callers cannot tell success from failure by the return value.
		return iRet;
	}
	
	/**
	 * Metoda tworz¹ca nowy proces w systemie
	 * @param  sUserName - nazwa u¿ytkownika
	 * @param  sPackageId - identyfikator pakietu, w którym ma zostaæ stworzony nowy proces
	 * @param  sProcessDefId - identyfikator definicji procesu
	 * @param  hmVariables - tablica wszystkich wartoœci dla wszystkich potrzebnych zmiennych procesu
	 * @param  bCompliteFirstActivity - czy zakonczyc uruchomione zadania na danym procesie
	 * @return <br>
	 * 0 - zawsze, bledy sa jedynie logowane<br>
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public int CreateProcess(String sUserName, String sPackageId,
			String sProcessDefId, String[] hmVariables, boolean bCompliteFirstActivity) {
		
		// Follows the same creation steps as the four-argument CreateProcess; only the optional
		// completion of the first activities after start differs.
		int iRet = 0;
		
		WfProcess shProcess = null;
		String sProcNameMask = "";
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions
				.getPackageManager().getPackage(sPackageId);
		
		if (pack == null) {
			// kiedy sPackageId == <default>, pack == null, stad:
			pack = SharkFunctions.getPackageManager()
					.getPackageByProcessDefinitionId(sProcessDefId);
		}
		log.debug("ok");
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		String sProcName = "";
		log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
		
		try {
			connectAsAdmin(shConn);
			shProcess = shConn.createProcess(sPackageId, sProcessDefId);
			log.debug("Creating process OK ..." + sPackageId + " "
					+ sProcessDefId);
			
			// pobranie workflow w którym ma zostaæ stworzony proces
			WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
			if (wp != null) {
				Tools tool = new Tools();				
				
				HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);				
											
				Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
				
				//Pobranie contextu procesu(zmiennych procesowych)
				Map processContextMap = shProcess.process_context();
				Iterator iterProcessVariable = processContextMap.keySet()
						.iterator();
				log.debug("processContextMap.keySet():"
						+ processContextMap.keySet().size());
				
				
				String sVariableValue, sVariableName;
				sVariableValue = "";
				
				log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
				// przegladanie wszystkich zmiennych procesowych
				while (iterProcessVariable.hasNext()) {					
					sVariableValue = "";
					sVariableName = (String) iterProcessVariable.next();
					
					String sIndexId = (String) hmIndecies.get(sVariableName);
					
					if(sIndexId == null || sIndexId.compareTo("") == 0) {
						log.debug("sVariableName: " + sVariableName
								+ " sVariableValue:" + sVariableValue);
						continue;
					}
										
					sVariableValue = sIndexId;
					
					log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
					
					log.debug("Odczyt zmiennej dla procesu :" + sProcName
							+ "| sVariableName:" + sVariableName
							+ " sVariableValue:" + sVariableValue);
					Object c = processContextMap.get(sVariableName);
					
					if (c instanceof Double) {
						try {
							log.debug("double1:"+sVariableValue);
							sVariableValue = sVariableValue.replaceAll("[\\\\]", "");// usuwa
																						// ukosniki
																						// tyl
							sVariableValue = sVariableValue.replaceAll("[,]", ".");
							sVariableValue = sVariableValue.replaceAll("[ ]", "");// usuwanie
																					// spacji
							log.debug("double2:"+sVariableValue);
							Double d = new Double(sVariableValue);
							log.debug("double:"+d);
							if (d == null) {
								d = Double.valueOf("0");
							}
							c = (Object) d;
						} catch (Exception e) {
							c = (Object) new Double("0");
							c = (Object) Double.valueOf("0");
							log.error(e.getMessage(), e);
						}
					} else if (c instanceof Float) {
						c = (Object) Float.valueOf(sVariableValue);
					} else if (c instanceof Long) {
						c = (Object) new Long(sVariableValue);
					} else if (c instanceof Boolean) {
						if (sVariableValue == null)
							sVariableValue = "NIE";
						if (sVariableValue.compareToIgnoreCase("TAK") == 0 || 
								sVariableValue.compareToIgnoreCase("on")==0) {
							c = (Object) Boolean.valueOf("true");
						} else {
							c = (Object) Boolean.valueOf("false");
						}
					} else if (c instanceof Date) {
						Date dt = null;
						try {
							if (sVariableValue == null
									|| sVariableValue.compareToIgnoreCase("") == 0) {
								dt = new Date(0);
							} else {
								dt = new Date(Date.parse(sVariableValue));
							}
							c = (Object) dt;
						} catch (Exception e) {
							dt = new Date(0);
							c = (Object) dt;
							log.debug("ERROR:" + e.getMessage());
						}
					} else {
						c = (Object) sVariableValue;
					}
					// zapis contextu
					log.debug("Ustawienie contextu dla procesu :" + sProcName);
					try {
						processContextMap.put(sVariableName, c);
					} catch (Exception e) {
						log.debug("ERROR:" + e.getMessage());
					}
					log.debug("Ustawienie contextu dla procesu :" + sProcName
							+ "  OK");					
					
					log.debug("sVariableName: " + sVariableName
							+ " sVariableValue:" + sVariableValue);
				}
				
				shProcess.set_process_context(processContextMap);
				log.debug("Ustawienie contextu zmiennej DocIds dla procesu :"
						+ sProcName + "    OK");

				// zapisanie do bazy przypisanee wartosci zmiennych procesowych
				// do zmiennych procesowych w archiwum
				DBManagement dbm = new DBManagement();
				
				dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);

				ProcessLocale.createProcessLocale(shProcess.key(),
						 shProcess.name(), sProcessDefId);
				
				// next steps.
				log.debug("Starting process:" + sProcName);
				
				// start porcess
				shProcess.start();
				log.debug("Starting process:" + sProcName + " successful");
				
				// With the flag set, every activity still in open.not_running.not_started right
				// after start is updated in the activities table and then completed through the
				// engine, so the process moves past them.
				if(bCompliteFirstActivity){
					log.debug("Zakonczenie uruchomionych zadan");
					
					// Queried after start, so it returns the activities the start just created.
					WfActivityIterator oActivityIterator = shProcess.get_activities_in_state("open.not_running.not_started");
					WfActivity oActivity = null;
					
					// The count is read once and the iterator is walked exactly that many times.
					int nActivity = oActivityIterator.how_many();
					log.debug("Liczba zadan do zakonczenia:"+nActivity);
					
					Connection con = null;
					try {
						// One database connection serves all activities and is closed in finally
						// even when complete throws.
						con = DBManagement.ConnectToDB();
						for(int i = 0; i < nActivity; i++) {
							oActivity = oActivityIterator.get_next_object();
							
							log.debug("Zakonczenie zadania: " + oActivity.key());
							
							// The row is picked by the activity's key; the state value written is
							// used as it stands.
							String sQuerry = "update activities set state = 1000001 where id = '" + oActivity.key() + "'";				
							Statement st = null;
							try {
								st = con.createStatement();
								log.debug(sQuerry);
								int nResult = st.executeUpdate(sQuerry);
								log.debug("Zmienionych rekord\u00f3w: " + nResult);
							} catch (Exception e) { 
								// A failed update is only logged, and the engine completion below
								// still runs.
								log.error(e.getMessage(), e);
							} finally {
								if (st != null) {
									try {
										st.close();		
									} catch (SQLException sqle) {
										log.error(sqle.getMessage(), sqle);
									}
								}
							}
							// Completion follows the table update for each activity; if it throws,
							// the loop stops and the outer catch logs the error.
							oActivity.complete();
						}
						
					} finally {
						DBManagement.CloseConnection(con);	
					}
				}
			}			
		} catch (BaseException e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotConnected e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotEnabled e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (InvalidData e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (UpdateNotAllowed e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (Exception e) {
			log.debug("Error in Creating process:" + e.getMessage() + " :"
					+ sProcName);
			log.error(e.getMessage(), e);			
		}		
		// Always 0, as in the four-argument overload.
		return iRet;
	}
	/**
	 * Metoda tworzy nowa instancje procesu
	 * @param - sUserName - nazwa uzytkownika
	 * @param - sPackageId - identyfikator pakietu
	 * @param - sProcessDefId identyfikator definicji procesu
	 * @param - hmVariables - tablica przekazywanych zmiennych procesowych
	 * @return - identyfikator stworzonego procesu
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public String testingCreateProcess(String sUserName, String sPackageId,
			String sProcessDefId, String[] hmVariables) {
		
		// Returned as '' when creation itself fails.
		String sRet = "";
		
		WfProcess shProcess = null;
		String sProcNameMask = "";
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions
				.getPackageManager().getPackage(sPackageId);
		
		if (pack == null) {
			// kiedy sPackageId == <default>, pack == null, stad:
			pack = SharkFunctions.getPackageManager()
					.getPackageByProcessDefinitionId(sProcessDefId);
		}
		log.debug("ok");
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		String sProcName = "";
		log.debug("Creating process......" + sPackageId + " " + sProcessDefId);
		
		try {
			connectAsAdmin(shConn);
			shProcess = shConn.createProcess(sPackageId, sProcessDefId);
			log.debug("Process ID " + shProcess.key());
			// The process key is captured as soon as the process exists, so it is returned even
			// when later steps fail.
			sRet = shProcess.key();
			log.debug("Creating process OK ..." + sPackageId + " "
					+ sProcessDefId);
			
			// pobranie workflow w którym ma zostaæ stworzony proces
			WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
			if (wp != null) {
				Tools tool = new Tools();				
				
				HashMap hmIndecies = tool.GetMappingForStringArray(hmVariables);				
											
				Tools.SetDefaultVariablesForCreateProcess(sUserName, shProcess, sProcessDefId, pack);
				
				//Pobranie contextu procesu(zmiennych procesowych)
				Map processContextMap = shProcess.process_context();
				Iterator iterProcessVariable = processContextMap.keySet()
						.iterator();
				log.debug("processContextMap.keySet():"
						+ processContextMap.keySet().size());
				
				
				String sVariableValue, sVariableName;
				sVariableValue = "";
				
				log.debug("Uzupe\u0142nienie danych dla procesu :" + sProcName + "......");
				// przegladanie wszystkich zmiennych procesowych
				while (iterProcessVariable.hasNext()) {					
					sVariableValue = "";
					sVariableName = (String) iterProcessVariable.next();
					
					String sIndexId = (String) hmIndecies.get(sVariableName);
					
					if(sIndexId == null || sIndexId.compareTo("") == 0) {
						log.debug("sVariableName: " + sVariableName
								+ " sVariableValue:" + sVariableValue);
						continue;
					}
										
					sVariableValue = sIndexId;
					
					log.debug("sVariableName:" + sVariableName + " sVariableValue:" + sVariableValue);
					
					log.debug("Odczyt zmiennej dla procesu :" + sProcName
							+ "| sVariableName:" + sVariableName
							+ " sVariableValue:" + sVariableValue);
					Object c = processContextMap.get(sVariableName);
					
					if (c instanceof Double) {
						try {
							log.debug("double1:"+sVariableValue);
							sVariableValue = sVariableValue.replaceAll("[\\\\]", "");// usuwa
																						// ukosniki
																						// tyl
							sVariableValue = sVariableValue.replaceAll("[,]", ".");
							sVariableValue = sVariableValue.replaceAll("[ ]", "");// usuwanie
																					// spacji
							log.debug("double2:"+sVariableValue);
							Double d = new Double(sVariableValue);
							log.debug("double:"+d);
							if (d == null) {
								d = Double.valueOf("0");
							}
							c = (Object) d;
						} catch (Exception e) {
							c = (Object) new Double("0");
							c = (Object) Double.valueOf("0");
							log.error(e.getMessage(), e);
						}
					} else if (c instanceof Float) {
						c = (Object) Float.valueOf(sVariableValue);
					} else if (c instanceof Long) {
						c = (Object) new Long(sVariableValue);
					} else if (c instanceof Boolean) {
						if (sVariableValue == null)
							sVariableValue = "NIE";
						if (sVariableValue.compareToIgnoreCase("TAK") == 0 || 
								sVariableValue.compareToIgnoreCase("on")==0) {
							c = (Object) Boolean.valueOf("true");
						} else {
							c = (Object) Boolean.valueOf("false");
						}
					} else if (c instanceof Date) {
						Date dt = null;
						try {
							if (sVariableValue == null
									|| sVariableValue.compareToIgnoreCase("") == 0) {
								dt = new Date(0);
							} else {
								dt = new Date(Date.parse(sVariableValue));
							}
							c = (Object) dt;
						} catch (Exception e) {
							dt = new Date(0);
							c = (Object) dt;
							log.debug("ERROR:" + e.getMessage());
						}
					} else {
						c = (Object) sVariableValue;
					}
					// zapis contextu
					log.debug("Ustawienie contextu dla procesu :" + sProcName);
					try {
						processContextMap.put(sVariableName, c);
					} catch (Exception e) {
						log.debug("ERROR:" + e.getMessage());
					}
					log.debug("Ustawienie contextu dla procesu :" + sProcName
							+ "  OK");					
					
					log.debug("sVariableName: " + sVariableName
							+ " sVariableValue:" + sVariableValue);
				}
				
				shProcess.set_process_context(processContextMap);
				log.debug("Ustawienie contextu zmiennej DocIds dla procesu :"
						+ sProcName + "    OK");

				// zapisanie do bazy przypisanee wartosci zmiennych procesowych
				// do zmiennych procesowych w archiwum
				DBManagement dbm = new DBManagement();
				
				dbm.SaveVariableValuesToDB(pack, shProcess, processContextMap);

				ProcessLocale.createProcessLocale(shProcess.key(),
						 shProcess.name(), sProcessDefId);				
				
				// next steps.
				log.debug("Starting process:" + sProcName);
				shProcess.start();
				log.debug("Starting process:" + sProcName + " successful");
				shConn.disconnect();
			}			
		} catch (BaseException e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotConnected e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (NotEnabled e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (InvalidData e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (UpdateNotAllowed e) {
			log.debug("Error in Creating process" + e.getMessage());
			log.error(e.getMessage(), e);
			
		} catch (Exception e) {
			log.debug("Error in Creating process:" + e.getMessage() + " :"
					+ sProcName);
			log.error(e.getMessage(), e);			
		}		
		// The key, or '' when the process could not be created.
		return sRet;
	}
	
	/**
	 * Metoda testujaca
	 * 
	 * @param - sUserName - nazwa
	 * @param - sPackageId - identyfikator pakietu
	 * @param - sProcId indetyfikator procesu
	 */
	@Override
	public String testingGetActivityID(String sUserName,
			String sPackageId, String sProcId) {
		
		WfProcess shProcess = null;	
		WfActivity oActivity = null;
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		try {
			connectAsAdmin(shConn);
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
			.getExecutionAdministration();
			
			// Engine credentials come from the SchedulerToolAgent properties with double quotes
			// stripped; a missing property makes replaceAll throw and the method returns ''.
			String username = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]",
					"");
			
			String password = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]",
				"");
					
			// The execution administration is connected with the same account as the
			// SharkConnection above.
			ea.connect(username, password, "KlientTestowy", null);
			shProcess = ea.getProcess(sProcId);
						
			// Every activity not yet started is switched to open.running first, so the second
			// query lists those as well.
			WfActivityIterator oActivityIterator = shProcess.get_activities_in_state("open.not_running.not_started");
			oActivity = null;
						
			log.debug("STATE_OPEN_NOT_RUNNING_NOT_STARTED: " + oActivityIterator.how_many() + " zostana wystartowane");				 
			int iCnt = oActivityIterator.how_many();
			
			for(int z=0; z < iCnt; z++) {
				oActivity = oActivityIterator.get_next_object();
				log.debug("uruchamiam zadanie: " + oActivity.key());
				
				oActivity.change_state("open.running");				
			}
			
			// Queried again after the state changes, so it holds the activities just started plus
			// any that were already running.
			oActivityIterator = shProcess.get_activities_in_state("open.running");
			log.debug("STATE_OPEN_RUNNING:" +  oActivityIterator.how_many());
			iCnt = oActivityIterator.how_many();
			String sRet = "";
			for(int z=0; z < iCnt; z++) {
				oActivity = oActivityIterator.get_next_object();
				log.debug("zadanie: " + oActivity.key() );
				// Keys are joined with a trailing space, so two running activities give 'k1 k2 ';
				// none gives ''.
				sRet = sRet + oActivity.key().toString() + " ";
			}
			
			return sRet;
		} catch(Exception e) {
			log.debug(e.getMessage());
			// Any failure is logged at debug level and reported as ''.
			return "";
		}
	}
		
	/**
	 * Metoda testujaca
	 * 
	 * @param - sUserName - nazwa uzytkownika
	 * @param - sPackageId - identyfikator pakietu
	 * @param - sProcessDefId - identyfikator definicji procesu
	 */
	@Override
	public String testingGetConditions(String sUserName, String sPackageId,
			String sProcessDefId) {
		
		String sRet = "";
		WfProcess shProcess = null;
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions
		.getPackageManager().getPackage(sPackageId);
		
		// Here the fallback looks up a package whose id equals the process definition id.
		if (pack == null) {
			// kiedy sPackageId == <default>, pack == null, stad:
			pack = SharkFunctions.getPackageManager().getPackage(sProcessDefId);
		}
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		
		try {
			connectAsAdmin(shConn);
			
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
			.getExecutionAdministration();
			
			String username = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]",
					"");
			
			String password = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]",
				"");
					
			ea.connect(username, password, "KlientTestowy", null);
						
			// When neither lookup found a package, pack is null and this call throws into the
			// catch, giving ''.
			WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
			Transitions transitions = wp.getTransitions();
			
			for (int i = 0; i < transitions.size(); i++) {                                 
				Transition trans = (Transition) (Object) transitions.get(i);
				
				Condition cCond =  trans.getCondition();  
				
				// Each transition adds 'from;to;condition;EOL;', for example 'A;B;x>1;EOL;'; an
				// empty result means either no transitions or an error.
				sRet = sRet + trans.getFrom() + ";" + trans.getTo() + ";"  + cCond.toValue()  + ";" + "EOL" + ";";  

			}
			
			return sRet;
		} catch(Exception e) {
			log.debug(e.getMessage());
			return "";
		}
	}
	
	/**
	 * Metoda testujaca
	 * 
	 * @param - userName - nazwa uzytkownika
	 * @param - packageId - identyfikator pakietu
	 * @param - processId indetyfikator procesu
	 */
	@Override
	public int testingAcceptActivity(String userName,
			String packageId, String processDefId, String processId, 
			String activityId, String[] ssVariables) {
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		
		try
		{
			connectAsAdmin(shConn);			
			
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
			.getExecutionAdministration();
			
			String username = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]",
					"");
			
			String password = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]",
				"");
					
			ea.connect(username, password, "KlientTestowy", null);
				
			// The assignment is found by process id, activity id and user, so the user must hold
			// that assignment.
			WfAssignment wfAssignment = ea.getAssignment(processId,
					activityId, userName);
			
			WfActivity wfActivity = wfAssignment.activity();
						
			Map processContextMap = wfActivity.process_context();
			
			Map activityDBContextMap = new HashMap();		
			activityDBContextMap =  wfActivity.process_context();
			
			// Each entry is 'name=value' split at the first '=', so 'note=a=b' sets note to 'a=b';
			// an entry without '=' throws and the method returns 1.
			for( int i=0; i < ssVariables.length; i++) {
				String sName = ssVariables[i].substring(0, ssVariables[i].indexOf("="));			
				String sValue = ssVariables[i].substring( ssVariables[i].indexOf("=") + 1);			
				log.debug( "parametr " + sName + " = " + sValue);
				
				Object c = processContextMap.get(sName);    
			
				// The variable's current value and the new text go to Tools.SetObjectValue, and
				// its result replaces the variable.
				c = Tools.SetObjectValue(c, sValue);
				
				processContextMap.put(sName, c);
			}
			
			// The result map is set before complete, so the new values are in place when the
			// activity finishes.
			wfActivity.set_result(processContextMap);
			
			wfActivity.complete();		
			
			return 0;
		}
		catch (Exception  e) {
			log.debug(e.getMessage());
			// Returns 0 after a completed activity and 1 after any failure.
			return 1;
		}
	}
	/**
	 * Metoda testujaca
	 * 
	 * @param - sUserName - nazwa uzytkownika
	 * @param - sPackageId - identyfikator pakietu
	 * @param - sProcessId - identyfikator procesu
	 * @param - sActivityId - identyfikato zadania
	 */
	@Override
	public String testingGetActivityState(String sUserName, String sPackageId,
			String sProcessId, String sActivityId) {
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();		
		
		try {
			connectAsAdmin(shConn);
			
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
			.getExecutionAdministration();
			
			String username = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]",
					"");
			
			String password = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]",
				"");
					
			ea.connect(username, password, "KlientTestowy", null);
			
			WfAssignment wfAssignment = ea.getAssignment(sProcessId,
					sActivityId, sUserName);
			
			WfActivity wfActivity = wfAssignment.activity();
			
			// Returns the engine's state text for the assignment's activity, or null on any error.
			return wfActivity.state();
			} catch (Exception e) {
			log.debug(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Metoda testujaca
	 * 
	 * @param - sUserName - nazwa uzytkownika
	 * @param - sPackageId - identyfikator pakietu
	 * @param - sProcessId - identyfikator procesu
	 */
	@Override
	public String testingGetProcessState(String sUserName, String sPackageId,
			String sProcessId) {		
		
		SharkConnection shConn = Shark.getInstance().getSharkConnection();
		
		try {
			connectAsAdmin(shConn);
			
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
			.getExecutionAdministration();
			
			String username = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]",
					"");
			
			String password = Shark.getInstance().getProperties()
			.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]",
				"");

			WfProcess shProcess = null;

			ea.connect(username, password, "KlientTestowy", null);

			shProcess = ea.getProcess(sProcessId);
			// Returns the engine's state text for the process, or null on any error, including an
			// unknown process id.
			return shProcess.state();
			} catch (Exception e) {
			log.debug(e.getMessage());
			return null;
		}
	}

	/**
	 * Metoda pobiera wszystkie indeksy i zwraca je w postaci tablicy z pominiêciem powtarzaj¹cych siê.
	 *  
	 * @return 
	 * - tablica indeksów zawieraj¹ cych id i typ
	 */	
	@Override
	public String[] GetIndexesMetaData(){
		//referencja
		DBManagement dbm = new DBManagement();
		// Maps each index name to a type description merged across all document classes.
		Map<String,String> map = new HashMap<String, String>(); 
				
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		List<DocumentClass> docClasses = dcs.getAll();
		for(DocumentClass docClassTable: docClasses){
			// Indexes are read per class through the static GetAllIndecies, using the class id as
			// text.
			List<IndexTable> indexes = DBManagement.GetAllIndecies(docClassTable.getId().toString());
			for (IndexTable indexTable : indexes) {
				String name = indexTable.getIndexName();
				String type = indexTable.getIndexType();
				// A list index appends its values, so a list with values a and b becomes
				// 'list:a:b:'.
				if (type.compareToIgnoreCase("list") == 0){ //w przypadu listy dodajemy rownie¿ jej zawartosc 
					type = type + ":";
					for(String val: indexTable.getValues()){
						type = type + val + ":";
					}
				}
				// When the name was seen before with a different description, the old text is kept
				// and this class's id and type are appended: 'float' followed by class 2 with
				// 'string' gives 'float;2:string'. The class where the name first appeared is not
				// named.
				if(map.containsKey(name) && !type.equals(map.get(name))){
					type = map.get(name) + ";"+ docClassTable.getId()+ ":"+type;						
				}				
				map.put(name, type);//nazwa - typ(lista)-opcje							
			}
		}
		List<String> result = new ArrayList<String>(map.size());
		for(String name:map.keySet()){
			// Each entry is 'name;description'; order follows HashMap iteration.
			result.add(name + ";" + map.get(name));
		}
		return result.toArray(new String[result.size()]);
	}

	/** Łączy z silnikiem na koncie administratora z Shark.conf (SchedulerToolAgent.sharkUsername / sharkPassword). */
	private static void connectAsAdmin(SharkConnection shConn) throws Exception {
		// Double quotes are stripped from both values before connecting; a missing property gives
		// null and replaceAll throws a NullPointerException, which every caller catches as
		// Exception. 'KlientTestowy' and '' go as the last two connect arguments.
		Properties sharkProperties = Shark.getInstance().getProperties();
		shConn.connect(sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""),
				sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", ""), "KlientTestowy", "");
	}
}
