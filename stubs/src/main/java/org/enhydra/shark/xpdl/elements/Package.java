// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Document;

public class Package extends XMLCollectionElement {
	private final byte[] content;
	private String internalVersion = "-1";
	private final WorkflowProcesses workflowProcesses;

	public Package(Document doc, byte[] content) {
		super(null, doc.getDocumentElement());
		this.content = content;
		workflowProcesses = new WorkflowProcesses(this, child("WorkflowProcesses"));
	}

	/** The XPDL document as read. */
	public byte[] getContent() {
		return content;
	}

	public String getInternalVersion() {
		return internalVersion;
	}

	public void setInternalVersion(String internalVersion) {
		this.internalVersion = internalVersion;
	}

	public WorkflowProcesses getWorkflowProcesses() {
		return workflowProcesses;
	}

	public WorkflowProcess getWorkflowProcess(String id) {
		return workflowProcesses.getCollectionElement(id);
	}

	/**
	 * Builds a new DataFields from the DOM on every call, in this stub, unlike Shark, which
	 * returns the same child object the package holds.
	 */
	public DataFields getDataFields() {
		return new DataFields(this, child("DataFields"));
	}

	public Participants getParticipants() {
		return new Participants(this, child("Participants"));
	}

	public Participant getParticipant(String id) {
		return getParticipants().getParticipant(id);
	}

	public Applications getApplications() {
		return new Applications(this, child("Applications"));
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(this, child("ExtendedAttributes"));
	}
}
