/*
 * Resolves JDBC settings for a named connection through a lookup chain: a Java system property
 * wins, then the key in the classpath properties file, then a fallback value. Subclasses supply
 * only the driver and dialect used when the URL is not a PostgreSQL one. The properties file is
 * loaded once, lazily and under a lock, and is then shared by every instance.
 */
package com.valdador.cuf.database.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Połączenie z bazą danych opisane w ustawieniach (plik plusworkflow.properties; każdy klucz może nadpisać
 * właściwość systemowa Javy o tej samej nazwie). Zasób o nazwie &lt;name&gt; czyta klucze
 * cuf.&lt;name&gt;.url, .username, .password, .driver, .dialect; brakujące url/username/password/driver
 * przejmuje z db.url, db.username, db.password, db.driver (baza PlusWorkflow).
 */
public abstract class DatabaseConfig {

	private static Logger log = Logger.getLogger(DatabaseConfig.class);
	private static final String SETTINGS_FILE = "plusworkflow.properties";
	private static Properties settings;

	private final String name;

	protected DatabaseConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		// Example for name "erp": cuf.erp.url is taken from system properties or the file, then
		// db.url from either, and finally the built-in local address.
		return get("url", setting("db.url", "jdbc:postgresql://127.0.0.1:5432/plusworkflow"));
	}

	public String getUsername() {
		return get("username", setting("db.username", "postgres"));
	}

	public String getPassword() {
		return get("password", setting("db.password", ""));
	}

	public String getDriver() {
		// The driver follows the resolved URL, so a PostgreSQL URL switches any subclass to the
		// PostgreSQL driver unless cuf.<name>.driver is set.
		return get("driver", getUrl().startsWith("jdbc:postgresql:") ? "org.postgresql.Driver" : getDefaultDriver());
	}

	public String getDialect() {
		return get("dialect", getUrl().startsWith("jdbc:postgresql:") ? "org.hibernate.dialect.PostgreSQL82Dialect"
				: getDefaultDialect());
	}

	protected abstract String getDefaultDriver();

	protected abstract String getDefaultDialect();

	private String get(String key, String defaultValue) {
		return setting("cuf." + name + "." + key, defaultValue);
	}

	protected static String setting(String key, String defaultValue) {
		// The file value, or the default, is computed first and used only when no system property
		// of that name exists.
		return System.getProperty(key, settings().getProperty(key, defaultValue));
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			Properties p = new Properties();
			InputStream in = DatabaseConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
			// A missing or unreadable file leaves an empty Properties object, so every lookup
			// falls back to its default. That empty result is cached as well, so the file is not
			// read again.
			if (in != null) {
				try {
					p.load(in);
				} catch (IOException e) {
					log.error("Nie można odczytać " + SETTINGS_FILE, e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						log.debug(e.getMessage(), e);
					}
				}
			}
			settings = p;
		}
		return settings;
	}

	@Override
	public String toString() {
		return name + " (" + getUrl() + ", " + getUsername() + ")";
	}
}
