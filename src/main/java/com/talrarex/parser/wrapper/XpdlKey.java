/*
 * Builds dotted lookup keys for the names and descriptions of XPDL package elements. Each step
 * returns a new immutable instance, so a package or process prefix can be kept and extended in
 * several directions without affecting the others.
 */
package com.talrarex.parser.wrapper;

/**
 * Klucz tłumaczenia elementu pakietu XPDL w paczce xpdlMessages, budowany krokowo:
 * XpdlKey.forPackage(pkg).forProcess(proc).forActivity(act).getKey() daje "pkg.proc.activity.act".
 * Nazwa elementu jest pod getKey(), opis pod getKeyDesc().
 */
public final class XpdlKey {

    public static final String SEPARATOR = ".";
    public static final String ACTIVITY = "activity";
    public static final String DATA_FIELD = "datafield";
    public static final String PROCESS_NAME_MASK = "namemask";
    public static final String DESCRIPTION = "description";

    private final String key;

    private XpdlKey(String key) {
        this.key = key;
    }

    public static XpdlKey forPackage(String packageId) {
        return new XpdlKey(packageId);
    }

    public XpdlKey forProcess(String processDefId) {
        return append(processDefId);
    }

    /**
     * Adds two segments; for example, the key "pkg.proc" becomes "pkg.proc.activity.act".
     */
    public XpdlKey forActivity(String activityDefId) {
        return append(ACTIVITY).append(activityDefId);
    }

    /**
     * Adds two segments the same way, e.g. "pkg.proc" becomes "pkg.proc.datafield.df".
     */
    public XpdlKey forDataField(String dataFieldId) {
        return append(DATA_FIELD).append(dataFieldId);
    }

    public XpdlKey forProcessNameMask() {
        return append(PROCESS_NAME_MASK);
    }

    /**
     * Never changes this instance; every builder step goes through this copy.
     */
    private XpdlKey append(String part) {
        return new XpdlKey(key + SEPARATOR + part);
    }

    public String getKey() {
        return key;
    }

    /**
     * Derived on each call rather than stored, e.g. "pkg.proc.activity.act.description".
     */
    public String getKeyDesc() {
        return key + SEPARATOR + DESCRIPTION;
    }

    @Override
    public String toString() {
        return key;
    }
}
