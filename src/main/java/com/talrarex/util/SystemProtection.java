/*
 * Holds one module-level permission entry: a user or group name, a group marker kept as text, and
 * a module's name and description. The only constructor sets all four fields, so there is no empty
 * instance, and the setters can change any field afterwards.
 */
package com.talrarex.util;

public class SystemProtection {

    private String userName;
    private String isGroupVar;
    private String moduleName;
    private String moduleDescription;

    public SystemProtection(String userName, String isGroupVar, String moduleName, String moduleDescription) {
        this.userName = userName;
        this.isGroupVar = isGroupVar;
        this.moduleName = moduleName;
        this.moduleDescription = moduleDescription;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsGroupVar() {
        return isGroupVar;
    }

    public void setIsGroupVar(String isGroupVar) {
        this.isGroupVar = isGroupVar;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleDescription() {
        return moduleDescription;
    }

    public void setModuleDescription(String moduleDescription) {
        this.moduleDescription = moduleDescription;
    }

}
