/*
 * Mutable bean of five String fields with only the default constructor, so each field is null
 * until its setter runs; no value is validated or derived.
 */
package com.talrarex.util;

public class NotificationRecipientInfo {

    private String m_sNotificationDefId;
    private String m_sNotificationRecipientId;
    /**
     * The recipient type and value are independent strings, and this class applies no rule that
     * links one to the other.
     */
    private String m_sRecipientType;
    private String m_sRecipientVal;
    /**
     * Kept as a String, not a boolean, so whatever text is set comes back unchanged, with no
     * parsing.
     */
    private String m_sRecipientExcluded;

    public String getM_sNotificationDefId() {
        return m_sNotificationDefId;
    }

    public void setM_sNotificationDefId(String m_sNotificationDefId) {
        this.m_sNotificationDefId = m_sNotificationDefId;
    }

    public String getM_sNotificationRecipientId() {
        return m_sNotificationRecipientId;
    }

    public void setM_sNotificationRecipientId(String m_sNotificationRecipientId) {
        this.m_sNotificationRecipientId = m_sNotificationRecipientId;
    }

    public String getM_sRecipientType() {
        return m_sRecipientType;
    }

    public void setM_sRecipientType(String m_sRecipientType) {
        this.m_sRecipientType = m_sRecipientType;
    }

    public String getM_sRecipientVal() {
        return m_sRecipientVal;
    }

    public void setM_sRecipientVal(String m_sRecipientVal) {
        this.m_sRecipientVal = m_sRecipientVal;
    }

    public String getM_sRecipientExcluded() {
        return m_sRecipientExcluded;
    }

    public void setM_sRecipientExcluded(String m_sRecipientExcluded) {
        this.m_sRecipientExcluded = m_sRecipientExcluded;
    }

}
