package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.search.sql.SQLFilter;

/**
 * Warunek na kolumnie tabeli indeksów klasy dokumentów (alias idx).
 */
public interface IndexFilter extends SQLFilter {
}
