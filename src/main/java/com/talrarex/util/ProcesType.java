/*
 * Holds one process type: a process definition id, its display name and the id of the package that
 * defines it. SearchProcessVariable.SearchProcessesTypes fills all three through the
 * three-argument constructor, while the empty constructor leaves every field null until a setter
 * runs.
 */
package com.talrarex.util;

public class ProcesType {

    private String sProcTypeId;
    private String sProcTypeName;
    private String sPackageId;

    public ProcesType() {
    }

    public ProcesType(String sProcTypeId, String sProcTypeName, String sPackageId) {
        this.sProcTypeId = sProcTypeId;
        this.sProcTypeName = sProcTypeName;
        this.sPackageId = sPackageId;
    }

    public String getSProcTypeId() {
        return sProcTypeId;
    }

    public void setSProcTypeId(String sProcTypeId) {
        this.sProcTypeId = sProcTypeId;
    }

    public String getSProcTypeName() {
        return sProcTypeName;
    }

    public void setSProcTypeName(String sProcTypeName) {
        this.sProcTypeName = sProcTypeName;
    }

    public String getSPackageId() {
        return sPackageId;
    }

    public void setSPackageId(String sPackageId) {
        this.sPackageId = sPackageId;
    }

}
