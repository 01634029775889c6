/*
 * Flattens administration Position objects into string-only rows. convertFromPositions builds one
 * instance per position, keeps the input order, can translate the position name, and formats the
 * higher position and organizational unit as "symbol - name". Links that are absent leave those
 * fields null.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.administration.structure.Position;

import java.util.ArrayList;
import java.util.List;

public class PositionInfo {

    private String m_sPositionId;
    private String m_sPositionName;
    private String m_sPositionSymbol;
    private String m_sHigherPositionName;
    private String m_sOrganizationalUnitName;
    private String m_sUserName;

    public PositionInfo() {
    }

    /**
     * A null list yields an empty, modifiable list; elements of a non-null list must themselves be
     * non-null.
     */
    public static List<PositionInfo> convertFromPositions(List<Position> positions, I18NCustom customi18n) {
        List<PositionInfo> result = new ArrayList<PositionInfo>();
        if (positions == null) {
            return result;
        }
        for (Position position : positions) {
            PositionInfo info = new PositionInfo();
            // If getId returns null, the id becomes the text "null".
            info.setM_sPositionId(String.valueOf(position.getId()));
            // Without customi18n the raw name is used; otherwise the name serves as the
            // translation lookup key.
            info.setM_sPositionName(customi18n != null ? customi18n.getString(position.getName()) : position.getName());
            info.setM_sPositionSymbol(position.getSymbol());
            if (position.getHigherPosition() != null) {
                // For example, symbol DIR and name Director give "DIR - Director"; a null symbol
                // would print "null - Director".
                info.setM_sHigherPositionName(position.getHigherPosition().getSymbol() + " - " + position.getHigherPosition().getName());
            }
            if (position.getOrganizationalUnit() != null) {
                // Built the same way as the higher position, and left null when the position has
                // no unit.
                info.setM_sOrganizationalUnitName(position.getOrganizationalUnit().getSymbol() + " - " + position.getOrganizationalUnit().getName());
            }
            if (position.getUser() != null) {
                // Only the user name is copied; a position with no user leaves this field null.
                info.setM_sUserName(position.getUser().getUserName());
            }
            result.add(info);
        }
        return result;
    }

    public String getM_sPositionId() {
        return m_sPositionId;
    }

    public void setM_sPositionId(String m_sPositionId) {
        this.m_sPositionId = m_sPositionId;
    }

    public String getM_sPositionName() {
        return m_sPositionName;
    }

    public void setM_sPositionName(String m_sPositionName) {
        this.m_sPositionName = m_sPositionName;
    }

    public String getM_sPositionSymbol() {
        return m_sPositionSymbol;
    }

    public void setM_sPositionSymbol(String m_sPositionSymbol) {
        this.m_sPositionSymbol = m_sPositionSymbol;
    }

    public String getM_sHigherPositionName() {
        return m_sHigherPositionName;
    }

    public void setM_sHigherPositionName(String m_sHigherPositionName) {
        this.m_sHigherPositionName = m_sHigherPositionName;
    }

    public String getM_sOrganizationalUnitName() {
        return m_sOrganizationalUnitName;
    }

    public void setM_sOrganizationalUnitName(String m_sOrganizationalUnitName) {
        this.m_sOrganizationalUnitName = m_sOrganizationalUnitName;
    }

    public String getM_sUserName() {
        return m_sUserName;
    }

    public void setM_sUserName(String m_sUserName) {
        this.m_sUserName = m_sUserName;
    }

}
