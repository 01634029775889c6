/*
 * Plain mutable holder of a Long id and three String values, each reached only through its own
 * getter and setter pair, with nothing validated or derived.
 */
package com.talrarex.util;

public class GroupInfo {

    /**
     * The id is a boxed Long, so an instance that was never given an id reports null rather than
     * zero.
     */
    private Long id;
    private String m_sGroupName;
    private String m_sGroupDescription;
    private String m_sSpecialValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getM_sGroupName() {
        return m_sGroupName;
    }

    public void setM_sGroupName(String m_sGroupName) {
        this.m_sGroupName = m_sGroupName;
    }

    public String getM_sGroupDescription() {
        return m_sGroupDescription;
    }

    public void setM_sGroupDescription(String m_sGroupDescription) {
        this.m_sGroupDescription = m_sGroupDescription;
    }

    public String getM_sSpecialValue() {
        return m_sSpecialValue;
    }

    public void setM_sSpecialValue(String m_sSpecialValue) {
        this.m_sSpecialValue = m_sSpecialValue;
    }

}
