package com.talrarex.util.documents.handlers;

import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.talrarex.util.documents.DocumentEvent;

/**
 * Obsługa zdarzenia dokumentu (akcja klasy dokumentów). Klasy skryptów (akcja RUN_SCRIPT) implementują ten
 * interfejs i mają konstruktor z jednym parametrem String.
 */
public interface DocumentEventHandler {

    void handleEvent(WfActivityTransaction transaction, DocumentEvent event) throws Exception;
}
