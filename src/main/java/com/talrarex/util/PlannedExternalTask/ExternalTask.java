/*
 * Asks the Shark workflow engine, through its admin interface, to check deadlines. Engine errors
 * and all other exceptions are logged and never reach the caller.
 */
package com.talrarex.util.PlannedExternalTask;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class ExternalTask
{
    Logger log = Logger.getLogger(ExternalTask.class);
    
    public void checkDeadline(String packId)
    {
        try
        {
            log.debug("Sprawdzam deadline");
            Shark.getInstance().getAdminInterface().getDeadlineAdministration().checkDeadlines();
        }
        catch(BaseException baseEx)
        {
            log.error(baseEx.getMessage(), baseEx);
        }
        catch(Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
    }
    
}
