/*
 * Workflow tool step run when an invoice process starts. It fills location-dependent registrar and
 * barcode data, always sets the currency to PLN, and warns with an admin comment when another
 * invoice has the same barcode. The context is loaded once, changed in memory and saved at the
 * end. There is no try/catch, so an exception reaches the caller and the context is not saved.
 */
package com.valdador.util.extension.P9001.faktury;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientTools;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class RozpoczecieProcesu {

    public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);
    
    public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId){
        log.debug("****** ZarejestrowanieUmowyWSystemie void execute ******");
        
        String sProcessId = (String)processId.the_value;
        String sActivityId = (String)activityId.the_value;
        
        ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
        
        //Uzupełnij dane w zaleznosci od lokalizacji
        ClientTools.rewriteDataByLocalization(mProcessMap, "rejestrujacy_fakture_torun",
                "rejestrujacy_fakture_bydgoszcz", "numer_kodu_kreskowego", 
                "rejestrujacy_fakture_lo", "lokalizacja");
        //Zawsze dodajemy PLN.
        mProcessMap.put("waluta", "PLN");
        
        //Sprawdz czy istnieje juz faktura o tym samym kodzie
        String sBarcodeValue = (String)mProcessMap.get("numer_kodu_kreskowego");
        // The barcode is read after rewriteDataByLocalization, which receives the same key, so the
        // check sees the rewritten value. An empty message means no duplicate was found and no
        // comment is added.
        String sMessage = ClientTools.getMessageAboutTheSameCodeInvoice(sProcessId, 
                sBarcodeValue);
        if(!sMessage.isEmpty()){
            Tools.addCommentAsAdmin(sMessage, sActivityId, sProcessId);
        }
        
        processService.setProcessContext(sProcessId, mProcessMap);
        
    }
}
