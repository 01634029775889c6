/*
 * Mutable holder of three strings given at construction plus a fourth, rightLevel, that only its
 * setter fills.
 */
package com.talrarex.util;

public class LinkProtection {

    private String userName;
    /**
     * This field is a String, not a boolean; the class does not constrain its content.
     */
    private String isGroupVar;
    private String linkId;
    private String rightLevel;

    /**
     * rightLevel is not a parameter and stays null until setRightLevel is called.
     */
    public LinkProtection(String userName, String isGroupVar, String linkId) {
        this.userName = userName;
        this.isGroupVar = isGroupVar;
        this.linkId = linkId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsGroupVar() {
        return isGroupVar;
    }

    public void setIsGroupVar(String isGroupVar) {
        this.isGroupVar = isGroupVar;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getRightLevel() {
        return rightLevel;
    }

    public void setRightLevel(String rightLevel) {
        this.rightLevel = rightLevel;
    }

}
