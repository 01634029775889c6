/*
 * Builds JavaMail SMTP sessions from the Shark configuration properties prefixed
 * DefaultMailMessageHandler. property() reads and normalises each value. getSession passes them
 * into createSession, which other callers also use directly with explicit settings. from,
 * fromPersonal and smtpServer expose the sender and host values to code that builds messages.
 */
package com.talrarex.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;

/**
 * Sesja poczty wychodzącej (SMTP) z ustawień DefaultMailMessageHandler.* konfiguracji Shark.
 */
public class DefaultMailSession {

	public static final String PREFIX = "DefaultMailMessageHandler.";

	private static String property(String name, String defaultValue) {
		String value = Shark.getInstance().getProperties().getProperty(PREFIX + name, defaultValue);
		// Removes every double quote and trims the rest, so a configured value of "25" in quotes
		// with spaces becomes 25. When the key is missing and the default is null, null is
		// returned.
		return value == null ? null : value.replaceAll("[\"]", "").trim();
	}

	/**
	 * Adres nadawcy: SourceAddress, a gdy go brak - Email.
	 */
	public static String from() {
		// A blank SourceAddress counts as missing, so Email is used instead.
		String source = property("SourceAddress", "");
		return StringUtils.isNotBlank(source) ? source : property("Email", "");
	}

	/**
	 * Nazwa nadawcy (SourceName) albo null.
	 */
	public static String fromPersonal() {
		return StringUtils.trimToNull(property("SourceName", null));
	}

	/**
	 * Empty when unset. BufferedMailSender treats a blank result as mail being disabled.
	 */
	public static String smtpServer() {
		return property("SMTPMailServer", "");
	}

	public static Session getSession() {
		// Defaults when a setting is absent: port 25, with authentication, SSL and STARTTLS all
		// off.
		return createSession(smtpServer(), property("SMTPPortNo", "25"), property("SMTPUser", ""),
				property("UserPassword", ""), property("SMTPAuth", "false"), property("UseSSL", "false"),
				property("UseSTARTTLS", "false"));
	}

	public static Session createSession(String host, String port, final String user, final String password,
			String auth, String ssl, String startTls) {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		// defaultString turns a null host into an empty string, because Properties.setProperty
		// throws on a null value.
		props.setProperty("mail.smtp.host", StringUtils.defaultString(host));
		props.setProperty("mail.smtp.port", StringUtils.defaultIfBlank(port, "25"));
		// parseBoolean is true only for "true" in any letter case. null, "yes", "1" and anything
		// else give false.
		boolean authenticate = Boolean.parseBoolean(StringUtils.trim(auth));
		props.setProperty("mail.smtp.auth", String.valueOf(authenticate));
		props.setProperty("mail.smtp.ssl.enable", String.valueOf(Boolean.parseBoolean(StringUtils.trim(ssl))));
		props.setProperty("mail.smtp.starttls.enable", String.valueOf(Boolean.parseBoolean(StringUtils.trim(startTls))));
		// Without authentication no Authenticator is attached. With it, the anonymous
		// Authenticator returns the captured user and password whenever the transport asks for
		// credentials.
		if (!authenticate) {
			return Session.getInstance(props);
		}
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}
}
