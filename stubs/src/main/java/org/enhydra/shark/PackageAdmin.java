// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.client.wfservice.PackageUpdateNotAllowed;
import org.enhydra.shark.api.client.wfservice.RepositoryMgr;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/** XPDL packages: the repository directory, and the versions opened in the engine (table xpdls, one processdefinitions row per process). */
class PackageAdmin implements PackageAdministration, RepositoryMgr {
	private static XMLInterfaceForJDK13 packages() {
		return Shark.getInstance().packages();
	}

	/** Package administration needs no session. */
	public void connect(String userId) {
	}

	public String[] getOpenedPackageIds() {
		List<String> l = new ArrayList<String>(packages().getPackageIds());
		Collections.sort(l);
		return l.toArray(new String[l.size()]);
	}

	public boolean isPackageOpened(String pkgId) {
		return packages().getPackageById(pkgId) != null;
	}

	public String getCurrentPackageVersion(String pkgId) throws BaseException {
		Package p = packages().getPackageById(pkgId);
		if (p == null)
			throw new BaseException("Package " + pkgId + " is not opened");
		return p.getInternalVersion();
	}

	private static File file(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(Shark.getInstance().repository(), path);
	}

	private static Package parse(String path) throws PackageInvalid {
		try {
			Package p = XMLInterfaceForJDK13.parse(Files.readAllBytes(file(path).toPath()));
			if (p.getId().length() == 0)
				throw new PackageInvalid("Package without Id: " + path);
			return p;
		} catch (PackageInvalid e) {
			throw e;
		} catch (Exception e) {
			throw new PackageInvalid("Invalid XPDL " + path + ": " + e.getMessage());
		}
	}

	public void openPackage(String path) throws BaseException, PackageInvalid {
		Package p = parse(path);
		if (isPackageOpened(p.getId()))
			throw new PackageInvalid("Package " + p.getId() + " is opened already");
		store(p, path);
	}

	public void updatePackage(String pkgId, String path) throws BaseException, PackageInvalid, PackageUpdateNotAllowed {
		Package p = parse(path);
		if (!isPackageOpened(pkgId) || !p.getId().equals(pkgId))
			throw new PackageUpdateNotAllowed("Package " + pkgId + " is not opened or " + path + " holds another package");
		store(p, path);
	}

	/** Opens the package as the next version. */
	private static void store(Package p, String path) throws BaseException {
		String version = Engine.inTx(t -> {
			String v = String.valueOf(Engine.lng(Engine.one(t, "select coalesce(max(cast(xpdlversion as integer)), 0) + 1 as v from xpdls where xpdlid = ?",
					p.getId()).get("v")));
			long now = Engine.now();
			Engine.u(t, "insert into xpdls (oid, xpdlid, xpdlversion, xpdlcontent, filename, xpdluploadtime) values (?, ?, ?, ?, ?, ?)", Engine.oid(t),
					p.getId(), v, p.getContent(), new File(path).getName(), now);
			for (WorkflowProcess wp : p.getWorkflowProcesses().toElements())
				Engine.u(t, "insert into processdefinitions (oid, name, packageid, processdefinitionid, processdefinitioncreated, processdefinitionversion)"
						+ " values (?, ?, ?, ?, ?, ?)", Engine.oid(t), p.getId() + "#" + v + "#" + wp.getId(), p.getId(), wp.getId(), now, v);
			return v;
		});
		p.setInternalVersion(version);
		packages().register(p);
	}

	/** Closes a version that no process instance uses. */
	public void closePackage(String pkgId, String version) throws BaseException, PackageHasActiveProcesses, PackageInUse {
		String used = Engine.inTx(t -> {
			String procs = "from processes p join processdefinitions d on d.oid = p.processdefinition where d.packageid = ? and d.processdefinitionversion = ?";
			if (Engine.one(t, "select p.oid " + procs + " and p.state < ? limit 1", pkgId, version, Engine.CLOSED_PROCESS) != null)
				return "running";
			if (Engine.one(t, "select p.oid " + procs + " limit 1", pkgId, version) != null)
				return "closed";
			Engine.u(t, "delete from processdefinitions where packageid = ? and processdefinitionversion = ?", pkgId, version);
			if (Engine.u(t, "delete from xpdls where xpdlid = ? and xpdlversion = ?", pkgId, version) == 0)
				throw new BaseException("Package " + pkgId + " version " + version + " is not opened");
			return null;
		});
		if ("running".equals(used))
			throw new PackageHasActiveProcesses("Package " + pkgId + " version " + version + " has processes running");
		if (used != null)
			throw new PackageInUse("Package " + pkgId + " version " + version + " is used by processes");
		packages().unregister(pkgId, version);
	}

	public void refreshXPDLCache() throws BaseException {
		Shark.getInstance().loadPackages();
	}

	public XMLInterface getXMLInterface() {
		return packages();
	}

	// ---- RepositoryMgr
	/** Paths of the files of the repository, relative to it. */
	public String[] getPackagePaths() throws BaseException {
		Path root = Shark.getInstance().repository().toPath();
		List<String> l = new ArrayList<String>();
		if (root.toFile().isDirectory()) {
			try (Stream<Path> s = Files.walk(root)) {
				s.filter(Files::isRegularFile).forEach(f -> l.add(root.relativize(f).toString().replace(File.separatorChar, (char) 47)));
			} catch (Exception e) {
				throw Engine.be(e);
			}
		}
		Collections.sort(l);
		return l.toArray(new String[l.size()]);
	}

	public String getPackageId(String path) throws BaseException {
		try {
			return parse(path).getId();
		} catch (PackageInvalid e) {
			throw Engine.be(e);
		}
	}

	public Map<String, String> getPackagePathToIdMapping() throws BaseException {
		Map<String, String> m = new HashMap<String, String>();
		for (String path : getPackagePaths()) {
			if (path.toLowerCase().endsWith(".xpdl"))
				m.put(path, getPackageId(path));
		}
		return m;
	}
}
