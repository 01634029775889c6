package com.talrarex.util.form.protection.docclass;

/**
 * Typ klas zabezpieczeń klas dokumentów wyszukiwanych na ścieżce klas (razem z adnotacją DocClassProtectorAnno).
 */
public interface DocClassProtectorDef {
}
