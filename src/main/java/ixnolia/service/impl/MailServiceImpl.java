/*
 * Sends mail with settings read once, at construction, from the action context's configuration
 * map. Each send checks the enabled flag and may append the configured signature under a dashed
 * separator, in text or HTML form. It then passes the message to one Mail instance that was built
 * for the configured format and is reused for every send.
 */
package ixnolia.service.impl;

import grapes.Grapes;
import grapes.mail.Mail;

import java.util.Map;

import ixnolia.action.ActionContext;
import ixnolia.service.MailService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * MailServiceImpl.java
 * </p>
 * <p>
 * MailService Impl
 * </p>
 * 
 */
public class MailServiceImpl implements MailService {

	private Logger logger = LoggerFactory.getLogger(getClass().getName());
	private Mail mail;
	private Map<String, Object> config;
	private String smtpType,smtpServer,senderEmail,senderName,username,password,format,sign;
	private int smtpPort=25;
	private boolean status;
	
	/**
	 * MailServiceImpl constructor
	 */
	public MailServiceImpl(){
		// The configuration is read only here, so later changes to it are not seen by an existing
		// instance.
		config=ActionContext.getContext().getConfig();
		status=(Boolean)config.get("mail@status");
		smtpType=(String)config.get("mail.smtp.type");
		smtpServer=(String)config.get("mail.smtp.server");
		// The field's initial 25 is passed as the fallback value to Grapes.isInteger.
		smtpPort=Grapes.isInteger((String)config.get("mail.smtp.port"),smtpPort);
		senderEmail=(String)config.get("mail.smtp.email");
		senderName=(String)config.get("mail.smtp.name");
		username=(String)config.get("mail.smtp.username");
		password=(String)config.get("mail.smtp.password");
		format=(String)config.get("mail.smtp.format");
		sign=(String)config.get("mail.smtp.sign");
		mail=new Mail(format);
	}
	
	/*
	 * (non-Javadoc)
	 * @see ixnolia.service.MailService#sender(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long, boolean)
	 */
	public boolean sender(String recipient, String recipientName, String subject, String content, long delay,boolean sign){
		// When mail is disabled, nothing is sent and the caller gets false.
		if(!status){
			logger.error("Mail status is false,please check the config file[ixnolia-config.xml].");
			return false;
		}
		
		//It is shown the message signature
		if(sign&&Grapes.isNotEmpty(this.sign)){
			// Matching ignores case, so "TEXT" or "Html" work; any other format value sends the
			// content without a signature.
			if("text".equalsIgnoreCase(format)){
				content+="\r\n----------------------------------------------------------------------------------------------------\r\n"+this.sign;
			}else if("html".equalsIgnoreCase(format)){
				content+="<br>----------------------------------------------------------------------------------------------------<br>"+this.sign;
			}
		}
		
		// For type "smtp" in any case, the server, port and credentials are set on the shared Mail
		// before each send and the last argument is false; any other type skips the SMTP settings
		// and passes true.
		if("smtp".equalsIgnoreCase(smtpType)){
			mail.setSMTP(smtpServer, this.smtpPort,username,password);
			return mail.sender(senderEmail, senderName, recipient,recipientName,subject,content,delay,false);
		}else{
			return mail.sender(senderEmail, senderName, recipient,recipientName,subject,content,delay,true);
		}
		
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see ixnolia.service.MailService#sender(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
	 */
	public boolean sender(String recipient,String recipientName,String subject,String content,long delay){
		// This overload always asks for the signature.
		return sender(recipient,recipientName,subject,content,delay,true);
	}
	
}
