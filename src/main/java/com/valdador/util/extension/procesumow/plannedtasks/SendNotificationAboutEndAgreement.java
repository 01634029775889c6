/*
 * Finds contract-box processes whose notification-date index matches today and emails each one's
 * responsible user about the ending contract. For each process it reads the login from the process
 * context and builds an HTML link to the history of one chosen activity. It then hands both to
 * CustMailSender, with the whole process context as template variables. A failure for one process
 * is logged and the loop goes on to the next process.
 */
package com.valdador.util.extension.procesumow.plannedtasks;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.CustMailSender;
import com.valdador.util.extension.tools.Tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class SendNotificationAboutEndAgreement {
    
    public static Logger log = Logger.getLogger(SendNotificationAboutEndAgreement.class);
    
    public static void send() throws ParseException {

        ProcessFinder processFinder = FinderFactory.getProcessFinder();

        Map<String,Object> indexes = new HashMap<String,Object>();
        Date currentDate = new Date( );    
        // The match is by exact string, so a process is found only when its index holds the same
        // text that Tools produces for the current date.
        indexes.put("data_wyslania_powiadomi",  Tools.convertDateFromDateToString(currentDate));
        
        log.debug("Rozpoczynam wyszukiwanie procesów z data wysłania powiadomienia na dzisiaj");
        List<com.valdador.pwfl.workflow.process.Process> processes = processFinder.findByIndexes("box_umowy", indexes);
        
        String sLogin = "";
        Map<String, Object> processMap = null;
        ProcessService processService = ServiceFactory.getProcessService();
        for ( com.valdador.pwfl.workflow.process.Process proces : processes ){
            processMap = processService.getProcessContext(proces.getProcessId());
            // The value is used as a login; CustMailSender turns it into an email address and
            // drops it when no user has that name, so the mail may go to nobody.
            sLogin = (String )processMap.get("osoba_odpowiedzialna_lo");
            log.debug("Wysyłam powiadomienie o zakończeniu umowy dla processId " + proces.getProcessId()+ ", do użytkownika "+ sLogin);
            List<String> iUserIds = new ArrayList<String>();
            iUserIds.add(sLogin);
            
            // Link building sits inside the try as well, so any exception from it is caught and
            // only that process is skipped.
            try {
                String sCustHistoryLink = getLinkWithProcessDetail(proces.getProcessId());
                
                Map<String,String> mExtraMailValues = new HashMap<String,String>();
                mExtraMailValues.put("custHistoryLink", sCustHistoryLink);
                
                CustMailSender custMailSender = new  CustMailSender(iUserIds,"[PlusWorkflow][Proces umów] Powiadomienie o kończącej się umowie", "notificationAboutEndAgreement",proces.getProcessId());
                custMailSender.setmExtraMailValues(mExtraMailValues);
                custMailSender.sendMessages();
            } catch (Exception ex) {
                log.error("Nie udało się wysłać wiadomośći o kończącej się umowie ");
                log.error(ex.getMessage(),ex);
            }
        }
    }
    
    /**
     * Tries akceptacja_umowy first, then zmiana_danych_rejestrac, then rejestracja_umowy; a later
     * name is searched only when no activity with the earlier one exists in the process.
     */
    private static String getLinkWithProcessDetail( String sProcessId ){
      
        //po pierwsze szukam ostatniej aktywności akceptacja_umowy
        Activity lastActivity = getLastActivityByProcesIdAndActivityDefinitionId(sProcessId, "akceptacja_umowy");

        // jeśli nie znalazłem tej aktywności, szukam aktywności zmiana_danych_rejestrac
        if( lastActivity == null ){
            lastActivity = getLastActivityByProcesIdAndActivityDefinitionId(sProcessId, "zmiana_danych_rejestrac");
        }
        
        //jeżeli nie ma ani akceptacji umowy ani zmiany danych rejestracji, biorę rejestrację umowy
        if( lastActivity == null ){
            lastActivity = getLastActivityByProcesIdAndActivityDefinitionId(sProcessId, "rejestracja_umowy");
        }

        String sActivityId = lastActivity.getActivityId();
        String sResult = getHistoryLink(sProcessId, sActivityId);
        return sResult;
		
    }
	
    /**
     * Appends the process and activity ids to the HTTPLink property from Shark and wraps the
     * result in an anchor; for ids P1 and A7 the href ends with
     * /ShowDetailHistory.do?ProcessId=P1&histActivityId=A7.
     */
    public static String getHistoryLink(String sProcessId, String sActivityId){
	 String result = Shark.getInstance().getProperties().getProperty("HTTPLink");
	 result += "/ShowDetailHistory.do?ProcessId=" + sProcessId + "&histActivityId=" + sActivityId;
	 result = "<a LINK href=\"" + result + "\">Szczegóły</a>";
	 
	 return result;
    } 
    
    /**
     * Scans every activity of the process and keeps the matching one with the latest start time;
     * returns null when no activity has the given definition id.
     */
    public static Activity getLastActivityByProcesIdAndActivityDefinitionId(String sProcessId, String sActivityDefId){
        ActivityFinder activityFinder = FinderFactory.getActivityFinder();
        
        List<Activity> activitis = activityFinder.findByProcessId(sProcessId);
        
        Activity result = null;
        for( Activity activity : activitis ){
            // The first match seeds the result, and continue skips the comparison below, which
            // would otherwise read the start time of a null result.
            if (result == null && activity.getActivityDefinitionId().equals(sActivityDefId)) {
                result = activity;
                continue;
            }
            
            // The comparison is strict, so of two matches with equal start times the one earlier
            // in the list stays.
            if (activity.getActivityDefinitionId().equals(sActivityDefId) && result.getStartedTime().getTime() < activity.getStartedTime().getTime()) {
                result = activity;
            }
        }
        return result;
    }
}
