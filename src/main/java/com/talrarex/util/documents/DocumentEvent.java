/*
 * Immutable pair of an archive document and the kind of event that happened to it, passed to
 * document event handlers.
 */
package com.talrarex.util.documents;

import com.talrarex.util.DocumentData;

/**
 * Zdarzenie dotyczące dokumentu archiwum.
 */
public class DocumentEvent {

    private final DocumentData document;
    private final DocumentEventTypes type;

    public DocumentEvent(DocumentData document, DocumentEventTypes type) {
        this.document = document;
        this.type = type;
    }

    public DocumentData getDocument() {
        return document;
    }

    public DocumentEventTypes getType() {
        return type;
    }
}
