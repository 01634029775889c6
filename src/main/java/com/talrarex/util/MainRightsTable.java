/*
 * Bean of four String fields with only the default constructor, so every field is null until its
 * setter runs.
 */
package com.talrarex.util;

public class MainRightsTable {

    /**
     * Each getter returns exactly the last value set, including null; no value is validated,
     * trimmed or derived anywhere in this class.
     */
    private String m_sModuleName;
    private String m_sSubModuleName;
    private String m_sElementId;
    private String m_sElementName;

    public String getM_sModuleName() {
        return m_sModuleName;
    }

    public void setM_sModuleName(String m_sModuleName) {
        this.m_sModuleName = m_sModuleName;
    }

    public String getM_sSubModuleName() {
        return m_sSubModuleName;
    }

    public void setM_sSubModuleName(String m_sSubModuleName) {
        this.m_sSubModuleName = m_sSubModuleName;
    }

    public String getM_sElementId() {
        return m_sElementId;
    }

    public void setM_sElementId(String m_sElementId) {
        this.m_sElementId = m_sElementId;
    }

    public String getM_sElementName() {
        return m_sElementName;
    }

    public void setM_sElementName(String m_sElementName) {
        this.m_sElementName = m_sElementName;
    }

}
