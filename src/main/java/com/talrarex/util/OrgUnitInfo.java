/*
 * Bean of three String fields, all null until set, with only the default constructor.
 */
package com.talrarex.util;

public class OrgUnitInfo {

    /**
     * Values are stored and returned unchanged; the class applies no format check to the symbol or
     * the name.
     */
    private String m_sOrgUnitId;
    private String m_sOrgUnitName;
    private String m_sOrgUnitSymbol;

    public String getM_sOrgUnitId() {
        return m_sOrgUnitId;
    }

    public void setM_sOrgUnitId(String m_sOrgUnitId) {
        this.m_sOrgUnitId = m_sOrgUnitId;
    }

    public String getM_sOrgUnitName() {
        return m_sOrgUnitName;
    }

    public void setM_sOrgUnitName(String m_sOrgUnitName) {
        this.m_sOrgUnitName = m_sOrgUnitName;
    }

    public String getM_sOrgUnitSymbol() {
        return m_sOrgUnitSymbol;
    }

    public void setM_sOrgUnitSymbol(String m_sOrgUnitSymbol) {
        this.m_sOrgUnitSymbol = m_sOrgUnitSymbol;
    }

}
