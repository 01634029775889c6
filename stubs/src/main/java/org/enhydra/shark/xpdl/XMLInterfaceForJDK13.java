// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.enhydra.shark.xpdl.elements.Package;

/** Reads XPDL files with the JDK DOM parser and keeps the packages it was given, by id and version. */
public class XMLInterfaceForJDK13 implements XMLInterface {
	private volatile Map<String, TreeMap<Integer, Package>> packages = new HashMap<String, TreeMap<Integer, Package>>();

	/**
	 * The handleExternalPackages flag is ignored in this stub, so packages that the XPDL names as
	 * external are never read, unlike Shark's XMLInterfaceForJDK13, which loads those referenced
	 * packages when the flag is true.
	 */
	public Package parseDocument(String location, boolean handleExternalPackages) {
		try {
			return parse(Files.readAllBytes(new File(location).toPath()));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read XPDL " + location + ": " + e.getMessage(), e);
		}
	}

	public static Package parse(byte[] content) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		DocumentBuilder b = f.newDocumentBuilder();
		return new Package(b.parse(new ByteArrayInputStream(content)), content);
	}

	/** Adds an opened package version (the maps are replaced, never changed, so readers need no lock). */
	public synchronized void register(Package p) {
		Map<String, TreeMap<Integer, Package>> all = new HashMap<String, TreeMap<Integer, Package>>(packages);
		add(all, p);
		packages = all;
	}

	private static void add(Map<String, TreeMap<Integer, Package>> all, Package p) {
		TreeMap<Integer, Package> m = all.containsKey(p.getId()) ? new TreeMap<Integer, Package>(all.get(p.getId())) : new TreeMap<Integer, Package>();
		m.put(Integer.valueOf(p.getInternalVersion()), p);
		all.put(p.getId(), m);
	}

	public synchronized void unregister(String pkgId, String version) {
		Map<String, TreeMap<Integer, Package>> all = new HashMap<String, TreeMap<Integer, Package>>(packages);
		TreeMap<Integer, Package> m = all.get(pkgId);
		if (m != null) {
			m = new TreeMap<Integer, Package>(m);
			m.remove(Integer.valueOf(version));
			if (m.isEmpty())
				all.remove(pkgId);
			else
				all.put(pkgId, m);
		}
		packages = all;
	}

	/** Replaces all opened packages at once. */
	public synchronized void replaceAll(Collection<Package> opened) {
		Map<String, TreeMap<Integer, Package>> all = new HashMap<String, TreeMap<Integer, Package>>();
		for (Package p : opened)
			add(all, p);
		packages = all;
	}

	/** The newest version. */
	public Package getPackageById(String pkgId) {
		TreeMap<Integer, Package> m = packages.get(pkgId);
		return m == null ? null : m.lastEntry().getValue();
	}

	public Package getPackageByIdAndVersion(String pkgId, String version) {
		TreeMap<Integer, Package> m = packages.get(pkgId);
		return m == null || version == null ? null : m.get(Integer.valueOf(version));
	}

	public Collection<String> getAllPackageVersions(String pkgId) {
		Collection<String> l = new ArrayList<String>();
		TreeMap<Integer, Package> m = packages.get(pkgId);
		if (m != null) {
			for (Integer v : m.keySet())
				l.add(String.valueOf(v));
		}
		return l;
	}

	public Collection<String> getPackageIds() {
		return new ArrayList<String>(packages.keySet());
	}
}
