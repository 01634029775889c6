/*
 * Books a supplier invoice in the external database configured as IFSResource, once for each
 * distinct department listed in the process context, by calling stored procedures of the
 * C_Man_Supp_Invoice_Ex_Api package. For each department, execute calls, in order: start user
 * session, create header, pre-accounting rows, items, postings, complete, end session. Every call
 * is described by a table of String rows, which startProcedure turns into typed values and
 * executeIfsProcedure runs over JDBC on the shared Hibernate session. All departments share one
 * transaction, so a failure in any department rolls back the whole run. The outcome is written
 * back as "Action" into both context maps, and a user comment is added on failure.
 */
package com.valdador.util.extension.procesobiegufaktur.automatictasks;

import com.valdador.cuf.database.config.DatabaseConfig;
import com.valdador.cuf.database.config.OracleConfig;
import com.valdador.cuf.hibernate.HibernateQueryExecutor;
import com.valdador.cuf.hibernate.SessionFactoryBuilder;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.Tools;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.jdbc.ReturningWork;

/**
 * Holds only static members; execute is the single public entry point and every other method is a
 * private helper reached from it.
 */
public class KsiegowanieWSystemieIFS {

  public static Logger log = Logger.getLogger(KsiegowanieWSystemieIFS.class);

  /**
   * Prefix of every procedure call built by executeIfsProcedure.
   */
  final static String PACKAGE_NAME = "C_Man_Supp_Invoice_Ex_Api";
  
