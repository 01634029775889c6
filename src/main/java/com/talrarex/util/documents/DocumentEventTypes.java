package com.talrarex.util.documents;

/**
 * Zdarzenia dokumentów, na które klasa dokumentów może mieć akcje.
 */
public enum DocumentEventTypes {
    /** Nowy dokument dodany do archiwum. */
    NEW_DOCUMENT_IN_ARCHIVE,
    /** Nowy dokument dodany w zadaniu procesu. */
    NEW_DOCUMENT_IN_PROCESS,
    /** Dokument z archiwum dołączony do procesu. */
    ADD_DOCUMENT_TO_PROCESS,
    /** Zmiana danych procesu, do którego dołączony jest dokument. */
    CHANGE_PROCESS_DATA
}
