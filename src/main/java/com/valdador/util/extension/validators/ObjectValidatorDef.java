/*
 * Data holder for one required-fields rule read by ObjectValidator. It carries the validator name
 * used for lookup, the process and activity definition ids it applies to, an optional trigger
 * field with its value and an equal/differ flag, and the names of fields that must not be blank.
 * The three constructors differ only in whether the process ids and the required names arrive as
 * arrays or as single strings wrapped into one-element arrays. Arrays are stored by reference, not
 * copied.
 */
package com.valdador.util.extension.validators;

public class ObjectValidatorDef {

    // nazwa wykorzystanego walidatora
    private String sValidatorName;
    // definicja prcesów i zadań, w których powinna zostać uzyta podana definicja wlaidatora 
    private String[] sProcessDefIds;   
    /**
     * ObjectValidator matches these by exact equality against the form's activity definition id,
     * and a process id must match as well.
     */
    private String[] sActivityDefIds;     
    
    // definicja warunków sprawdzenia czy weryfikacji podlega tylko jedna wartość pola o id sFieldId czy nie
    // dokladna wartość kturej ma dotyczyć definicja
    private String sFieldValue;
    // pole id którego dotyczy definicja
    private String sFieldId;
    // czy ma być równe zadanej wartości, czy inne niz ta zadana
    private boolean isEquals;

    // nazwy pól, które są potrzebne
    private String[] requirmentFiledNames;

    /**
     * All array arguments are kept as given, so later changes by the caller to them show through.
     */
    public ObjectValidatorDef(String sValidatorName, String[] sProcessDefIds, String[] sActivityDefIds, String sFieldValue, String sFieldId, boolean isEquals, String[] requirmentFiledNames) {
        this.sValidatorName = sValidatorName;
        this.sProcessDefIds = sProcessDefIds;
        this.sActivityDefIds = sActivityDefIds;
        this.sFieldValue = sFieldValue;
        this.sFieldId = sFieldId;
        this.isEquals = isEquals;
        this.requirmentFiledNames = requirmentFiledNames;
    }

    /**
     * The single process definition id becomes a one-element array. The activity ids and required
     * names are kept as given.
     */
    public ObjectValidatorDef(String sValidatorName, String sProcessDefIds, String[] sActivityDefIds, String sFieldValue, String sFieldId, boolean isEquals, String[] requirmentFiledNames) {
        this.sValidatorName = sValidatorName;
        
        String[] aProcessDefId = new String[1];
        aProcessDefId[0] = sProcessDefIds;
        this.sProcessDefIds = aProcessDefId;
        this.sActivityDefIds = sActivityDefIds;
        this.sFieldValue = sFieldValue;
        this.sFieldId = sFieldId;
        this.isEquals = isEquals;
        this.requirmentFiledNames = requirmentFiledNames;
    }

    /**
     * Both the process id and the required field name are wrapped. For example, process "P1" with
     * required field "uwagi" is stored as ["P1"] and ["uwagi"].
     */
    public ObjectValidatorDef(String sValidatorName, String sProcessDefIds, String[] sActivityDefIds,
            String sFieldValue, String sFieldId, boolean isEquals, String requirmentFiledNames) {
        this.sValidatorName = sValidatorName;
        
        String[] aProcessDefId = new String[1];
        aProcessDefId[0] = sProcessDefIds;
        this.sProcessDefIds = aProcessDefId;
        this.sActivityDefIds = sActivityDefIds;
        this.sFieldValue = sFieldValue;
        this.sFieldId = sFieldId;
        this.isEquals = isEquals;
        String[] aRequirmentFiledNames = new String[1];
        aRequirmentFiledNames[0] = requirmentFiledNames;
        this.requirmentFiledNames = aRequirmentFiledNames;
    }

    public String getsValidatorName() {
        return sValidatorName;
    }

    public void setsValidatorName(String sValidatorName) {
        this.sValidatorName = sValidatorName;
    }

    public String[] getsProcessDefIds() {
        return sProcessDefIds;
    }

    public void setsProcessDefIds(String[] sProcessDefIds) {
        this.sProcessDefIds = sProcessDefIds;
    }

    public String[] getsActivityDefIds() {
        return sActivityDefIds;
    }

    public void setsActivityDefIds(String[] sActivityDefIds) {
        this.sActivityDefIds = sActivityDefIds;
    }

    /**
     * Compared with the form value using equals, without trimming.
     */
    public String getsFieldValue() {
        return sFieldValue;
    }

    public void setsFieldValue(String sFieldValue) {
        this.sFieldValue = sFieldValue;
    }

    /**
     * An empty string makes the rule unconditional in ObjectValidator. isEmpty is called on it
     * there, so a non-null value is expected.
     */
    public String getsFieldId() {
        return sFieldId;
    }

    public void setsFieldId(String sFieldId) {
        this.sFieldId = sFieldId;
    }

    /**
     * When true, the required fields apply when the trigger value equals sFieldValue. When false,
     * they apply when it differs.
     */
    public boolean isEquals() {
        return isEquals;
    }

    public void setEquals(boolean isEquals) {
        this.isEquals = isEquals;
    }

    /**
     * Each name is looked up among the form variables. Names absent from the form are only logged
     * and never fail the check.
     */
    public String[] getRequirmentFiledNames() {
        return requirmentFiledNames;
    }

    public void setRequirmentFiledNames(String[] requirmentFiledNames) {
        this.requirmentFiledNames = requirmentFiledNames;
    }
    
    
    
}
