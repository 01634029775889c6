/*
 * Checked exception for a file over its class size limit; DocumentServiceImpl throws it wrapped in
 * ServiceException.
 */
package com.valdador.pwfl.archive.exception;

public class FileSizeLimitExceededException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileSizeLimitExceededException(String message) {
		super(message);
	}
}
