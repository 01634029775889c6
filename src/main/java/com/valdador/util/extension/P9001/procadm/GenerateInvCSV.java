/*
 * Builds one semicolon-separated export file from the invoices whose process waits at a buffer
 * step, archives it, attaches it to the calling process and records which invoice numbers went
 * out. execute is the entry point. It calls generateWfFile, which finds the open activities
 * through findOpenActivityByActivityDefId, reads each process context, builds that invoice's rows
 * with getPartForProcess and setSharedPart, and changes the status in memory with setInvStatus.
 * Only after every context has been read does it save the contexts and push each activity on with
 * sendToNextActivity, undoing the status for any push that fails. The pushed invoice numbers pass
 * to execute through the static sNumery, so generateWfFile must run before execute copies that
 * field into the context.
 */
package com.valdador.util.extension.P9001.procadm;

import com.valdador.pwfl.archive.DocumentService;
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

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class GenerateInvCSV {
    
    //Tu ustawiamy na jakich activity ma sie zaciagnac faktury
    static final String ID_BUFOR_ACTIVITY  = "oczekiwanie_na_generowa";
    //Pole status faktury rejestracyjnej w procesie
    static final String STATUS_ID = "status_faktury_w_proces";
    static final String ID_TO_SET = "w płatności";
    
    public static Logger log = Logger.getLogger(GenerateInvCSV.class);
    /**
     * Input pattern for date variables held in the process context.
     */
    static final SimpleDateFormat SYSTEM_SDF = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Output pattern for the file: a context value in yyyy-MM-dd form is rewritten as eight
     * digits, day then month then year, with no separators.
     */
    static final SimpleDateFormat SAP_SDF = new SimpleDateFormat("ddMMyyyy");
    /**
     * Zero-based column positions inside a 26-column row. A row whose column 10 holds "31" is the
     * row that carries the bank data.
     */
    static final int ACCOUNTING_COLUMN_NO = 10;
    static final int ACCOUNTING_DELIVER_COLUMN_NO = 12;
    static final int BANK_COLUMN_NO = 20;
    static final int BANK_ACCOUNT_ID_COLUMN_NO = 21;
    /**
     * Despite its name this is a column index, the amount column, like the constants above it.
     */
    static final int AMOUNT_LINE_NO = 13;
    
    //akcja ktora zostanie wykonana na fakturze ktora przejdzie przez ten krok
    static final String ACTION_NAME_BUFOR = "generowanie";
    /**
     * Caption row written once at the top of the file, before any invoice rows.
     */
    static final String FIRST_LINE_HEAD_INV_FILE = "Wska\u0178nik;Waluta;Kurs;Tekst nag\u00b3\u00f3wka;Data dukumentu;"
                                         + "Data ksi\u00eag.;Rodz. dok.;Dok. referenc.;Jednostka gosp.;"
                                         + "Obl.podatku;Kod ksi\u00eagowania;Kod op.spec.;Konto KG;Kwota;Kod podatku;"
                                         + "MPK;Nr zlecenia;Typ kosztów;Tekst;Data podst.;"
                                         + "Bank w\u00b3.;ID rachunku;Typ.banku partn.;Kod ref. 1;Kod ref. 2;Kod ref. 3;"
                                         + "przypisanie";
    /**
     * Second header row, holding one field code per column, also written once.
     */
    static final String SECOND_LINE_HEAD_INV_FILE = "Wska\u0178nik;BKPF-WAERS;BKPF-KURSF;BKPF-BKTXT;BKPF-BLDAT;"
                                              + "BKPF-BUDAT;BKPF-BLART;BKPF-XBLNR;BKPF-BUKRS;"
                                              + "BKPF-XMWST;BSEG-BSCHL;BSEG-UMSKZ;BSEG-NEWKO;"
                                              + "BSEG-WRBTR;BSEG-MWSKZ;BSEG-KOSTL;"
                                              + "BSEG-AUFNR;BSEG-RECID;BSEG-SGTXT;"
                                              + "BSEG-ZFBDT;BSEG-HBKID;BSEG-HKTID;"
                                              + "BSEG-BVTYP;BSEG-XREF1;BSEG-XREF2;"
                                              + "BSEG-XREF3;BSEG-ZUONR";

    /**
     * Set by each generateWfFile run and read afterwards by execute. Being static, it keeps the
     * last run's value until the next run overwrites it.
     */
    static String sNumery = "";
    
    /**
     * The three parameters are unwrapped from the_value as strings. Any exception from generating,
     * attaching or saving the context is turned into an admin comment on the calling activity and
     * is not rethrown. In that case the status variables below are never written.
     */
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception{
    	String sProcessId = (String) processId.the_value;
    	String sActivityId = (String) activityId.the_value;

        try{
            WfDocument wfDocument = generateWfFile();
            DocumentService documentService = ServiceFactory.getDocumentService();
            // The document is attached before the context is updated, so a failure while saving
            // the context still leaves the file attached.
            documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
            
            ProcessService processService = ServiceFactory.getProcessService();
            Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
	        // sNumery was filled by the generateWfFile call above, and only with invoices whose
	        // activity was actually pushed.
	        mProcessMap.put("numery_wygenerowanych_f", sNumery);
	        mProcessMap.put("status_generownaia", "wygenerowano");
            processService.setProcessContext(sProcessId, mProcessMap);
            
        } catch (Exception ex) {
        	Tools.addCommentAsAdmin(ex.getMessage(), sActivityId, sProcessId);
        }
    }
    
     /**
      * Works in two passes. The first pass collects per-process data in index-aligned lists, and
      * any failure there aborts the run before anything is saved. The second pass saves each
      * context and pushes its activity. Returns the archived document, or throws with a combined
      * message.
      */
     private static WfDocument generateWfFile() throws Exception {
        WfDocument addDocument = null;
        List<Activity> activities = findOpenActivityByActivityDefId(ID_BUFOR_ACTIVITY);
        ProcessService processService = ServiceFactory.getProcessService();

        // Uses the platform line separator, so line endings depend on the server's operating
        // system.
        StringBuilder sb = new StringBuilder(FIRST_LINE_HEAD_INV_FILE + System.getProperty("line.separator"));
        sb.append(SECOND_LINE_HEAD_INV_FILE + System.getProperty("line.separator"));
        List<Activity> activityToSend = new ArrayList();
        List<String> lNumeryFaktur = new ArrayList();
        List<String> lParts = new ArrayList<String>();
        List<Object> lOldStatus = new ArrayList<Object>();
        List<Map<String, Object>> lContexts = new ArrayList<Map<String, Object>>();
        // First pass. A missing or malformed context variable throws here, and the rethrow ends
        // the whole run. No context has been saved and no activity moved at that point, so the
        // status edits already made in memory are simply dropped.
        for (Activity activity : activities) {
        	String sProcessId = activity.getProcessId();
            log.debug("Generuje zawartość pliku dla processId: " + sProcessId);
            try{
	            Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
	            lParts.add(getPartForProcess(mProcessMap));
	            // The prior status is kept so it can be put back if the push in the second pass
	            // fails.
	            lOldStatus.add(mProcessMap.get(STATUS_ID));
	            setInvStatus(mProcessMap);
	            lContexts.add(mProcessMap);
                activityToSend.add(activity);
            }catch(Exception ex){
                String result = "Generowanie wartości dla pliku przelewu nie powiodło się dla procId: " + sProcessId
                              + System.getProperty("line.separator")
                              + ex.getMessage();
                log.error(result);
                throw new Exception(result);
            }
        }   
        // The i-th entries of activityToSend, lContexts, lParts and lOldStatus all belong to the
        // same process. The context is saved before the push, so the next step already sees the
        // new status.
        for (int i = 0; i < activityToSend.size(); i++) {
            Activity activity = activityToSend.get(i);
            Map<String, Object> mProcessMap = lContexts.get(i);
            processService.setProcessContext(activity.getProcessId(), mProcessMap);
            if (sendToNextActivity(activity, ACTION_NAME_BUFOR)) {
                lNumeryFaktur.add((String) mProcessMap.get("numer_faktury"));
                sb.append(lParts.get(i));
            } else {
                mProcessMap.put(STATUS_ID, lOldStatus.get(i));
                processService.setProcessContext(activity.getProcessId(), mProcessMap);
            }
        }
        // Only invoice numbers of pushed activities are collected here.
        sNumery = Tools.getMPMList(lNumeryFaktur);
        log.debug("Wygeneruję plik o następującej konstrukcji");
        log.debug(sb.toString());
        try{
            InputStream csvFileIS = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
            
            Map<Long, Object> mDocumentIndexes = new HashMap<Long, Object>();
            // The file name is "export" plus the current date string with any hyphens removed. The
            // index map is empty, so no index values are set.
            addDocument = Tools.saveInArchive(csvFileIS, "Pliki CSV", "admin", "export"+Tools.convertFromDateToString(new Date()).replace("-", "")+".csv", mDocumentIndexes); 
        } catch(Exception ex){
            String result = "Generowanie przelewu nie powiodło się"
                              + System.getProperty("line.separator")
                              + ex.getMessage();
            log.error(result);
            throw new Exception(result);
        }
        return addDocument;
    }
     
    /**
     * Derives the invoice status from status_payment. "Zapłacono" gives "w potwierdzeniu
     * płatności", and any other value gives "zarejestrowana w systemie". A missing
     * status_platnosci throws NullPointerException, which aborts the run in generateWfFile.
     */
    private static void setInvStatus(Map<String, Object> mProcessMap) {
    	String sStatusPlatnosci = (String) mProcessMap.get("status_platnosci");
    	String sInvStatus = 
				(sStatusPlatnosci.equals("Zapłacono")) ? "w potwierdzeniu płatności" : 
					"zarejestrowana w systemie";
	    mProcessMap.put("status_faktury_w_proces", sInvStatus);
    }
    
    /**
     * Opens the activity with the scheduler account read from the Shark properties, with double
     * quotes stripped, and then accepts it as admin with the given action. Any exception,
     * including a missing property, is logged and reported as false instead of being thrown.
     */
    public static boolean sendToNextActivity(Activity activity, String sActionName){
        ActivityService activityService = ServiceFactory.getActivityService();
        AcceptationDefinition ad = new AcceptationDefinition(activity.getProcessId(),activity.getActivityId(),"admin", sActionName);
        try{
            Properties sharkProperties = Shark.getInstance().getProperties();
            activityService.openActivity(sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""),
                    sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", ""), activity.getProcessId(),
                    activity.getActivityId());
            activityService.acceptActivity(ad);
            return true;
        }catch(Exception ex){
            log.error("Nie przepchało bo pomidor: " + activity.getProcessId());
            log.error(ex.getMessage(), ex);
            return false;
        }        
    }
    
    /**
     * Pushes each activity in turn and ignores the individual results, so a failure does not stop
     * the remaining pushes.
     */
    public static void sendToNextActivity(List<Activity> activities, String sActionName){
        for (Activity activity : activities) {
            sendToNextActivity(activity, sActionName);
        }
    }    
    
    public static void setStatus(List<Activity> activities){
    }
    
    /**
     * Returns the text of one invoice's rows. A "Faktura projektowa" gets only its table rows, and
     * the "31" rows get the bank data and the vendor from column 25. Any other document type gets
     * its table rows plus one extra row with code 31, the vendor, the bank and the gross PLN
     * amount.
     */
    private static String getPartForProcess(Map<String, Object> mProcessMap) throws Exception{
        log.debug("Generuję plik csv dla faktury o numerze: " + mProcessMap.get("numer_faktury"));
        String sRodzajFaktury = (String) mProcessMap.get("rodzaj_dokumentu");
        boolean bFakturaProjektowa = sRodzajFaktury.equals("Faktura projektowa");
        //liczba wierszy w generatorze jest okreslana przez liczbe wierszy w tablicy
        int size = getProcessTableSize(mProcessMap, "numer_mpk", bFakturaProjektowa);
        
        CSVGenerator csvGenerator = new CSVGenerator(size, 26, mProcessMap, "", ";");
        csvGenerator.setOnlyFirstWhenOneValue = true;
        setSharedPart(csvGenerator, mProcessMap);
        String[][] csvValues = csvGenerator.getValues();
        String sBankWlasny = (String) mProcessMap.get("bank");
        String sIdKonta = (String) mProcessMap.get("id_konta");
        if (bFakturaProjektowa){
            // The vendor number comes per row from nr_dostawcy_dekret. The loop below moves it
            // into column 12 on "31" rows and clears column 25, so column 25 ends up empty on
            // those rows.
            csvGenerator.setColumnValues(25, "nr_dostawcy_dekret");
            for (String[] csvLine : csvValues) {
                if (csvLine[ACCOUNTING_COLUMN_NO].equals("31")){
                    csvLine[BANK_COLUMN_NO] = sBankWlasny;
                    csvLine[BANK_ACCOUNT_ID_COLUMN_NO] = sIdKonta;
                    csvLine[ACCOUNTING_DELIVER_COLUMN_NO] = csvLine[25];
                    csvLine[25] = "";
                } else{
                    csvLine[BANK_COLUMN_NO] = "";
                    csvLine[BANK_ACCOUNT_ID_COLUMN_NO] = "";
                }
            }
            return csvGenerator.toString();
        }else {
            String sNrDostawcy = (String) mProcessMap.get("numer_kontrahenta");
            CSVGenerator csvGeneratorLastLine = new CSVGenerator(1, 26, mProcessMap, "", ";", "");
            
            csvGeneratorLastLine.setConstColumnValues(ACCOUNTING_COLUMN_NO, "31");
            csvGeneratorLastLine.setConstColumnValues(ACCOUNTING_DELIVER_COLUMN_NO, sNrDostawcy);
            csvGeneratorLastLine.setConstColumnValues(BANK_COLUMN_NO, sBankWlasny);
            csvGeneratorLastLine.setConstColumnValues(BANK_ACCOUNT_ID_COLUMN_NO, sIdKonta);
            // The unboxing throws NullPointerException when kwota_brutto_w_pln is absent, which
            // aborts the whole run in generateWfFile.
            double dKwotaBruttoWPLN = (Double) mProcessMap.get("kwota_brutto_w_pln");
            // The decimal point becomes a comma, so a formatted "1234.5" is written as "1234,5",
            // matching the table amounts handled in setSharedPart.
            csvGeneratorLastLine.setConstColumnValues(AMOUNT_LINE_NO, Tools.convertDoubleToString(dKwotaBruttoWPLN).replace(".", ","));
            
            return csvGenerator.toString() + csvGeneratorLastLine.toString();
        }
    }
    
    /**
     * Wszystkie ustawienia które są wspólne dla wszystkich wierszy
     */
    private static void setSharedPart(CSVGenerator csvGenerator, Map<String, Object> mProcessMap) throws Exception{
        // Constant columns get the same value on every row, and the other columns read a process
        // variable per row. Column 5 is the posting date, which is today rather than a context
        // value.
        csvGenerator.setConstColumnValues(0, "X");
        csvGenerator.setColumnValues(1, "waluta");
        csvGenerator.setConstColumnValues(2, "1");
        csvGenerator.setColumnValues(3, "opis_faktury");
        
        csvGenerator.setConstColumnValues(4, parseToSAPFormat(mProcessMap, "data_wystawienia_dokume"));
        csvGenerator.setConstColumnValues(5, parseToSAPFormat(new Date()));
        csvGenerator.setColumnValues(6, "rodzaj_dokumentu_kod");
        csvGenerator.setColumnValues(7, "numer_faktury");
        csvGenerator.setConstColumnValues(8, "WSBT");
        csvGenerator.setConstColumnValues(9, "X");
        csvGenerator.setColumnValues(ACCOUNTING_COLUMN_NO, "kod_ksiegowania");
        csvGenerator.setConstColumnValues(11, "");
        csvGenerator.setColumnValues(ACCOUNTING_DELIVER_COLUMN_NO, "konto");
        csvGenerator.setColumnValues(AMOUNT_LINE_NO, "kwota");
        csvGenerator.setConstColumnValues(14, "");
    
        csvGenerator.setColumnValues(15, "numer_mpk");
        csvGenerator.setColumnValues(16, "zlecenie");
        csvGenerator.setColumnValues(17, "typ_kosztu");
        csvGenerator.setColumnValues(18, "opis_lini");
        csvGenerator.setConstColumnValues(19, "");
    
        csvGenerator.setConstColumnValues(BANK_COLUMN_NO, "");
        csvGenerator.setConstColumnValues(BANK_ACCOUNT_ID_COLUMN_NO, "");
        csvGenerator.setConstColumnValues(22, "");
        csvGenerator.setConstColumnValues(23, "");
        csvGenerator.setConstColumnValues(24, "");
        csvGenerator.setConstColumnValues(25, "");
    
        // The amount column switches to a decimal comma on every table row, for example "99.90"
        // becomes "99,90".
        String[][] sharedPartCSV = csvGenerator.getValues();
        for (String[] line : sharedPartCSV){
           line[AMOUNT_LINE_NO] = line[AMOUNT_LINE_NO].replace(".", ",");
        }
    
    }
    
    /**
     * Reads the date variable as a string. A missing value or one not in yyyy-MM-dd form throws,
     * and the exception propagates up to the run in generateWfFile.
     */
    private static String parseToSAPFormat(Map<String, Object> mProcessMap, String sVarId) throws Exception{
        String sDate = (String) mProcessMap.get(sVarId);
        return parseToSAPFormat(SYSTEM_SDF.parse(sDate));
    }
    
    private static String parseToSAPFormat(String sDate) throws Exception{
        return parseToSAPFormat(SYSTEM_SDF.parse(sDate));
    }
    
    private static String parseToSAPFormat(Date date) throws Exception{
        return SAP_SDF.format(date);
    }
    
    
    private static int getProcessTableSize(Map<String, Object> mProcessMap, String varFromTableId, boolean bFakturaProjektowa){
        String sVar = (String) mProcessMap.get(varFromTableId);
        // The limit -1 keeps trailing empty entries, so "a;b;" counts as 3 rows and an empty
        // string counts as 1. A missing variable throws NullPointerException.
        int result = sVar.split(";", -1).length;
        return result;
    }

    /**
     * Loads every activity with this definition id and keeps the open ones in memory, preserving
     * the finder's order.
     */
    public static List<Activity> findOpenActivityByActivityDefId(String sActivityDefId) {
        DetachedCriteria dc = DetachedCriteria.forClass(Activity.class);
        dc.add(Restrictions.eq("activityDefinitionId", sActivityDefId));
        ActivityFinder activityFinder = FinderFactory.getActivityFinder();
        List<Activity> activityList = activityFinder.findByCriteria(dc);
        List<Activity> result = new ArrayList<Activity>();
        for (Activity activity : activityList){
            if (activity.isOpen()){
                result.add(activity);
            }
        }
        return result;
    }
}
