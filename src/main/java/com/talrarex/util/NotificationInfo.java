/*
 * Mutable bean of six String fields with only the default constructor, so all of them are null
 * until set; the class stores values and never reads them.
 */
package com.talrarex.util;

public class NotificationInfo {

    private String m_sNotificationDefId;
    private String m_sNotificationName;
    /**
     * The condition type and value are kept as plain text that this class neither parses nor
     * checks against each other.
     */
    private String m_sConditionType;
    private String m_sConditionVal;
    /**
     * The subject is stored exactly as given, with no trimming or length limit.
     */
    private String m_sSubject;
    /**
     * A path string only; nothing here checks that a file exists at it.
     */
    private String m_sTemplatePath;

    public String getM_sNotificationDefId() {
        return m_sNotificationDefId;
    }

    public void setM_sNotificationDefId(String m_sNotificationDefId) {
        this.m_sNotificationDefId = m_sNotificationDefId;
    }

    public String getM_sNotificationName() {
        return m_sNotificationName;
    }

    public void setM_sNotificationName(String m_sNotificationName) {
        this.m_sNotificationName = m_sNotificationName;
    }

    public String getM_sConditionType() {
        return m_sConditionType;
    }

    public void setM_sConditionType(String m_sConditionType) {
        this.m_sConditionType = m_sConditionType;
    }

    public String getM_sConditionVal() {
        return m_sConditionVal;
    }

    public void setM_sConditionVal(String m_sConditionVal) {
        this.m_sConditionVal = m_sConditionVal;
    }

    public String getM_sSubject() {
        return m_sSubject;
    }

    public void setM_sSubject(String m_sSubject) {
        this.m_sSubject = m_sSubject;
    }

    public String getM_sTemplatePath() {
        return m_sTemplatePath;
    }

    public void setM_sTemplatePath(String m_sTemplatePath) {
        this.m_sTemplatePath = m_sTemplatePath;
    }

}
