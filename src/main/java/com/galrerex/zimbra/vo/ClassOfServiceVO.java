/*
 * String constants for the four class-of-service codes that MailboxVO assigns and compares.
 */
package com.galrerex.zimbra.vo;

public class ClassOfServiceVO {
	
	public final static String PE  = "PE";
	public final static String SE  = "SE";
	public final static String BE  = "BE";
	public final static String BEP = "BEP";

}
