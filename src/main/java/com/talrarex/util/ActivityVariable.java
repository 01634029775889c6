/*
 * Holds one process variable as shown on a task form or used as a search index. It carries the
 * internal name, display name, value, type and subtype, optional choice lists, and the process
 * definition, process, task and performer it belongs to. A translator attached through setXpdl
 * makes getM_sVariableViewName return translated names, and an ExtendedDocumentData can be
 * attached when the variable stands for a task document. ActivityVariableComp orders these objects
 * by iID and by the raw display name field.
 */
package com.talrarex.util;

import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.i18n.I18Nxpdl;

/**
 * Zmienna procesu (pole formularza / indeks wyszukiwania) albo dokument zadania.
 */
public class ActivityVariable {

    public String m_sVariableName;
    public String m_sVariableViewName;
    public String m_sVariableValue;
    public String m_sVariableType;
    public String m_sSubType;
    public String[] m_sValueList;
    public String[] m_sKeyList;
    public boolean m_bIsList;
    /**
     * Read by ActivityVariableComp, where null sorts after every set value. There is no setter, so
     * it is assigned only through the public field.
     */
    public Integer iID;
    public String m_sOwner;
    private String procDefId;
    private I18Nxpdl xpdl;
    private String sProcessId;
    private String sActivityId;
    private String sPerformer;
    private ExtendedDocumentData extendedDocumentData;

    /**
     * Only the name, display name and value are set. The type, lists, iID and context fields stay
     * null, and m_bIsList stays false, until they are set.
     */
    public ActivityVariable(String sVariableName, String sVariableViewName, String sVariableValue) {
        this.m_sVariableName = sVariableName;
        this.m_sVariableViewName = sVariableViewName;
        this.m_sVariableValue = sVariableValue;
    }

    public String getM_sVariableName() {
        return m_sVariableName;
    }

    public void setM_sVariableName(String m_sVariableName) {
        this.m_sVariableName = m_sVariableName;
    }

    /** Nazwa wyświetlana, przetłumaczona przez I18Nxpdl jeśli ustawiono. */
    public String getM_sVariableViewName() {
        // Without a translator or a display name, the stored name is returned. A null translation
        // also falls back to the stored name, so a missing key never gives null when a name
        // exists.
        if (xpdl != null && m_sVariableViewName != null) {
            String translated = xpdl.getStringSilent(m_sVariableViewName);
            if (translated != null) {
                return translated;
            }
        }
        return m_sVariableViewName;
    }

    public void setM_sVariableViewName(String m_sVariableViewName) {
        this.m_sVariableViewName = m_sVariableViewName;
    }

    public String getM_sVariableValue() {
        return m_sVariableValue;
    }

    public void setM_sVariableValue(String m_sVariableValue) {
        this.m_sVariableValue = m_sVariableValue;
    }

    public String getM_sVariableType() {
        return m_sVariableType;
    }

    public void setM_sVariableType(String m_sVariableType) {
        this.m_sVariableType = m_sVariableType;
    }

    public String getM_sSubType() {
        return m_sSubType;
    }

    public void setM_sSubType(String m_sSubType) {
        this.m_sSubType = m_sSubType;
    }

    public String[] getM_sValueList() {
        return m_sValueList;
    }

    public void setM_sValueList(String[] m_sValueList) {
        this.m_sValueList = m_sValueList;
        // Derived flag: null or an empty array gives false, while for example {"Yes","No"} gives
        // true. m_sKeyList does not affect it.
        this.m_bIsList = m_sValueList != null && m_sValueList.length > 0;
    }

    public String[] getM_sKeyList() {
        return m_sKeyList;
    }

    public void setM_sKeyList(String[] m_sKeyList) {
        this.m_sKeyList = m_sKeyList;
    }

    public boolean isM_bIsList() {
        return m_bIsList;
    }

    public Integer getIID() {
        return iID;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public I18Nxpdl getXpdl() {
        return xpdl;
    }

    public void setXpdl(I18Nxpdl xpdl) {
        this.xpdl = xpdl;
    }

    public String getSProcessId() {
        return sProcessId;
    }

    public void setSProcessId(String sProcessId) {
        this.sProcessId = sProcessId;
    }

    public String getSActivityId() {
        return sActivityId;
    }

    public void setSActivityId(String sActivityId) {
        this.sActivityId = sActivityId;
    }

    public String getSPerformer() {
        return sPerformer;
    }

    public void setSPerformer(String sPerformer) {
        this.sPerformer = sPerformer;
    }

    public ExtendedDocumentData getExtendedDocumentData() {
        return extendedDocumentData;
    }

    public void setExtendedDocumentData(ExtendedDocumentData extendedDocumentData) {
        this.extendedDocumentData = extendedDocumentData;
    }
}
