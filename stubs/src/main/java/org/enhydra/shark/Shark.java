// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.RepositoryMgr;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.enhydra.shark.api.internal.assignment.AssignmentManager;
import org.enhydra.shark.api.internal.working.CallbackUtilities;
import org.enhydra.shark.utilities.MiscUtilities;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.Package;

/** The engine, configured once from its configuration file (Shark.conf). */
public class Shark {
	private static final Logger log = Logger.getLogger(Shark.class);
	private static Shark instance;

	private final Properties properties;
	private final File configurationDir;
	private final XMLInterfaceForJDK13 packages = new XMLInterfaceForJDK13();
	private volatile boolean packagesLoaded;
	private AssignmentManager assignmentManager;
	private boolean assignmentManagerConfigured;

	private Shark(Properties properties, File configurationDir) {
		this.properties = properties;
		this.configurationDir = configurationDir;
	}

	public static synchronized void configure(File configuration) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(configuration)) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read engine configuration " + configuration + ": " + e.getMessage(), e);
		}
		instance = new Shark(p, configuration.getAbsoluteFile().getParentFile());
		log.info("Engine configured from " + configuration);
	}

	public static Shark getInstance() {
		if (instance == null)
			throw new IllegalStateException("Shark.configure(File) was not called");
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	public AdminInterface getAdminInterface() {
		return new SharkAdmin();
	}

	public SharkConnection getSharkConnection() {
		return new SharkClient();
	}

	public RepositoryMgr getRepositoryManager() {
		return new PackageAdmin();
	}

	public SharkTransaction createTransaction() throws TransactionException {
		return new SharkTransactionImpl();
	}

	public UserTransaction createUserTransaction() throws TransactionException {
		return new SharkTransactionImpl();
	}

	/** The engine keeps no objects per transaction: all state is read from the tables of the transaction. */
	public void emptyCaches(SharkTransaction t) {
	}

	/** Row locks of a transaction end with its commit or rollback; nothing else is held. */
	public void unlockProcesses(SharkTransaction t) {
	}

	/** Checks the password against the digest kept in usertable (the user name compared as CaseSensitiveLogin says). */
	public boolean validateUser(String username, String password) {
		try {
			String digest = MiscUtilities.passwordDigest(password == null ? "" : password);
			boolean caseSensitive = !"false".equalsIgnoreCase(properties.getProperty("CaseSensitiveLogin", "true"));
			return Engine.inTx(t -> Engine.one(t, "select oid from usertable where " + (caseSensitive ? "userid = ?" : "lower(userid) = lower(?)")
					+ " and passwd = ?", username, digest) != null);
		} catch (Exception e) {
			log.error("Cannot validate user " + username + ": " + e.getMessage(), e);
			return false;
		}
	}

	/** The XPDL repository: EXTERNAL_PACKAGES_REPOSITORY, relative to the directory of the configuration file. */
	File repository() {
		File f = new File(properties.getProperty("EXTERNAL_PACKAGES_REPOSITORY", "repository"));
		return f.isAbsolute() ? f : new File(configurationDir, f.getPath());
	}

	XMLInterfaceForJDK13 packages() {
		if (!packagesLoaded) {
			try {
				loadPackages();
			} catch (BaseException e) {
				throw new IllegalStateException("Cannot read the opened packages: " + e.getMessage(), e);
			}
		}
		return packages;
	}

	/** Reads the opened package versions from the xpdls table. */
	synchronized void loadPackages() throws BaseException {
		List<Map<String, Object>> rows = Engine.inTx(t -> Engine.q(t, "select xpdlid, xpdlversion, xpdlcontent from xpdls"));
		List<Package> opened = new ArrayList<Package>();
		for (Map<String, Object> r : rows) {
			try {
				Package p = XMLInterfaceForJDK13.parse((byte[]) r.get("xpdlcontent"));
				p.setInternalVersion((String) r.get("xpdlversion"));
				opened.add(p);
			} catch (Exception e) {
				throw Engine.be(e);
			}
		}
		packages.replaceAll(opened);
		packagesLoaded = true;
	}

	/** The AssignmentManager named by AssignmentManagerClassName, configured on first use; none means performers resolved by name. */
	synchronized AssignmentManager assignmentManager() throws BaseException {
		if (!assignmentManagerConfigured) {
			String name = properties.getProperty("AssignmentManagerClassName");
			if (name != null && name.trim().length() > 0) {
				try {
					ClassLoader cl = Thread.currentThread().getContextClassLoader();
					AssignmentManager am = (AssignmentManager) Class.forName(name.trim(), true, cl != null ? cl : Shark.class.getClassLoader()).newInstance();
					am.configure(callbackUtilities());
					assignmentManager = am;
				} catch (Exception e) {
					throw Engine.be(e);
				}
			}
			assignmentManagerConfigured = true;
		}
		return assignmentManager;
	}

	CallbackUtilities callbackUtilities() {
		return new CallbackUtilities() {
			public String getProperty(String key) {
				return properties.getProperty(key);
			}

			public String getProperty(String key, String defaultValue) {
				return properties.getProperty(key, defaultValue);
			}

			public Properties getProperties() {
				return properties;
			}
		};
	}
}
