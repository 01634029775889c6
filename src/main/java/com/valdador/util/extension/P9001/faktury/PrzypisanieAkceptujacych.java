/*
 * Workflow tool step that builds the list of logins allowed to accept the invoice from the decree
 * table in the process context, and sets the invoice status to match. It loads the context, asks
 * Tools.getLoginsFromTable for the logins, writes 'status_faktury_w_proces' and sometimes
 * 'akceptujacy_login', then saves the context back. Any exception is logged and reported as an
 * admin comment on the activity instead of being rethrown.
 */
package com.valdador.util.extension.P9001.faktury;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PrzypisanieAkceptujacych {

    public static Logger log = Logger.getLogger(PrzypisanieAkceptujacych.class);
    
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId){
        String sProcessId = (String)processId.the_value;
        String sActivityId = (String)activityId.the_value;
        Map<String, Object> mProcessMap = null;

        log.debug("Tworze liste osob mogacych podjąć zadanie opisu dokumentu");

        try {
            ProcessService processService = ServiceFactory.getProcessService();
            mProcessMap = processService.getProcessContext(sProcessId);
            
            String sResult = Tools.getLoginsFromTable(mProcessMap, "dzial_akceptujacy_symbo", "akceptujacy_linie_login", 
                    "akceptujacy_fakture", "status_akceptacji", "");
            
            String sStatusWProcesie = "";
            // An empty login list sends the invoice to final acceptance, and 'akceptujacy_login'
            // then keeps whatever value the context already held.
            if(sResult.isEmpty()){
                sStatusWProcesie = "w akceptacji ostatecznej";
            }else{
                sStatusWProcesie = "w akceptacji";

                mProcessMap.put("akceptujacy_login", sResult);
            }
            mProcessMap.put("status_faktury_w_proces", sStatusWProcesie);

            // The context is saved only after both keys are set, so if an earlier call throws,
            // nothing is written back.
            processService.setProcessContext(sProcessId, mProcessMap);
            
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error("Nie powiodło się ");

            Tools.addCommentAsAdmin("Nie udało utworzyć się listy opisujących." +
                    " Sprawdź dekret", sActivityId, sProcessId);
        }
    }
}
