/*
 * Sorts advanced search variables by ascending position.
 */
package com.talrarex.util;

import com.talrarex.struts.form.AdvanceVariableForm;

import java.util.Comparator;

/**
 * Porządkuje zmienne wyszukiwania zaawansowanego wg pozycji.
 */
public class AdvanceVariableListComp implements Comparator<AdvanceVariableForm> {

    public int compare(AdvanceVariableForm v1, AdvanceVariableForm v2) {
        return Integer.compare(position(v1), position(v2));
    }

    private static int position(AdvanceVariableForm v) {
        // A null entry gets Integer.MAX_VALUE and so sorts after the others. Integer.compare
        // avoids the overflow that subtraction could cause.
        return v != null ? v.getPosition() : Integer.MAX_VALUE;
    }
}
