/*
 * Stand-in for the grapes utility library (not served by any registry): the mail sender that
 * IxnoLiaSDF calls, handing on to JavaMail over SMTP.
 */
package grapes.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import grapes.Grapes;

/**
 * Sends text or HTML mail over SMTP.
 */
public class Mail {

	private final String format;
	private Properties smtp;
	private String username, password;

	/**
	 * @param format "html" for HTML mail, else plain text
	 */
	public Mail(String format) {
		this.format = format;
	}

	public void setSMTP(String server, int port, String username, String password) {
		smtp = new Properties();
		smtp.setProperty("mail.smtp.host", server);
		smtp.setProperty("mail.smtp.port", String.valueOf(port));
		smtp.setProperty("mail.smtp.auth", String.valueOf(Grapes.isNotEmpty(username)));
		this.username = username;
		this.password = password;
	}

	/**
	 * Sends after waiting delay milliseconds; with defaultSession, or before any setSMTP, through
	 * the SMTP server of the mail session's defaults (this machine unless mail.smtp.host is set).
	 *
	 * @return whether the server took the message
	 */
	public boolean sender(String fromEmail, String fromName, String to, String toName, String subject, String content,
			long delay, boolean defaultSession) {
		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
			Session session = defaultSession || smtp == null ? Session.getInstance(System.getProperties())
					: Session.getInstance(smtp, new Authenticator() {
						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(username, password);
						}
					});
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromEmail, fromName, "UTF-8"));
			InternetAddress[] recipients = InternetAddress.parse(to);
			if (recipients.length == 1) {
				recipients[0].setPersonal(toName, "UTF-8");
			}
			message.setRecipients(Message.RecipientType.TO, recipients);
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			message.setText(content, "UTF-8", "html".equalsIgnoreCase(format) ? "html" : "plain");
			Transport.send(message);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
