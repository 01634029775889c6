/*
 * Scheduled-job code that collects the open activities of one buffer step, builds a
 * semicolon-separated CSV block for each process from its context variables, moves each process
 * on, and stores the combined file in the archive. generateCSV drives the flow. For each activity
 * it reads the context, builds the block, writes a new invoice status into the context and saves
 * it, then accepts the activity. A block is appended only when acceptance succeeds; otherwise the
 * earlier status is written back. The file is stored even when no block was added, and then holds
 * only the two header lines.
 */
package com.valdador.util.extension.P9001.planedTask;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.CSVGenerator;
import com.valdador.util.extension.P9001.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class GenerateInvCSV {

	final static String ID_BUFOR_ACTIVITY = "oczekiwanie_na_generowa";
	final static String STATUS_ID = "status_faktury_w_proces";
	final static String ID_TO_SET = "w płatności";
	public static Logger log = Logger.getLogger(GenerateInvCSV.class);
	/**
	 * The two shared formatters convert dates from the yyyy-MM-dd form used in process variables
	 * to the ddMMyyyy form written to the file.
	 */
	final static SimpleDateFormat SYSTEM_SDF = new SimpleDateFormat("yyyy-MM-dd"); // Format w systemie
	final static SimpleDateFormat SAP_SDF = new SimpleDateFormat("ddMMyyyy"); // format w SAPie
	/**
	 * These are zero-based column positions in the generated rows: column 10 holds the accounting
	 * code, and columns 19 and 20 receive bank and account id for code 31.
	 */
	final static int BANK_COLUMN_NO = 19;
	final static int ACCOUNT_ID_COLUMN_NO = 20;
	final static int ACCOUNTING_CODE_COLUMN_NO = 10;
	final static String ACTION_NAME_BUFOR = "generowanie";
	/**
	 * Two header lines of 27 semicolon-separated fields each, matching the 27 columns the
	 * generator is built with, joined by the platform line separator.
	 */
	final static String HEADLINE = "Wska\u0178nik;Waluta;Kurs;Tekst nag\u00b3\u00f3wka;Data dukumentu;Data ksi\u00eag.;Rodz. dok.;Dok. referenc.;Jednostka gosp.;Obl.podatku;Kod ksi\u00eagowania;Kod op.spec.;Konto KG;Kwota;Kod podatku;MPK;Nr zlecenia;Typ koszt\u00f3w;Tekst;Data podst.;Bank w\u00b3.;ID rachunku;Typ.banku partn.;Kod ref. 1;Kod ref. 2;Kod ref. 3;przypisanie"+System.getProperty("line.separator")+
			"Wska\u0178nik;BKPF-WAERS;BKPF-KURSF;BKPF-BKTXT;BKPF-BLDAT;BKPF-BUDAT;BKPF-BLART;BKPF-XBLNR;BKPF-BUKRS;BKPF-XMWST;BSEG-BSCHL;BSEG-UMSKZ;BSEG-NEWKO;BSEG-WRBTR;BSEG-MWSKZ;BSEG-KOSTL;BSEG-AUFNR;BSEG-RECID;BSEG-SGTXT;BSEG-ZFBDT;BSEG-HBKID;BSEG-HKTID;BSEG-BVTYP;BSEG-XREF1;BSEG-XREF2;BSEG-XREF3;BSEG-ZUONR";


	/***
	 * Zadaniem tej funkcji jest:
	 * 1# Dla wszystkich proces
	 *  2# Pobiera Ich zmienne
	 *  3# Generuje jeden plik CSV
	 * @param path 
	 */
	public static void generateCSV(String path){
		List<Activity> activities = findOpenActivityByActivityDefId(ID_BUFOR_ACTIVITY);

		ProcessService processService = ServiceFactory.getProcessService();
		// The header is followed by a line separator so that each process block starts on a new
		// line.
		StringBuilder sb= new StringBuilder(HEADLINE+System.getProperty("line.separator"));
		Map<String,Object> mProcessMap;
		String sProcessId;
		//Generowanie treści CSV
		for (Activity activity: activities){
			sProcessId = activity.getProcessId();
			try {
				//Pobieranie kontekstu procesu
				mProcessMap = processService.getProcessContext(sProcessId);
				Object oOldStatus = mProcessMap.get(STATUS_ID);
				String sPart = getPartForProcess(mProcessMap);
				setInvStatus(mProcessMap);
				//Aktualizacja wartości procesu
				processService.setProcessContext(sProcessId, mProcessMap);
				//Przejście na następną aktywność
				if (sendToNextActivity(activity, ACTION_NAME_BUFOR)) {
					sb.append(sPart);
				} else {
					mProcessMap.put(STATUS_ID, oOldStatus);
					processService.setProcessContext(sProcessId, mProcessMap);
				}
			} catch (Exception ex) {
				log.error("Generowanie wartości dla pliku przelewu nie powiodło się dla procId: "+sProcessId);
				log.error(ex.getMessage());
			}
		}
		log.debug("Wygeneruję plik o następującej konstrukcji");
		log.debug(sb.toString());
		try{
			//Zapisywanie do archiwum
			
			InputStream csvFileIS = new ByteArrayInputStream (sb.toString().getBytes("UTF-8"));
			Map<Long, Object> mDocumentIndexes = getIndexes();
			WfDocument addDocument = Tools.saveInArchive(csvFileIS, "Pliki CSV", "admin", "csv", mDocumentIndexes);
			addDocument.setIndexValue("Data wygenerowania", new Date());
		}catch(Exception ex){
			log.error("Generowanie przelewu nie powiodło się");
			log.error(ex.getMessage());
		}
	}

	private static Map<Long, Object> getIndexes() {
		//Ustawianie indexów
		long indexId = getIdByClassNameAndIndexName("Pliki CSV", "Data wygenerowania");
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		indexes.put(indexId, new Date());
		return indexes;
	}

	/**
	 * Index names are compared exactly, including case.
	 */
	private static long getIdByClassNameAndIndexName(String sClassName, String sIndexName){
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = dcs.getDocumentClass(sClassName, "indexes");
		Set<DocumentClassIndex> indexes = documentClass.getIndexes();
		for(DocumentClassIndex index: indexes){
			if (index.getName().equals(sIndexName)){
				return index.getId();
			}
		}
		return -1;
	}

	private static void setInvStatus(Map<String, Object> mProcessMap){
		// status_platnosci must be a String in the context. "Zapłacono" selects the
		// payment-confirmation status, and any other value selects the registered status. A
		// missing value throws, and generateCSV's loop logs that process and skips it.
		String sStatusPlatnosci = (String)mProcessMap.get("status_platnosci");
		String sInvStatus = sStatusPlatnosci.equals("Zapłacono")?"w potwierdzeniu płatności":"zarejestrowana w systemie";
		mProcessMap.put(STATUS_ID, sInvStatus);
	}

	public static boolean sendToNextActivity(Activity activity,
			String sActionName) {
		// The activity is first opened with the scheduler account from Shark's properties, with
		// double quotes stripped, and then accepted as admin with the given action. Any exception
		// is logged, and false tells the caller not to append the block.
		ActivityService activityService = ServiceFactory.getActivityService();
		AcceptationDefinition ad = new AcceptationDefinition(activity.getProcessId(), activity.getActivityId(), "admin", sActionName);
		try{
			Properties sharkProperties = Shark.getInstance().getProperties();
			activityService.openActivity(sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""),
					sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", ""), activity.getProcessId(),
					activity.getActivityId());
			activityService.acceptActivity(ad);
			return true;
		}catch(Exception ex){
			log.error("Nie przepchało bo pomidor: "+ activity.getProcessId());
			log.error(ex.getMessage(),ex);
			return false;
		}
	}

	/**
	 * The per-activity results are discarded here.
	 */
	public static void sendToNextActivity(List<Activity> activities,
			String sActionName) {
		for (Activity activity : activities){
			sendToNextActivity(activity, sActionName);
		}
	}

	public static void setStatus(List<Activity> activities){

	}

	private static String getPartForProcess(Map<String, Object> mProcessMap) throws Exception{
		log.debug("Generuję plik csv dla faktury o numerze: "+ mProcessMap.get("numer_faktury"));
		// The row count is the number of ";"-separated entries in numer_mpk; "100;200;300" gives 3
		// rows. String.split drops trailing empty entries, so "100;200;" gives 2.
		int size = getProcessTableSize(mProcessMap, "numer_mpk");
		CSVGenerator csvGenerator= new CSVGenerator(size, 27, mProcessMap,"",";");
		csvGenerator.setOnlyFirstWhenOneValue = true;
		/*0#*/csvGenerator.setConstColumnValues(0, "X");
		/*1#*/csvGenerator.setConstColumnValues(1, "PLN");
		/*2#*/csvGenerator.setConstColumnValues(2, "1");
		/*3#*/csvGenerator.setColumnValues(3, "opis_faktury"); // opis_faktury
		/*4#*/csvGenerator.setConstColumnValues(4, parseToSAPFormat(mProcessMap, "data_wystawienia_dokume")); // data_wystawienia_dokume
		/*5#*/csvGenerator.setConstColumnValues(5, parseToSAPFormat(new Date())); // data_wpływu do sap = currentDate
		/*6#*/csvGenerator.setColumnValues(6, "rodzaj_dokumentu_kod");// Rodzaj_dokumentu_kod
		/*7#*/csvGenerator.setColumnValues(7, "numer_faktury");//  Numer_faktury
		/*8#*/ csvGenerator.setConstColumnValues(8, "WSBT");// Spółka
		/*9#*/csvGenerator.setConstColumnValues(9, "X");// Wska_ik_podatku = X
		/*10#*/csvGenerator.setColumnValues(10, "kod_ksiegowania");// kod_ksiegowania
		/*11#*/csvGenerator.setConstColumnValues(11, "");
		/*12#*/csvGenerator.setColumnValues(12, "konto");// konto
		/*13#*/csvGenerator.setColumnValues(13, "kwota");// kwota
		/*14#*/csvGenerator.setConstColumnValues(14, "");// Typ VAT    puste
		/*15#*/csvGenerator.setColumnValues(15, "numer_mpk");// numer_mpk
		/*16#*/csvGenerator.setColumnValues(16, "zlecenie");// zlecenie
		/*17#*/csvGenerator.setColumnValues(17, "typ_kosztu");// typ kosztu
		/*18#*/csvGenerator.setColumnValues(18, "opis_lini");//  opis_lini
		/*19#*/csvGenerator.setConstColumnValues(19, "");// nazwa_banku (jak w poprzednim)
		/*20#*/csvGenerator.setConstColumnValues(20, ""); // id_konta
		/*21#*/csvGenerator.setConstColumnValues(21, "");
		/*22#*/csvGenerator.setConstColumnValues(22, "");
		/*23#*/csvGenerator.setConstColumnValues(23, ""); // pusta
		/*24#*/csvGenerator.setConstColumnValues(24, ""); // pusta
		/*25#*/csvGenerator.setConstColumnValues(25, "");
		boolean firstPos = true;
		String[][] values = csvGenerator.getValues();
		// Rows whose column 10 is exactly "31" get bank and id_konta from the context. Every row's
		// column 10 must be non-null for the equals call.
		for (String[] row : values){
			if (row[ACCOUNTING_CODE_COLUMN_NO].equals("31")){ //Dla kodu księgowania 31
				row[BANK_COLUMN_NO] = (String)mProcessMap.get("bank"); //Ustawianie danych na buforze
				row[ACCOUNT_ID_COLUMN_NO] = (String)mProcessMap.get("id_konta"); // Ustawianie danych na buforze
			}
			if (firstPos){
				firstPos = false;
			}
		}
		// The modified array is written back before toString, so the bank data appears in the
		// returned block.
		csvGenerator.setValues(values); //Ustawienie zmienionej tablicy

		// Zwracanie stringa
		return csvGenerator.toString();
	}


	/**
	 * The variable must be a String in yyyy-MM-dd form. A parse failure throws, and that process
	 * is skipped by generateCSV.
	 */
	private static String parseToSAPFormat(Map<String, Object> mProcessMap, String sVarId) throws Exception{
		String sDate = (String)mProcessMap.get(sVarId);
		return parseToSAPFormat(SYSTEM_SDF.parse(sDate));
	}

	private static String parseToSAPFormat(String sDate) throws Exception{
		return parseToSAPFormat(SYSTEM_SDF.parse(sDate));
	}

	private static String parseToSAPFormat(Date date) throws Exception{
		return SAP_SDF.format(date);
	}

	/**
	 * The variable must be present as a String, or a NullPointerException or ClassCastException
	 * aborts that process's block.
	 */
	private static int getProcessTableSize(Map<String, Object> mProcessMap, String varFromTableId){
		String sVar = (String) mProcessMap.get(varFromTableId);
		return sVar.split(";").length;
	}

	/**
	 * All activities with the definition id are loaded, and only those reporting isOpen are kept,
	 * in the order the finder returned them.
	 */
	public static List<Activity> findOpenActivityByActivityDefId(String sActivityDefId){
		DetachedCriteria dc = DetachedCriteria.forClass(Activity.class);

		dc.add(Restrictions.eq("activityDefinitionId", sActivityDefId));

		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		List<Activity> activityList =  activityFinder.findByCriteria(dc);
		List<Activity> result = new ArrayList<Activity>();
		for (Activity activity: activityList){
			if (activity.isOpen()){
				result.add(activity);
			}
		}
		return result;
	}

}
