// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.client.wfbase.BaseException;

public interface ParticipantMappingAdministration {
	ParticipantMap[] getAllParticipants(String pkgId) throws BaseException;
}
