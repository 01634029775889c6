// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl;

import java.util.Collection;

import org.enhydra.shark.xpdl.elements.Package;

public interface XMLInterface {
	Package parseDocument(String location, boolean handleExternalPackages);

	Package getPackageById(String pkgId);

	Package getPackageByIdAndVersion(String pkgId, String version);

	Collection<String> getAllPackageVersions(String pkgId);
}
