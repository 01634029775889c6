/*
 * Workflow tool step that fills 'osoba_opisujaca_login' with the logins assigned to the
 * substantive description task. The current 'status_faktury_w_proces' picks one of three ways to
 * gather those logins through Tools.getLoginsFromTable: a return after acceptance, a correction
 * request, or the default department-to-person table. The context is read, changed and saved back
 * in one pass, and any exception is logged and reported as an admin comment on the activity.
 */
package com.valdador.util.extension.P9001.faktury;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Klasa do uzupełnienia pola przypisanych użytkownikow do tasku opisywania
 * dokumentu.
 * W domyślnym przypadku pole uzupełniane jest ze statycznej listy przypisania
 * dzial -> przypisani użytkownicy.
 *
 */
public class PrzypisanieOpisujacychMerytorycznie {

    public static Logger log = Logger.getLogger(PrzypisanieOpisujacychMerytorycznie.class);
    
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId){
        String sProcessId = (String)processId.the_value;
        String sActivityId = (String)activityId.the_value;
        Map<String, Object> mProcessMap = null;

        log.debug("Tworze liste osob mogacych podjąć zadanie opisu dokumentu");

        try {
            ProcessService processService = ServiceFactory.getProcessService();
            mProcessMap = processService.getProcessContext(sProcessId);
            
            // A missing status makes the equals calls below throw, which lands in the catch block
            // and leaves the context unsaved.
            String sStatusFakturyWProcesie = (String)mProcessMap.get("status_faktury_w_proces");
            
            String sResult = "";
            
            // Return path: the table is filtered on status_akceptacji equal to 'Cofnij'. The
            // status is then reset to plain 'w opisie merytorycznym', so the next pass takes the
            // default branch.
            if(sStatusFakturyWProcesie.equals("w opisie merytorycznym przyp")){
                sResult = Tools.getLoginsFromTable(mProcessMap, "opisujacy_linie_login", 
                        "opisujacy_linie_login", "osoba_merytoryczna", "status_akceptacji", "Cofnij");
                mProcessMap.put("status_faktury_w_proces", "w opisie merytorycznym");
            } else if(sStatusFakturyWProcesie.equals("w opisie merytorycznym poprawa")){
                sResult = Tools.getLoginsFromTable(mProcessMap, "opisujacy_linie_login",
                        "opisujacy_linie_login", "osoba_merytoryczna", "blad", "TAK");
                // Logins are separated by ';', so the extra person from 'dodatkowa_osoba_mer_log'
                // is joined with one, and in this branch the status is left unchanged.
                sResult += ";" + mProcessMap.get("dodatkowa_osoba_mer_log");
            } else {
                // Default branch: the three-argument overload is used without a filter column, so
                // the department list alone decides who is assigned.
                sResult = Tools.getLoginsFromTable(mProcessMap, "dzial_symbollista_osob", 
                        "osoba_opisujaca_lista_l", "osoba_merytoryczna");
            }
            
            mProcessMap.put("osoba_opisujaca_login", sResult);
            processService.setProcessContext(sProcessId, mProcessMap);
            
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error("Nie powiodło się ");

            Tools.addCommentAsAdmin("Nie udało utworzyć się listy opisujących." +
                    " Sprawdź tablicę opisujących", sActivityId, sProcessId);
        }
    }
}
