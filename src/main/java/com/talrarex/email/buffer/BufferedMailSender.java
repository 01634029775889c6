/*
 * Process-wide singleton that queues MIME messages and sends them on one daemon worker thread, so
 * callers do not wait for SMTP. Callers check enabled(), build a message with createMimeMessage so
 * it carries the configured session, wrap it in a MimeMessageHelper and pass it to send. The
 * worker sends messages in FIFO order, and a failed send is logged and the message dropped.
 */
package com.talrarex.email.buffer;

import com.talrarex.email.DefaultMailSession;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Kolejka wiadomości wysyłanych w tle przez serwer SMTP z konfiguracji (DefaultMailSession). Działa, gdy serwer
 * SMTP jest skonfigurowany.
 */
public class BufferedMailSender {

	private static Logger log = Logger.getLogger(BufferedMailSender.class);

	private static BufferedMailSender instance;

	/**
	 * The queue is unbounded, so add never blocks. A daemon worker does not keep the JVM alive, so
	 * messages still queued when the JVM stops are not sent.
	 */
	private final BlockingQueue<MimeMessage> queue = new LinkedBlockingQueue<MimeMessage>();

	private BufferedMailSender() {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				while (true) {
					MimeMessage message;
					try {
						message = queue.take();
					} catch (InterruptedException e) {
						// An interrupt ends the worker for good. Nothing restarts it, so later
						// messages stay in the queue.
						return;
					}
					try {
						message.saveChanges();
						Transport.send(message);
					} catch (Exception e) {
						log.error("Nie udało się wysłać wiadomości", e);
					}
				}
			}
		}, "BufferedMailSender");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Synchronized lazy creation, so only one instance and one worker thread are ever started.
	 */
	public static synchronized BufferedMailSender getInstance() {
		if (instance == null) {
			instance = new BufferedMailSender();
		}
		return instance;
	}

	public boolean enabled() {
		// Reads the configuration on every call, so a change to the SMTP server property takes
		// effect without a restart.
		return StringUtils.isNotBlank(DefaultMailSession.smtpServer());
	}

	public MimeMessage createMimeMessage() {
		return new MimeMessage(DefaultMailSession.getSession());
	}

	public void send(MimeMessageHelper message) {
		queue.add(message.getMimeMessage());
	}
}
