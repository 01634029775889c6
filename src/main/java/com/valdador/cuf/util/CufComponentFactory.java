package com.valdador.cuf.util;

import com.valdador.cuf.mail.MailSender;

/**
 * Dostęp do komponentów CUF z kodu statycznego.
 */
public class CufComponentFactory {

	private static final MailSender MAIL_SENDER = new MailSender();

	public static MailSender getMailSender() {
		return MAIL_SENDER;
	}
}
