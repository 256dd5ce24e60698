package ixnolia.service;

/**
 * <p>
 * MailService.java
 * </p>
 * <p>
 * MailService
 * </p>
 * 
 */
public interface MailService {

	/**
	 * <p>
	 * Send Mail
	 * </p>
	 *
	 * @param recipient
	 *            Recipient email
	 * @param recipientName
	 *            Recipient name
	 * @param subject
	 *            Mail subject
	 * @param content
	 *            Mail content
	 * @param delay
	 *            delay time
	 * @param sign
	 * 			  Is show The message signature
	 * @return boolean
	 */
	public boolean sender(String recipient,String recipientName,String subject,String content,long delay,boolean sign);
	
	/**
	 * <p>
	 * Send Mail
	 * </p>
	 *
	 * @param recipient
	 *            Recipient email
	 * @param recipientName
	 *            Recipient name
	 * @param subject
	 *            Mail subject
	 * @param content
	 *            Mail content
	 * @param delay
	 *            delay time
	 * @return boolean
	 */
	public boolean sender(String recipient,String recipientName,String subject,String content,long delay);

}
