/*
 * Unchecked exception reporting an index type that is not handled, with the type in the message.
 */
package com.valdador.pwfl.workflow.process.exception;

import com.valdador.pwfl.workflow.process.IndexType;

public class IndexTypeNotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IndexTypeNotSupportedException(String type) {
		super("Nieobsługiwany typ indeksu: " + type);
	}

	/**
	 * String.valueOf turns a null type into "null" in the message rather than throwing.
	 */
	public IndexTypeNotSupportedException(IndexType type) {
		this(String.valueOf(type));
	}
}
