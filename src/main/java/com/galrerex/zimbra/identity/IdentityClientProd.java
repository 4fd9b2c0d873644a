package com.galrerex.zimbra.identity;

/**
 * Holds only the static IDENTITY_DATA array and has no instance members.
 */
public class IdentityClientProd {
	// Placeholder for the licensing identity data
	public static final byte[] IDENTITY_DATA = { 0x00, 0x00, 0x00, 0x00 };

}
