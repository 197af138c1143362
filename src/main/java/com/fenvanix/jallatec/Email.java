/*
 * Holds seven public string fields for email and SMTP settings, each null until set.
 */
package com.fenvanix.jallatec;

public class Email 
{
	public String enable_email = null;
	public String recv_email = null;
	public String useExternalSMTP = null;
	public String server_SMTP = null;
	public String user = null;
	public String passwd = null;
	public String useSSL = null;
}
