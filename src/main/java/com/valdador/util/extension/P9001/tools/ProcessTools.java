package com.valdador.util.extension.P9001.tools;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import java.util.List;

/**
 * Klasa zawierajaca zestaw funkcji wykorzystywanych prze CUE do obslugi procesow
 * 
 */

public class ProcessTools {
    /**
     * Metoda z listy aktywnosci danego procesu, wybiera ostatnia o wybranym Activity definition
     * @param sProcessId id procesu
     * @param sActivityDefId Activity definition id
     * @return null jesli nie ma szukanej definicji
     * 
     */
    public static Activity getLastActivityByProcesIdAndActivityDefinitionId(String sProcessId, String sActivityDefId){
        ActivityFinder activityFinder = FinderFactory.getActivityFinder();
        
        List<Activity> activitis = activityFinder.findByProcessId(sProcessId);
        Activity result = null;
        // Keeps the matching activity with the latest start time; the result stays null if none
        // has the given definition id.
        for (Activity activity : activitis) {
            if(result == null && activity.getActivityDefinitionId().equals(sActivityDefId)){
                result = activity;
            }else if(activity.getActivityDefinitionId().equals(sActivityDefId)){
                // The comparison is strict, so on equal start times the activity met first in the
                // list is kept.
                if(result.getStartedTime().getTime() < activity.getStartedTime().getTime()){
                    result = activity;
                }
            }
        }
        return result;
    }
    
}
