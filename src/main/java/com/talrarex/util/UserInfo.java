/*
 * Describes one user for display and editing: login, first and last name, number, email, groups,
 * position, a special value and an active flag. All text fields start null, while active starts
 * true. So a newly created instance counts as active until setActive(false) is called. Groups are
 * held as a single String rather than as a collection.
 */
package com.talrarex.util;

public class UserInfo {

    private String m_sUserName;
    /**
     * Starts true, so code that never calls setActive treats the user as active.
     */
    private boolean active = true;
    private String m_sUserFirstName;
    private String m_sUserLastName;
    private String m_sUserNumber;
    private String m_sUserEmail;
    private String m_sUserGroups;
    private String m_sUserPosition;
    private String m_sSpecialValue;

    public UserInfo() {
    }

    /**
     * Uses the get prefix rather than is; both are valid bean getters for a boolean property.
     */
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getM_sUserName() {
        return m_sUserName;
    }

    public void setM_sUserName(String m_sUserName) {
        this.m_sUserName = m_sUserName;
    }

    public String getM_sUserFirstName() {
        return m_sUserFirstName;
    }

    public void setM_sUserFirstName(String m_sUserFirstName) {
        this.m_sUserFirstName = m_sUserFirstName;
    }

    public String getM_sUserLastName() {
        return m_sUserLastName;
    }

    public void setM_sUserLastName(String m_sUserLastName) {
        this.m_sUserLastName = m_sUserLastName;
    }

    public String getM_sUserNumber() {
        return m_sUserNumber;
    }

    public void setM_sUserNumber(String m_sUserNumber) {
        this.m_sUserNumber = m_sUserNumber;
    }

    public String getM_sUserEmail() {
        return m_sUserEmail;
    }

    public void setM_sUserEmail(String m_sUserEmail) {
        this.m_sUserEmail = m_sUserEmail;
    }

    public String getM_sUserGroups() {
        return m_sUserGroups;
    }

    public void setM_sUserGroups(String m_sUserGroups) {
        this.m_sUserGroups = m_sUserGroups;
    }

    public String getM_sUserPosition() {
        return m_sUserPosition;
    }

    public void setM_sUserPosition(String m_sUserPosition) {
        this.m_sUserPosition = m_sUserPosition;
    }

    public String getM_sSpecialValue() {
        return m_sSpecialValue;
    }

    public void setM_sSpecialValue(String m_sSpecialValue) {
        this.m_sSpecialValue = m_sSpecialValue;
    }

}
