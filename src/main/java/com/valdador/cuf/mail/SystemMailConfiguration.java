/*
 * Reads SMTP settings from the workflow engine's properties on every call, so changes to those
 * properties take effect without a new instance. Each key gets the prefix, and each value has its
 * double quotes stripped and is trimmed before parsing.
 */
package com.valdador.cuf.mail;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;

/**
 * Systemowy serwer SMTP, zdefiniowany w konfiguracji silnika (Shark.conf) kluczami
 * DefaultMailMessageHandler.* (SMTPMailServer, SMTPPortNo, SMTPAuth, SMTPUser, UserPassword, Email /
 * SourceAddress, UseSSL, UseSTARTTLS) - tymi samymi, których używają powiadomienia.
 */
public class SystemMailConfiguration implements MailConfiguration {

	private static final String PREFIX = "DefaultMailMessageHandler.";

	public static MailConfiguration getInstance() {
		return new SystemMailConfiguration();
	}

	private String get(String key, String defaultValue) {
		Properties p = Shark.getInstance().getProperties();
		String value = p.getProperty(PREFIX + key, defaultValue);
		// Quoted values such as "25" become 25. A missing key with a null default stays null.
		return value != null ? value.replaceAll("[\"]", "").trim() : null;
	}

	public String getHost() {
		return get("SMTPMailServer", "localhost");
	}

	public int getPort() {
		// A port that is not numeric throws NumberFormatException.
		return Integer.parseInt(get("SMTPPortNo", "25"));
	}

	public String getUser() {
		// Login is used only when SMTPAuth is "true" in any case. The user then comes from
		// SMTPUser, or from User when SMTPUser is blank.
		if (!Boolean.parseBoolean(get("SMTPAuth", "false"))) {
			return null;
		}
		return StringUtils.defaultIfBlank(get("SMTPUser", null), get("User", null));
	}

	public String getPassword() {
		return get("UserPassword", "");
	}

	public String getFrom() {
		// A blank SourceAddress falls back to Email.
		return StringUtils.defaultIfBlank(get("SourceAddress", null), get("Email", null));
	}

	public boolean isSsl() {
		return Boolean.parseBoolean(get("UseSSL", "false"));
	}

	public boolean isStartTls() {
		return Boolean.parseBoolean(get("UseSTARTTLS", "false"));
	}
}
