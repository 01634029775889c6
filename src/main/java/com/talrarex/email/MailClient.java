package com.talrarex.email;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * Wysyłanie wiadomości przez serwer SMTP.
 */
public class MailClient {

	private final Session session;
	private final String email;
	private String sourceAddress;

	/**
	 * @param user użytkownik skrzynki (gdy brak użytkownika SMTP, używany do logowania SMTP)
	 * @param mailServer serwer poczty przychodzącej (nieużywany przy wysyłaniu)
	 * @param debug włącza logowanie sesji JavaMail
	 * @param email adres nadawcy (gdy nie ustawiono adresu źródłowego)
	 */
	public MailClient(String user, String smtpUser, String password, String mailServer, String smtpServer, String smtpPort,
			String smtpAuth, boolean debug, String email, String useSsl, String startTls) {
		this.session = DefaultMailSession.createSession(smtpServer, smtpPort, StringUtils.isNotBlank(smtpUser) ? smtpUser : user,
				password, smtpAuth, useSsl, startTls);
		this.session.setDebug(debug);
		this.email = email;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public void sendMessage(String to, String subject, String content, boolean html) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		String from = StringUtils.isNotBlank(sourceAddress) ? sourceAddress : email;
		if (StringUtils.isNotBlank(from)) {
			message.setFrom(new InternetAddress(from));
		} else {
			message.setFrom();
		}
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		if (html) {
			message.setContent(content, "text/html; charset=UTF-8");
		} else {
			message.setText(content, "UTF-8");
		}
		Transport.send(message);
	}
}
