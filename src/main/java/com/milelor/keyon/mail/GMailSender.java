/*
 * Wraps a JavaMail session that logs in with one fixed account. The constructor builds the SMTP
 * properties and passes itself as the Authenticator, so the session calls
 * getPasswordAuthentication back when sendMail's Transport.send logs in. Each sendMail builds one
 * UTF-8 HTML message and sends it before returning.
 */
package com.milelor.keyon.mail;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends HTML mail over SMTP with a login. The server comes from the system properties
 * keyon.smtp.host and keyon.smtp.port (default smtp.gmail.com:465); SSL is used on port 465 only.
 */
public class GMailSender extends Authenticator {

    private final String mUser;
    private final String mPassword;
    private final Session mSession;

    public GMailSender(String user, String password) {
        mUser = user;
        mPassword = password;
        // The port stays a string because both the properties and the SSL check below use it as
        // text; for example, keyon.smtp.port=587 leaves SSL off.
        String port = System.getProperty("keyon.smtp.port", "465");
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("keyon.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        if ("465".equals(port)) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        // Each sender gets its own session, with this object as the source of the login.
        mSession = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mUser, mPassword);
    }

    /**
     * recipients is a comma-separated list of addresses.
     */
    public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(mSession);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject, "UTF-8");
        // The body is wrapped as a text/html UTF-8 data source, so markup in body is rendered
        // rather than shown as plain text.
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(body, "text/html; charset=UTF-8")));
        // InternetAddress.parse throws an AddressException on a malformed entry, before anything
        // is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // Blocks on the network until the server accepts or refuses the message; failures reach
        // the caller as exceptions.
        Transport.send(message);
    }
}
