// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;

public interface RepositoryMgr {
	String[] getPackagePaths() throws BaseException;

	String getPackageId(String path) throws BaseException;

	Map<String, String> getPackagePathToIdMapping() throws BaseException;
}
