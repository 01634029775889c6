// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

public class ExternalPackageInvalid extends Exception {
	private final String xpdlValidationErrors;

	public ExternalPackageInvalid(String msg) { this(msg, msg); }
	public ExternalPackageInvalid(String msg, String xpdlValidationErrors) { super(msg); this.xpdlValidationErrors = xpdlValidationErrors; }

	public String getXPDLValidationErrors() { return xpdlValidationErrors; }
}
