// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.assignment;

public class PerformerData {
	public String pkgId;
	public String pDefId;
	public String participantIdOrExpression;
	public boolean isExpression;

	public PerformerData(String pkgId, String pDefId, String participantIdOrExpression, boolean isExpression) {
		this.pkgId = pkgId;
		this.pDefId = pDefId;
		this.participantIdOrExpression = participantIdOrExpression;
		this.isExpression = isExpression;
	}
}
