// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

public class PackageUpdateNotAllowed extends Exception {
	private final String xpdlValidationErrors;

	public PackageUpdateNotAllowed(String msg) { this(msg, msg); }
	public PackageUpdateNotAllowed(String msg, String xpdlValidationErrors) { super(msg); this.xpdlValidationErrors = xpdlValidationErrors; }

	public String getXPDLValidationErrors() { return xpdlValidationErrors; }
}
