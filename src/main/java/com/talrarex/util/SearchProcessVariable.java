/*
 * Describes one process found by a search as text fields plus a flag saying whether the user can
 * execute it. A static helper lists the process types that can be searched. It walks every package
 * the package manager returns and every workflow process in each package. For each process it
 * resolves a translation key for the request's language and produces one ProcesType.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class SearchProcessVariable {

    private String fileId;
    private String processKey;
    private String activityKey;
    private boolean bCanUserExecute;
    private String processName;
    private String processDescription;
    private String processInitiator;
    /**
     * Start and finish times are kept as preformatted strings, and this class never parses or
     * formats them.
     */
    private String processStartTime;
    private String processFinishTime;

    public SearchProcessVariable() {
    }

    /**
     * Typy procesów (definicje procesów z najnowszych wersji otwartych pakietów) z nazwami przetłumaczonymi
     * dla języka żądania.
     */
    public static List<ProcesType> SearchProcessesTypes(HttpServletRequest request) {
        // The list is built fresh on each call, in package order and then in process order within
        // each package.
        List<ProcesType> types = new ArrayList<ProcesType>();
        I18Nxpdl xpdl = new I18Nxpdl(request);
        XpdlPackageManager manager = SharkFunctions.getPackageManager();
        // A process id defined in two packages yields two entries, which differ only in their
        // package id.
        for (org.enhydra.shark.xpdl.elements.Package pack : manager.getPackages()) {
            for (WorkflowProcess wp : manager.getAllWorkflowProcessesForPackage(pack)) {
                // The display name is looked up under a key built from both the package id and the
                // process id. So the same process id can carry different names in different
                // packages.
                String name = xpdl.getString(XpdlKey.forPackage(pack.getId()).forProcess(wp.getId()).getKey());
                types.add(new ProcesType(wp.getId(), name, pack.getId()));
            }
        }
        return types;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getActivityKey() {
        return activityKey;
    }

    public void setActivityKey(String activityKey) {
        this.activityKey = activityKey;
    }

    public boolean isBCanUserExecute() {
        return bCanUserExecute;
    }

    public void setBCanUserExecute(boolean bCanUserExecute) {
        this.bCanUserExecute = bCanUserExecute;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessDescription() {
        return processDescription;
    }

    public void setProcessDescription(String processDescription) {
        this.processDescription = processDescription;
    }

    public String getProcessInitiator() {
        return processInitiator;
    }

    public void setProcessInitiator(String processInitiator) {
        this.processInitiator = processInitiator;
    }

    public String getProcessStartTime() {
        return processStartTime;
    }

    public void setProcessStartTime(String processStartTime) {
        this.processStartTime = processStartTime;
    }

    public String getProcessFinishTime() {
        return processFinishTime;
    }

    public void setProcessFinishTime(String processFinishTime) {
        this.processFinishTime = processFinishTime;
    }

}
