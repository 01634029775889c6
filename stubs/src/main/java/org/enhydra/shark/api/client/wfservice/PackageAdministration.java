// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.XMLInterface;

public interface PackageAdministration {
	void connect(String userId) throws BaseException;

	String[] getOpenedPackageIds() throws BaseException;

	boolean isPackageOpened(String pkgId) throws BaseException;

	String getCurrentPackageVersion(String pkgId) throws BaseException;

	void openPackage(String path) throws BaseException, PackageInvalid, ExternalPackageInvalid;

	void updatePackage(String pkgId, String path) throws BaseException, PackageUpdateNotAllowed, PackageInvalid, ExternalPackageInvalid;

	void closePackage(String pkgId, String version) throws BaseException, PackageInUse, PackageHasActiveProcesses;

	void refreshXPDLCache() throws BaseException;

	XMLInterface getXMLInterface();
}
