/*
 * Sends one HTML message, with optional file attachments, to a list of recipients over SMTP. send
 * builds JavaMail session properties from a MailConfiguration and adds login only when a user is
 * set. Subject, rendered body and attachment paths come from a TemplateMailContent, which
 * buildBody turns into a multipart body.
 */
package com.valdador.cuf.mail;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Wysyła wiadomości z szablonu przez SMTP.
 */
public class MailSender {

	private static Logger log = Logger.getLogger(MailSender.class);

	/** Wysyła jedną wiadomość do wszystkich adresatów. */
	public void send(MailConfiguration config, TemplateMailContent content, List<String> addresses) throws Exception {
		// A null or empty recipient list only logs a warning; nothing is sent and no exception is
		// thrown.
		if (addresses == null || addresses.isEmpty()) {
			log.warn("Brak adresatów wiadomości: " + content.getSubject());
			return;
		}
		final MailConfiguration cfg = config;
		Properties props = new Properties();
		props.put("mail.smtp.host", cfg.getHost());
		props.put("mail.smtp.port", String.valueOf(cfg.getPort()));
		// Authentication is enabled exactly when a user is configured, matching the authenticator
		// passed below.
		props.put("mail.smtp.auth", String.valueOf(cfg.getUser() != null));
		props.put("mail.smtp.ssl.enable", String.valueOf(cfg.isSsl()));
		props.put("mail.smtp.starttls.enable", String.valueOf(cfg.isStartTls()));
		// With a null authenticator the session has no credentials to supply.
		Session session = Session.getInstance(props, cfg.getUser() == null ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(cfg.getUser(), cfg.getPassword());
			}
		});
		MimeMessage message = new MimeMessage(session);
		// Without a configured sender, no From address is set here.
		if (cfg.getFrom() != null) {
			message.setFrom(new InternetAddress(cfg.getFrom()));
		}
		for (String address : addresses) {
			// All addresses go into To, so each recipient sees the others. An address that cannot
			// be parsed throws before anything is sent.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		message.setSubject(content.getSubject(), "UTF-8");
		message.setContent(buildBody(content));
		Transport.send(message);
		log.debug("Wysłano wiadomość '" + content.getSubject() + "' do " + addresses);
	}

	private MimeMultipart buildBody(TemplateMailContent content) throws Exception {
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(content.getBody(), "text/html; charset=UTF-8");
		multipart.addBodyPart(text);
		// The HTML part is always first; a null attachment list gives a message with that single
		// part.
		if (content.getAttachments() != null) {
			for (String path : content.getAttachments()) {
				MimeBodyPart attachment = new MimeBodyPart();
				try {
					attachment.attachFile(new File(path));
				} catch (java.io.IOException e) {
					// An IOException from a missing or unreadable file is rethrown as
					// MessagingException, which aborts the whole send.
					throw new MessagingException("Nie można dołączyć pliku " + path, e);
				}
				multipart.addBodyPart(attachment);
			}
		}
		return multipart;
	}
}
