/*
 * Mutable bean of four String identifiers with only the default constructor, so every field is
 * null until its setter runs.
 */
package com.talrarex.util;

public class NotificationActivityInfo {

    /**
     * The field name m_sNotificationDefId also appears in NotificationInfo and
     * NotificationRecipientInfo in this package, but the three classes share no code and nothing
     * here links their values.
     */
    private String m_sNotificationDefId;
    private String m_sNotificationProcActDefId;
    private String m_sProcessDefId;
    private String m_sActivityDefId;

    public String getM_sNotificationDefId() {
        return m_sNotificationDefId;
    }

    public void setM_sNotificationDefId(String m_sNotificationDefId) {
        this.m_sNotificationDefId = m_sNotificationDefId;
    }

    public String getM_sNotificationProcActDefId() {
        return m_sNotificationProcActDefId;
    }

    public void setM_sNotificationProcActDefId(String m_sNotificationProcActDefId) {
        this.m_sNotificationProcActDefId = m_sNotificationProcActDefId;
    }

    public String getM_sProcessDefId() {
        return m_sProcessDefId;
    }

    public void setM_sProcessDefId(String m_sProcessDefId) {
        this.m_sProcessDefId = m_sProcessDefId;
    }

    public String getM_sActivityDefId() {
        return m_sActivityDefId;
    }

    public void setM_sActivityDefId(String m_sActivityDefId) {
        this.m_sActivityDefId = m_sActivityDefId;
    }

}
