package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.sql.SQLFilter;

/**
 * Warunek na indeksie (kolumnie tabeli pm_idx_&lt;processDefId&gt;) procesu
 */
public interface IndexFilter extends SQLFilter {
}
