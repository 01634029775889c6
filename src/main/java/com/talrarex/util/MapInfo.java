/*
 * Bean of four String fields, all null until set, with only the default constructor.
 */
package com.talrarex.util;

public class MapInfo {

    /**
     * Getters and setters store and return values unchanged, with no validation, trimming or
     * copying, so null and empty strings pass through as given.
     */
    private String m_sUserName;
    private String m_sPkgId;
    private String m_sProcDefId;
    private String m_sParticipantId;

    public String getM_sUserName() {
        return m_sUserName;
    }

    public void setM_sUserName(String m_sUserName) {
        this.m_sUserName = m_sUserName;
    }

    public String getM_sPkgId() {
        return m_sPkgId;
    }

    public void setM_sPkgId(String m_sPkgId) {
        this.m_sPkgId = m_sPkgId;
    }

    public String getM_sProcDefId() {
        return m_sProcDefId;
    }

    public void setM_sProcDefId(String m_sProcDefId) {
        this.m_sProcDefId = m_sProcDefId;
    }

    public String getM_sParticipantId() {
        return m_sParticipantId;
    }

    public void setM_sParticipantId(String m_sParticipantId) {
        this.m_sParticipantId = m_sParticipantId;
    }

}
