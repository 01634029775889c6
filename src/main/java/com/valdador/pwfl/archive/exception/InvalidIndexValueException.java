/*
 * Unchecked ServiceException that keeps the rejected value and the class index it was checked
 * against, and also writes both into the message.
 */
package com.valdador.pwfl.archive.exception;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.util.exception.ServiceException;

/**
 * Wartość nie pasuje do typu indeksu klasy dokumentów.
 */
public class InvalidIndexValueException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private final Object value;
	private final DocumentClassIndex index;

	public InvalidIndexValueException(String message, Object value, DocumentClassIndex index) {
		// The value and index name are appended to the message, so "Bad value" with value abc
		// gives "Bad value: abc (indeks X)". A null index shows "?" instead of a name.
		super(message + ": " + value + " (indeks " + (index == null ? "?" : index.getName()) + ")");
		this.value = value;
		this.index = index;
	}

	public Object getValue() {
		return value;
	}

	public DocumentClassIndex getIndex() {
		return index;
	}
}
