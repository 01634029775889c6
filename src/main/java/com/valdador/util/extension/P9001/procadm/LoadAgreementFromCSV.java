/*
 * Entry point for a workflow tool agent: execute takes the current process id and hands it to a
 * DocumentFromCSVLoader, whose createProcesses call does the loading. The private helpers turn one
 * CSV data row into variables for a new "box_umowy" process. getIndexes maps column positions to
 * header names. createAgreementProcess fills the variable map, rejects missing or already used
 * contract numbers, tags the row with a batch id, creates the process, moves it past its first
 * opened activity and records the contract number.
 */
package com.valdador.util.extension.P9001.procadm;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class LoadAgreementFromCSV {
    private static Logger log = Logger.getLogger(LoadAgreementFromCSV.class);
    /**
     * Only the second parameter is read, and its value is cast to String, so a value of another
     * type raises ClassCastException. The transaction and activity parameters are not used here.
     */
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception{
        String sProcessId = (String) processId.the_value;
        
        DocumentFromCSVLoader loader = new DocumentFromCSVLoader(sProcessId);
        loader.createProcesses();
    }
    
    /**
     * Keys are zero-based column positions, so a header row {"numer_umowy","wartosc_umowy"} gives
     * 0→numer_umowy and 1→wartosc_umowy. A repeated name appears under both positions.
     */
    private static Map<Integer, String> getIndexes (String[] csvRow){
        Map<Integer, String> result = new HashMap();
        for (int i = 0; i < csvRow.length; i++){
            result.put(i, csvRow[i]);
        }
        return result; 
    }
    
    /**
     * Success returns an empty string and any failure returns the exception message, so a caller
     * can collect errors row by row instead of stopping. lAgreementNo grows only when the process
     * was created. A row with more cells than the index map has entries gets a null name, and the
     * resulting NullPointerException is caught here.
     */
    private static String createAgreementProcess(String[] csvRow, Map<Integer, String> indexes, List<String> lAgreementNo, String sIdentyfikatorPaczki){
        try{
            Map<String, Object> mProcessMap = new HashMap<String, Object>();
            for (int i = 0; i < csvRow.length; i++){
               log.debug(indexes.get(i));
               if (indexes.get(i).equals("wartosc_umowy")){
                   // An empty cell becomes 0.0 and "1500.50" becomes 1500.5. A comma decimal such
                   // as "1500,50" throws NumberFormatException, which rejects the row.
                   mProcessMap.put(indexes.get(i), parseToDouble(csvRow[i]));
               } else if (indexes.get(i).equals("warunek_wyslania_powiad")){
                   // Parsed with new Long, so an empty cell throws NumberFormatException and
                   // rejects the row.
                   mProcessMap.put("warunek_wyslania_powiad", new Long(csvRow[i]));
               }else if (indexes.get(i).equals("osoba_odpowiedzialna_lo")){
                    // Logins given as "jan,ewa" are stored as "jan;ewa", and full names are
                    // resolved in the same order.
                    String sOsobaOdpowiedzialnaLogin = csvRow[i].replace(",", ";");
                    mProcessMap.put("osoba_odpowiedzialna_lo", sOsobaOdpowiedzialnaLogin);
                    mProcessMap.put("osoba_odpowiedzialna", getUsersFullNamesInTable(sOsobaOdpowiedzialnaLogin));
               
               }else{
                   mProcessMap.put(indexes.get(i), csvRow[i]);
               }
            }            
            // Runs before the batch id is added and before anything is created, so a rejected row
            // leaves no process behind.
            checkIsAgreementWithTheSameNo(mProcessMap);
            
            mProcessMap.put("identyfikator_paczki", sIdentyfikatorPaczki);
            createAgrementProcessAndArchive(mProcessMap);
            
            lAgreementNo.add((String) mProcessMap.get("numer_umowy"));
            
            return "";
        }catch(Exception ex){
            log.error("Nie utworzyłem procesu: " + ex.getMessage());
            return ex.getMessage();
            
    }
    }
    
    /**
     * An unknown login adds an empty string, which keeps the names in the same positions as the
     * logins. Tools.getMPMList builds the stored value from that list.
     */
    private static String getUsersFullNamesInTable(String sLoginValueInTable){
        String[] aLoginValueInTable = sLoginValueInTable.split(";");
        
        UserFinder userFinder = FinderFactory.getUserFinder();
        List<String> userLogins = new ArrayList<String>();
        for (String login : aLoginValueInTable){
            User user = userFinder.findByUserName(login, new String[]{});
            if (user != null){
                userLogins.add(user.getFullName());
            } else{
                userLogins.add("");
            }
        }
        
        return Tools.getMPMList(userLogins);
    }
    
    /**
     * Only null or empty input falls back to 0. Any other text that is not a number throws
     * NumberFormatException.
     */
    private static double parseToDouble(String sValue){
        if (sValue == null || sValue.isEmpty()){
            sValue = "0";
        }
            return Double.valueOf(sValue);
    }
    
    private static Long parseToLong(String sValue){
        if (sValue == null || sValue.isEmpty()){
            sValue = "0";
        }
            return Long.valueOf(sValue);
    }
    
    /**
     * Looks up "box_umowy" processes indexed under the same numer_umowy. If any match, the error
     * message quotes identyfikator_umowy from the context of the first match.
     */
    private static void checkIsAgreementWithTheSameNo(Map<String, Object> mProcessMap) throws Exception{
        String sNumerUmowy = (String) mProcessMap.get("numer_umowy");
        if (sNumerUmowy == null || sNumerUmowy.isEmpty()){
            throw new Exception("Nie podano numeru umowy");
        }
        ProcessFinder processFinder = FinderFactory.getProcessFinder();
        Map<String, Object> findIndexes = new HashMap<String, Object>();
        findIndexes.put("numer_umowy", sNumerUmowy);
        List<com.valdador.pwfl.workflow.process.Process> findProcesses = processFinder.findByIndexes("box_umowy",findIndexes, new String[]{});
        if (findProcesses != null && findProcesses.size() > 0){
            ProcessService processService = ServiceFactory.getProcessService();
            throw new Exception("W systemie istnieje już umowa o takim numerze i ma id " + 
                                                processService.getProcessContext(findProcesses.get(0).getProcessId()).get("identyfikator_umowy"));
        }
    }

    /**
     * Creator credentials come from the Shark properties with double quotes removed. If either
     * property is absent, the replaceAll call throws NullPointerException.
     */
    private static void createAgrementProcessAndArchive(Map<String, Object> mProcessMap){
        ProcessBuilderDefinition processBuilderDefinition = new ProcessBuilderDefinition();
        Properties sharkProperties = Shark.getInstance().getProperties();
        processBuilderDefinition.setCreator(sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""));
        processBuilderDefinition.setCreatorPassword(sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", ""));
        processBuilderDefinition.setPackageId("box_umowy");
        processBuilderDefinition.setProcessDefId("box_umowy");
        processBuilderDefinition.setVariables(mProcessMap);

        ProcessService processService = ServiceFactory.getProcessService();
        String sProcessId = processService.createProcess(processBuilderDefinition);
        log.debug(sProcessId);
        
        ActivityFinder activityFinder = FinderFactory.getActivityFinder();
        
        List<Activity> lActivities = activityFinder.findOpenedActivities(sProcessId);
        // Only the first opened activity is advanced. If the list is empty, get(0) throws
        // IndexOutOfBoundsException.
        sendToNextActivity(lActivities.get(0));
        // The pause is taken after each created process. An interruption restores the thread's
        // interrupt flag and ends the pause early.
        waitOneSecond();
        
    }
    
    private static void waitOneSecond(){
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Accepts the activity as "admin" with the action "zarejestruj" and ignores ownership.
     * Failures are logged but not rethrown, so the process stays at its first activity while the
     * row still counts as created.
     */
    private static void sendToNextActivity(Activity activity){
        ActivityService activityService = ServiceFactory.getActivityService();
        AcceptationDefinition ad = new AcceptationDefinition(activity.getProcessId(),activity.getActivityId(),"admin", "zarejestruj");
        ad.setIgnoreOwnerShip(true);
        try{
            activityService.acceptActivity(ad);
        }catch(Exception ex){
            log.error("Nie poszło dalej: " + activity.getProcessId());
            log.error(ex.getMessage(), ex);
        }        
    }
    
}