  /**
   * Unwraps the process id, activity id and transaction from their AppParameter holders. The task
   * reports its result only through the "Action" value it stores in the context maps and through a
   * comment on failure.
   */
  public static void execute(AppParameter s_processid, AppParameter s_activityid,
      AppParameter transaction) throws ClassNotFoundException {
    
    String processId = (String) s_processid.the_value;
    String activityId = (String) s_activityid.the_value;
    SharkTransaction st = (SharkTransaction) transaction.the_value;

    log.info("KsiegowanieWSystemieIFS - processid: " + processId + ", activityid: " + activityId);

    Map<String, Object> activityContextMap = null, processContextMap = null;
    Session sess = null;
    Transaction tx = null;

    // Starts as the failure value and is switched to "koniec_procesu" only after tx.commit
    // succeeds, so any exception or skipped branch leaves it unchanged.
    String action = "blad_podczas_ksiegowania";
    // Stays empty on success, so the finally block adds no comment.
    String commentText = "";

    ProcessService processService = ServiceFactory.getProcessService();
    ActivityService activityService = ServiceFactory.getActivityService();

    try {

      log.debug("Pobieranie map kontekstowych zadania i procesu.");
      activityContextMap = activityService.getActivityContext(processId, activityId);
      processContextMap = processService.getProcessContext(processId);

      // Both maps must be present and non-empty. Otherwise nothing is booked, but non-null empty
      // maps still get the failure Action in the finally block.
      if (activityContextMap != null && activityContextMap.size() > 0 
          && processContextMap != null && processContextMap.size() > 0) {
        
        /***** EXECUTION CODE *****/
        
        Object[] departament_tab_dek = getUniqueValues(processContextMap.get("departament_tab_dek").toString()).toArray();
        
        // A new session factory is built from the IFSResource configuration on every run. The
        // transaction opened on its current session spans the loop over all departments.
        DatabaseConfig ifsConfig = new OracleConfig("IFSResource");
        SessionFactory ifsSf = SessionFactoryBuilder.buildSessionFactory(ifsConfig);
        HibernateQueryExecutor ifsExecutor = new HibernateQueryExecutor();
        ifsExecutor.setSessionFactory(ifsSf);
        sess = ifsSf.getCurrentSession();
        tx = sess.beginTransaction();
        
        // One invoice is booked in IFS for each distinct department, all of them in one transaction
        for(int k=0; k<departament_tab_dek.length;k++){
          // Departments come from a HashSet, so their processing order is unspecified. Empty
          // segments also count as a department: "A;B;A;" yields A, B and an empty entry, each
          // booked as a separate invoice.
          String departament = departament_tab_dek[k].toString();
	        
          HashMap<String, String> result;
          
          // Copy of the process context extended with values needed only by the procedures
          Map<String, Object> newContextMapToSend = new HashMap<>();
          // A fresh copy is made per department, so USER_ID, DIV_FACTOR and INVOICE_ID never reach
          // the process context saved in the finally block, and one department's INVOICE_ID cannot
          // leak into the next.
          newContextMapToSend.putAll(processContextMap);
          // Read by the USER_ID rows of the session start and session end calls.
          newContextMapToSend.put("USER_ID", "IFSAPP");
    
              //Session parameters
              String[][] params2 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String" },
                  {"USER_ID", "IN", "String", "USER_ID", "SingleValue"}
              };
              
              // Each row is {procedure argument, IN/OUT, type, context key,
              // SingleValue/MultipleValue}, and OUT rows have only three entries. Row order is the
              // order of the placeholders in the call, so it must follow the procedure's argument
              // order.
              result = startProcedure("Initiate_User_Session", params2, sess, newContextMapToSend, 0);
              // Here a missing ERROR_NO throws NullPointerException and ends in the last catch
              // branch. The later calls instead read a missing ERROR_NO as 0.
              int errorNo = Integer.parseInt(result.get("ERROR_NO").toString());
              // A non-zero code throws IFSException, which ends the loop for all remaining
              // departments and rolls back the transaction.
              checkError(errorNo, result.get("MESSAGE"));
              
              // Fed to the header's DIV_FACTOR row, where checkInteger turns it back into the int
              // 1.
              newContextMapToSend.put("DIV_FACTOR", 1);

              //Header parameters
              String[][] params3 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"INVOICE_ID", "OUT", "Integer"},
                  {"COMPANY", "IN", "String", "firma_ifs", "SingleValue"},
                  {"IDENTITY", "IN", "String", "id_dostawcy", "SingleValue"},
                  {"INVOICE_TYPE", "IN", "String", "typ_faktury", "SingleValue"},
                  {"SERIES_ID", "IN", "String", "seria_faktury", "SingleValue"},
                  {"INVOICE_NO", "IN", "String", "nr_faktury", "SingleValue"},
                  {"CURRENCY", "IN", "String", "waluta", "SingleValue"},
                  {"CURRENCY_RATE", "IN", "Double", "kurs", "SingleValue"},
                  {"DIV_FACTOR", "IN", "Integer", "DIV_FACTOR", "SingleValue"},
                  {"INVOICE_DATE", "IN", "Date", "data_wystawienia_faktur", "SingleValue"},
                  {"ARRIVAL_DATE", "IN", "Date", "termin_wplywu_faktury", "SingleValue"},
                  {"PAY_TERM_ID", "IN", "String", "warunek_platnosci", "SingleValue"},
                  {"AUTH_ID", "IN", "String", "id_autoryzatora", "SingleValue"},
                  {"SERIES_REFERENCE", "IN", "String", "seria_faktury_pierwotne", "SingleValue"},
                  {"NUMBER_REFERENCE", "IN", "String", "faktura_pierwotna", "SingleValue"},
                  {"PRELIM_CODE", "IN", "String", "kod_dekretacji_wstepnej", "SingleValue"},
                  {"TAX_CURR_RATE", "IN", "Double", "kurs_dostawy", "SingleValue"},
                  {"DELIVERY_DATE", "IN", "Date", "data_wykonania_uslugi", "SingleValue"},
                  {"SUPP_ADDRESS_ID", "IN", "String", "id_dostawcy_jedn", "SingleValue"},
                  {"NAME", "IN", "String", "nazwa_dostawcy_jedn", "SingleValue"},
                  {"ADDRESS1", "IN", "String", "adres_dostawcy1_jedn", "SingleValue"},
                  {"ADDRESS2", "IN", "String", "", "SingleValue"},
                  {"ZIP_CODE", "IN", "String", "kod_pocztowy_jedn", "SingleValue"},
                  {"CITY", "IN", "String", "miasto_jedn", "SingleValue"},
                  {"COUNTY", "IN", "String", "", "SingleValue"},
                  {"COUNTRY", "IN", "String", "kraj_jedn", "SingleValue"},
                  {"TAX_ID_TYPE", "IN", "String", "", "SingleValue"},
                  {"VAT_NO", "IN", "String", "nip_jedn", "SingleValue"},
                  {"WAY_PAY_ID", "IN", "String", "", "SingleValue"},
                  {"PAYMENT_ADDRESS_ID", "IN", "String", "metoda_platnosci_jedn", "SingleValue"},
                  {"PAYMENT_ADDRESS_DESC", "IN", "String", "opis_jedn", "SingleValue"},
                  {"PAYMENT_ADDRESS_ACCOUNT", "IN", "String", "konto_bankowe_jedn", "SingleValue"}
              };
              // Besides the error fields, the header call returns INVOICE_ID as an OUT value. Like
              // every OUT value, it comes back as text because it is registered as VARCHAR.
              result = startProcedure("Create_Invoice_Head", params3, sess, newContextMapToSend, 0);
              // A null ERROR_NO is read as 0, i.e. success.
              errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
              checkError(errorNo, result.get("MESSAGE"));
              
              // Stored under the key that the INVOICE_ID rows of the later calls look up. There
              // checkInteger parses it, and an id outside the int range becomes 0.
              long invoiceId = Long.parseLong(result.get("INVOICE_ID").toString());
              newContextMapToSend.put("INVOICE_ID", invoiceId);
              
              //Prelim accounting
              String[][] params4 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"COMPANY", "IN", "String", "firma_ifs", "SingleValue"},
                  {"INVOICE_ID", "IN", "Integer", "INVOICE_ID", "SingleValue"},
                  {"CODE_A", "IN", "String", "konto", "MultipleValue"},
                  {"CODE_B", "IN", "String", "mpk_tab_dek", "MultipleValue"},
                  {"CODE_C", "IN", "String", "rodzaj", "MultipleValue"},
                  {"CODE_D", "IN", "String", "projekt", "MultipleValue"},
                  {"CODE_E", "IN", "String", "obiekt", "MultipleValue"},
                  {"CODE_F", "IN", "String", "techniczny", "MultipleValue"},
                  {"CODE_G", "IN", "String", "grupa", "MultipleValue"},
                  {"CODE_H", "IN", "String", "", "SingleValue"},
                  {"CODE_I", "IN", "String", "podprojekt", "MultipleValue"},
                  {"CODE_J", "IN", "String", "podatekwaluta" , "MultipleValue"},
                  {"PROJECT_ACTIVITY_ID", "IN", "String", "lp_dzialania" , "MultipleValue"}
              };
              
              // Row count is taken from the CODE_A column only
              String[][] oneRequiredParam4 = {params4[4]};
              // The number of rows equals the number of semicolon segments in konto. For example,
              // "100;200;300" gives 3 calls to consider, and a missing konto throws.
              int loopCount = getNumberOfRecordsInTable(newContextMapToSend, oneRequiredParam4);
              for(int i = 0; i < loopCount; i++){
                // departament_tab_dek is indexed in parallel with konto. With departament_tab_dek
                // "A;B;A" and department A, rows 0 and 2 are sent, and each MultipleValue column
                // contributes its segment at that index. If it has fewer segments than konto,
                // indexing throws and the generic catch branch handles it.
                String departamentTabDek = newContextMapToSend.get("departament_tab_dek").toString(); 
                String[] departamentTabDekArr = departamentTabDek.toString().split(";", -1);
                if (departamentTabDekArr[i].compareTo(departament) == 0) {
                
                  // Passing i makes startProcedure pick the i-th segment of every MultipleValue
                  // column.
                  result = startProcedure("Create_Invoice_PreAccounting", params4, sess, newContextMapToSend, i);
                  errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
                  checkError(errorNo, result.get("MESSAGE"));
                }
              }
            
              
              String[][] params5 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"COMPANY", "IN", "String", "firma_ifs", "SingleValue"},
                  {"INVOICE_ID", "IN", "Integer", "INVOICE_ID", "SingleValue"},
                  {"DELIVERY_TYPE_ID", "IN", "String", "id_typu_dostawy", "MultipleValue"},
                  {"IRS1099_TYPE_ID", "IN", "String", "id_typu_dochodu", "MultipleValue"},
                  {"VAT_CODE", "IN", "String", "kod_podatku_vat", "MultipleValue"},
                  {"VAT_CURR_AMOUNT", "IN", "Double", "kw_podatku", "MultipleValue"},
                  {"NET_CURR_AMOUNT", "IN", "Double", "kwota_netto_tab_vat", "MultipleValue"},
                  {"MAN_TAX_LIABILITY_DATE", "IN", "Date", "data_zobowiazania_podat", "MultipleValue"}
              };
              
              loopCount = 0;
              // Row count is taken from the DELIVERY_TYPE_ID column only
              String[][] oneRequiredParam5 = {params5[4]};
              // VAT items form a separate table: the count comes from id_typu_dostawy and the
              // department filter from departament_tab_vat, which must have at least that many
              // segments.
              loopCount = getNumberOfRecordsInTable(newContextMapToSend, oneRequiredParam5);
              for(int i = 0; i < loopCount; i++){
                String departamentTabVat = newContextMapToSend.get("departament_tab_vat").toString(); 
                String[] departamentTabVatArr = departamentTabVat.toString().split(";", -1);
                if (departamentTabVatArr[i].compareTo(departament) == 0) { 
              
                  result = startProcedure("Create_Invoice_Item", params5, sess, newContextMapToSend, i);
                  errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
                  checkError(errorNo, result.get("MESSAGE"));
                }
              }             
                
              // Postings repeat the dimension codes of the pre-accounting rows and add the tax
              // code, quantity and net amount. They use the same konto count and
              // departament_tab_dek filter.
              String[][] params6 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"COMPANY", "IN", "String", "firma_ifs", "SingleValue"},
                  {"INVOICE_ID", "IN", "Integer", "INVOICE_ID", "SingleValue"},
                  {"CODE_A", "IN", "String", "konto", "MultipleValue"},
                  {"CODE_B", "IN", "String", "mpk_tab_dek", "MultipleValue"},
                  {"CODE_C", "IN", "String", "rodzaj", "MultipleValue"},
                  {"CODE_D", "IN", "String", "projekt", "MultipleValue"},
                  {"CODE_E", "IN", "String", "obiekt", "MultipleValue"},
                  {"CODE_F", "IN", "String", "techniczny", "MultipleValue"},
                  {"CODE_G", "IN", "String", "grupa", "MultipleValue"},
                  {"CODE_H", "IN", "String", "", "SingleValue"},
                  {"CODE_I", "IN", "String", "podprojekt", "MultipleValue"},
                  {"CODE_J", "IN", "String", "podatekwaluta" , "MultipleValue"},
                  {"PROJECT_ACTIVITY_ID", "IN", "String", "lp_dzialania" , "MultipleValue"},
                  {"OPTIONAL_CODE", "IN", "String", "kod_podatku_vat_tab_dek" , "MultipleValue"},
                  {"QTY", "IN", "Double", "ilosc" , "MultipleValue"},
                  {"CURR_AMOUNT", "IN", "Double", "wartosc_netto_tab_dek" , "MultipleValue"}
              };
              
              loopCount = 0;
              // Row count is taken from the CODE_A column only
              String[][] oneRequiredParam6 = {params6[4]};
              loopCount = getNumberOfRecordsInTable(newContextMapToSend, oneRequiredParam6);
              for(int i = 0; i < loopCount; i++){
                String departamentTabDek = newContextMapToSend.get("departament_tab_dek").toString(); 
                String[] departamentTabDekArr = departamentTabDek.toString().split(";", -1);
                
                if (departamentTabDekArr[i].compareTo(departament) == 0) {
                  result = startProcedure("Create_Invoice_Posting", params6, sess, newContextMapToSend, i);
                  errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
                  checkError(errorNo, result.get("MESSAGE"));
                }
              }
              
              String[][] params7 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"COMPANY", "IN", "String", "firma_ifs", "SingleValue"},
                  {"INVOICE_ID", "IN", "Integer", "INVOICE_ID", "SingleValue"}
              };
              // Closes the invoice of the current department after all its rows have been sent.
              result = startProcedure("Complete_Invoice", params7, sess, newContextMapToSend, 0);
              errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
              checkError(errorNo, result.get("MESSAGE"));
              
              String[][] params8 = {
                  {"ERROR_NO", "OUT", "Integer"},
                  {"MESSAGE", "OUT", "String"},
                  {"USER_ID", "IN", "String", "USER_ID", "SingleValue"}
              };
              // The user session is ended per department and started again at the top of the next
              // iteration.
              result = startProcedure("End_User_Session", params8, sess, newContextMapToSend, 0);
              errorNo = Integer.parseInt(result.get("ERROR_NO") == null?"0":result.get("ERROR_NO").toString());
              checkError(errorNo, result.get("MESSAGE"));
        }
        // The single commit comes after every department has been booked. Any exception before
        // this point is rolled back in the catch branches.
        tx.commit();
            
            action = "koniec_procesu";
        /***** END OF EXECUTION CODE *****/
      } else {
        // Nothing is booked, and action keeps its failure value.
        log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
      }
    } catch(SQLException | HibernateException e) {
      if(tx != null && tx.isActive()) {
        tx.rollback();
      }
      
      // e.getCause() is concatenated, so the comment reads "null" when the exception has no cause.
      commentText = "Wystąpił błąd podczas wywołania procedury w IFS: " + e.getCause();
      log.error(e.getMessage(), e);
    } catch(IFSException e) {
      if(tx != null && tx.isActive()) {
        tx.rollback();
      }
      
      // The message built by checkError already holds the error number and the procedure's message
      // text.
      commentText = "Wystąpił błąd podczas księgowania. Komunikat błędu z IFS: " + e.getMessage();
      log.error(e.getMessage(), e);
    } catch(Exception e) {
      if(tx != null && tx.isActive()) {
        tx.rollback();
      }
      
      // Also catches the NullPointerException, NumberFormatException and index errors the loops
      // can raise, and gives the user a fixed message instead of the technical one.
      commentText = "Wystąpił błąd podczas księgowania. Skontaktuj się z administratorem w celu rozwiązania problemu.";
      log.error(e.getMessage(), e);
    } finally {
      
      // A failure to add the comment is only logged, so the context maps below are still saved.
      if(!StringUtils.isBlank(commentText)) {
        try {
          Tools.addComment(processId, activityId, commentText);
        } catch(Exception e) {
          log.error(e.getMessage(), e);
        }
      }

      // Runs on success and failure alike, so the workflow always sees the current action. It is
      // skipped only when a map could not be fetched.
      if(activityContextMap != null && processContextMap != null) {
        log.debug("Ustawianie Action na: " + action);
        activityContextMap.put("Action", action);
        processContextMap.put("Action", action);

        log.debug("Zapis mapy kontekstowej zadania i procesu.");
        try {
          activityService.setActivityContext(processId, activityId, activityContextMap);
          processService.setProcessContext(processId, processContextMap);
        } catch(Exception e) {
          log.error(e.getMessage(), e);
        }
        log.debug("Zapis mapy kontenkstowej powiódł się.");
      }

      // Commits any transaction that the paths above left neither committed nor rolled back.
      if(tx != null && !tx.wasCommitted() && !tx.wasRolledBack()) {
        tx.commit();
      } 
      if(sess != null && sess.isOpen()) {
        sess.close();
      }

    }

  }
  /**
   * Splits with limit -1, so empty segments are kept. For example, "A;;B" yields A, an empty entry
   * and B, and the HashSet drops duplicates in no defined order.
   */
  private static Set<String> getUniqueValues(String value){
    Set<String> uniques = new HashSet<String>();
    String[] data = value.toString().split(";", -1);
    for (String element : data) {
      uniques.add(element);
    }
    return uniques;
  }
  
  /**
   * Marks errors reported by a procedure's ERROR_NO, so execute can show that message to the user.
   */
  private static class IFSException extends Exception{
    private static final long serialVersionUID = 1L;
    IFSException(String message){
      super(message);
    }
  }
  /**
   * Builds one {value, "IN"/"OUT"} pair per row, in row order. A SingleValue row takes the context
   * value as is. Any other row takes segment j of a semicolon list: with konto "100;200" and j 1
   * it sends "200". The value is then converted by the type column, and a type not listed is
   * passed on unchanged.
   */
  private static HashMap<String, String> startProcedure(String procedure_name, String[][] paramNames, Session sess, Map<String, Object> processContextMap, int j) throws Exception{
    
    log.debug("Uruchamianie procedury: " + procedure_name +".");
    List<Object[]> params = new ArrayList<Object[]>();
    Object value, inOut;
    
    for (int i=0; i<paramNames.length;i++)
    {  
      if (paramNames[i][1].compareTo("IN") == 0 ){
        
        
        if (paramNames[i][4].compareTo("SingleValue")==0){   
          /************ SINGLE VALUE ***********/
          value = processContextMap.get(paramNames[i][3]);
        } else {
          /*********** MULTIPLE VALUE **********/
          value = processContextMap.get(paramNames[i][3]);
          // A missing context key makes toString throw here.
          String[] processValueArr = value.toString().split(";", -1);
          // When j is past the last segment the value becomes null, which the conversions below
          // turn into "", 0, 0.00 or null, depending on the type.
          if ((j) < processValueArr.length ) {
            value = processValueArr[j];
          } else {
            value = null;
          }
        }
        
        if (paramNames[i][2].compareTo("String") == 0) {
          
          value = checkString(value);
          
        } else if (paramNames[i][2].compareTo("Integer") == 0) {
          
          value = checkInteger(value);
          
        } else if (paramNames[i][2].compareTo("Double") == 0) {
          
          value = checkDouble(value);
          
        } else if (paramNames[i][2].compareTo("Date") == 0) {
          
          value = checkDate(value);
        }
      
        log.debug("Parametr " + paramNames[i][0] + " - typ IN - wartość: " + (value == null?"null":value.toString()));
      }
      else{
        log.debug("Parametr " + paramNames[i][0] + " - typ OUT");
        // An OUT row passes its own name as the value, and executeIfsProcedure uses that name as
        // the key of the returned value.
        value = paramNames[i][0];
      }
      inOut = paramNames[i][1];
      params.add(new Object[]{ value, inOut });
      
    }

    HashMap<String, String> response = (HashMap<String, String>) executeIfsProcedure(PACKAGE_NAME,procedure_name,params, sess);
    
    return response;
  }
  
  /**
   * Returns the largest segment count over the IN MultipleValue rows given, and 0 if there are
   * none. Trailing separators count: "1;2;" gives 3.
   */
  private static int getNumberOfRecordsInTable(Map< String, Object> processContextMap, String[][] params){
    int length = 0, newLength = 0;
    
    for(int i = 0; i < params.length; i++){
      if (params[i][1].compareTo("IN") == 0  && params[i][4].compareTo("MultipleValue") == 0){
        // A value that is not a String throws ClassCastException, and a missing one throws
        // NullPointerException at split.
        String value = (String) processContextMap.get(params[i][3]);
        newLength = value.split(";", -1).length;
        if(newLength > length){
          length = newLength;
        }
      }
    } 
    
    return length;
  }
  
  /**
   * 0 means success. Any other number throws, with or without the procedure's message text.
   */
  private static void checkError(int errorNo, String message) throws IFSException{
    if(errorNo != 0){
      if( StringUtils.isNotBlank(message)){
        log.debug("Numer błędu: " + errorNo + " Komunikat błędu: " +message);
        throw new IFSException("Numer błędu: " + errorNo + " Komunikat błędu: " +message);
      } else {
        log.debug("Numer błędu: " + errorNo + " Brak komunikatu błędu.");
        throw new IFSException("Numer błędu: " + errorNo + " Brak komunikatu błędu.");
      }
    }
  }
    
  /**
   * null becomes "", and anything else becomes its toString text.
   */
  private static String checkString(Object value){
    
    String returnValue = "";
    try{
      if (value == null){
        
        returnValue = "";
      } else {
        
        returnValue = value.toString();
      }
    }catch (Exception e){
      returnValue = "";
    }
    
    return returnValue;
  }
  
  /**
   * null or unparseable text gives 0. For example, "7" gives 7, while "12.5" gives 0.
   */
  private static int checkInteger(Object value){
    int returnValue = 0;
    
    try{
      if (value == null){
        
        returnValue = 0;
      } else {
        
          returnValue = Integer.parseInt(value.toString());
      }
    }catch (Exception e){
      returnValue = 0;
    }
    return returnValue;
  }
  
  /**
   * A comma is taken as the decimal point, then rounded half-up to 2 places: "1234,567" gives
   * 1234.57, and "1.234,56" becomes "1.234.56", fails to parse and gives 0.00. Rounding applies to
   * the exact binary double, so 2.675 gives 2.67.
   */
  private static BigDecimal checkDouble(Object value){
    double valueDouble = 0;
    BigDecimal returnValue;
    
    try{
      if (value == null){
        
        valueDouble = 0;
      } else {
        
        valueDouble = Double.valueOf(String.valueOf(value).replace(",", "."));
      }
      
    }catch (Exception e){
      valueDouble = 0;
    }
    
    returnValue = new BigDecimal(valueDouble).setScale(2, BigDecimal.ROUND_HALF_UP);
    
    return returnValue;
  }
  
  /**
   * Expects a yyyy-MM-dd String. null, blank, non-String or unparseable input gives null. parse
   * reads from the start of the text and ignores anything after the date.
   */
  private static Date checkDate(Object value){
    Date returnValue = null;
    SimpleDateFormat SDF;
    
    try{
      if (value == null){
        returnValue = null;
      } else if (StringUtils.isBlank((String)value)){
        returnValue = null;
      } else {
        SDF =new SimpleDateFormat("yyyy-MM-dd");
        // The parsed instant, at midnight in the JVM's default time zone, becomes a java.sql.Date,
        // which setObject sends as a date.
        returnValue = new Date(SDF.parse((String) value).getTime());
      }
    }catch (Exception e){
      returnValue = null;
    }
    
    return returnValue;
  }
  /**
   * Executes an IFS stored procedure packageName.functionName.
   * 
   * Each element of parameters is {value, "IN"/"OUT"}; for OUT parameters the value is the
   * name under which the returned value is put into the result map.
   */  
  private static Map<String, String> executeIfsProcedure(String packageName, String functionName, List<Object[]> parameters, Session sess) {
    
    log.trace("************************* executeIfsProcedure() ********************");
    
    // doReturningWork hands over the session's own JDBC connection, so the call runs inside the
    // transaction begun in execute.
    Map<String, String> result = sess.doReturningWork(new ReturningWork<Map<String, String>>() {
      @Override
      public Map<String, String> execute(Connection conn) throws SQLException {
        long nStart = System.currentTimeMillis();
        CallableStatement cstmt = null;
        Map<String, String> answer = new HashMap<>();
        
        try {
          // Builds the call escape with one placeholder per parameter. For example, three
          // parameters give "{call C_Man_Supp_Invoice_Ex_Api.Complete_Invoice(?,?,?)}".
          String command = "{call ".concat(packageName).concat(".").concat(functionName).concat("(");
          int i = 0;
          for (i=0;i<parameters.size();i++)
          {
            
            command = command.concat("?");
            if(i != parameters.size()-1)
              command = command.concat(",");
          }
          command = command.concat(")}");
          log.debug("Command: ".concat(command));
          
          // Holds the 1-based JDBC positions of the OUT parameters, used to read them back after
          // execution.
          ArrayList<Integer> outNrParam = new ArrayList<Integer>();
          cstmt = conn.prepareCall(command);
          for (i=0; i < parameters.size(); i++) {
            Object[] param = parameters.get(i);
          
            if (param[1].toString().equalsIgnoreCase("OUT")) {
              log.debug("Param " + i + ": TYPE=OUT");
              // Every OUT parameter is registered as VARCHAR, so numeric results such as ERROR_NO
              // and INVOICE_ID reach the caller as text.
              cstmt.registerOutParameter(i + 1, Types.VARCHAR);
              outNrParam.add(i+1);
              
            } else if (param[0] != null) {
                  log.debug("Param " + i + ": TYPE=IN, VALUE=".concat(param[0].toString()));
                  // The object type set by startProcedure (String, Integer, BigDecimal or
                  // java.sql.Date) decides how the driver binds it.
                  cstmt.setObject(i + 1, param[0]);
            } else {
                  log.debug("Param " + i + ": TYPE=IN, VALUE=".concat("NULL"));
                  // A null IN value is bound as an empty string, for example a missing date.
                  cstmt.setObject(i + 1, "");
            }
          }
          cstmt.execute();

          for (i=0; i < outNrParam.size(); i++) {
          
            // The OUT entry's value is the name given by startProcedure, which becomes the result
            // key.
            String nameParam = (parameters.get(outNrParam.get(i)-1))[0].toString();

            String odp = cstmt.getString(outNrParam.get(i));

            if (odp != null) {
              log.debug("ODP: ".concat(nameParam).concat(" = ").concat(odp));
            } else {
              log.debug("ODP: ".concat(nameParam).concat(" = NULL"));
            }
            // Null results are stored as null, which the callers' null checks on ERROR_NO rely on.
            answer.put(nameParam, odp);
          }

        }
        finally {
          // The statement is closed even when execute throws. A failure to close is only logged,
          // so it never replaces the original exception.
          try {
            if (cstmt != null) {
              cstmt.close();
            }
          } catch (SQLException e) {
            log.error(e.getMessage(), e);
          }
        }
        
        // The time is measured for every call but logged only at trace level.
        if (log.isTraceEnabled()) {
          long nStop = System.currentTimeMillis();
          log.trace("Procedure executed in : " + (nStop - nStart));
        }
        return answer;
      }
    });

    return result;
  }
}
