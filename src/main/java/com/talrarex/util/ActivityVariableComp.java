/*
 * Orders ActivityVariable objects by iID, with missing ids last, then by display name without
 * regard to case.
 */
package com.talrarex.util;

import java.util.Comparator;

/**
 * Porządkuje zmienne procesu wg identyfikatora ID (atrybut rozszerzony), potem wg nazwy.
 */
public class ActivityVariableComp implements Comparator<ActivityVariable> {

    public int compare(ActivityVariable v1, ActivityVariable v2) {
        // A null id becomes Integer.MAX_VALUE, so ids 2 and null order with 2 first. Two nulls
        // fall through to the name comparison.
        int id1 = v1.iID != null ? v1.iID : Integer.MAX_VALUE;
        int id2 = v2.iID != null ? v2.iID : Integer.MAX_VALUE;
        if (id1 != id2) {
            return id1 < id2 ? -1 : 1;
        }
        String n1 = v1.m_sVariableViewName != null ? v1.m_sVariableViewName : "";
        String n2 = v2.m_sVariableViewName != null ? v2.m_sVariableViewName : "";
        return n1.compareToIgnoreCase(n2);
    }
}
