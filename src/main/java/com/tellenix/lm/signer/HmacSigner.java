/*
 * Implements the Signer contract with a symmetric HMAC, where one secret key serves as both the
 * public and the private key. The strength chooses HmacSHA1, HmacSHA256 or HmacMD5 together with a
 * key length. initMac builds the Mac on first use, and setStrength clears it so the next key call
 * rebuilds it. Verification computes the MAC again over the same bytes and compares it with the
 * given value. A key must be set or generated before initSign or initVerify, since only those key
 * calls create the Mac.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoStrengthHmac;
import com.tellenix.lm.SharedConstants.CryptoType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner implements Signer
{
	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getType()
	 */
	public CryptoType getType()
	{
		return CryptoType.HMAC;
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getDisplayName()
	 */
	public String getDisplayName()
	{
		return "hmac.label";
	}
	
	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getStrength()
	 */
	public int getStrength()
	{
		return strength.getId();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#setStrength(int)
	 */
	public void setStrength(int strengthId) throws SignerException
	{
		CryptoStrengthHmac strength = CryptoStrengthHmac.findId(strengthId);
		if ( strength == null )
			throw new SignerException("flxErr.signer.badStrength", strengthId);
		if ( this.strength != strength )
		{
			// Dropping the Mac forces initMac to rebuild it with the new algorithm on the next key
			// call.
			mac = null;
			this.strength = strength;
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getStrengthValues()
	 */
	public int[] getStrengthValues()
	{
		// The order of these values matches the order of the labels in getStrengthDisplays.
		return new int[] { CryptoStrengthHmac.SHA1.getId(), CryptoStrengthHmac.SHA256.getId(), CryptoStrengthHmac.MD5.getId() };
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getStrengthDisplays()
	 */
	public String[] getStrengthDisplays()
	{
		return new String[] { "hmac.strength.sha1.label", "hmac.strength.sha256.label", "hmac.strength.md5.label" };
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getPublicKey()
	 */
	public byte[] getPublicKey()
	{
		// The shared secret is returned, so whoever verifies holds the signing key too.
		return getPrivateKey();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#setPublicKey(byte[])
	 */
	public void setPublicKey(byte[] pubKeyBytes) throws SignerException
	{
		setPrivateKey( pubKeyBytes );
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getPrivateKey()
	 */
	public byte[] getPrivateKey()
	{
		return secretKey == null ? null : secretKey.getEncoded();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#setPrivateKey(byte[])
	 */
	public void setPrivateKey(byte[] prvKeyBytes) throws SignerException
	{
		// initMac runs first so the algorithm is set; with the default strength, the key is tagged
		// "HmacSHA1".
		initMac();
		this.secretKey = new SecretKeySpec(prvKeyBytes, algorithm);
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#generateKeys()
	 */
	public void generateKeys() throws SignerException
	{
		initMac();

		KeyGenerator kgen;
		try 
		{
			kgen = KeyGenerator.getInstance(algorithm);
			// keyLength is in bits; for SHA256 that is 256 bits, a 32-byte key.
			kgen.init(keyLength);
		}
		catch ( NoSuchAlgorithmException nsax ) {
			throw new SignerException(nsax, "flxErr.signer.createKeyGenerator");
		}
		secretKey = kgen.generateKey();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#initSign()
	 */
	public void initSign() throws SignerException
	{
		try {
			// Initializing discards any bytes passed to update before.
			mac.init(secretKey);
		}
		catch ( InvalidKeyException ike ) {
			throw new SignerException(ike, "flxErr.signer.badSymmetricKey");
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getSignature()
	 */
	public byte[] getSignature()
	{
		// doFinal resets the Mac, so the same key can process another message without calling init
		// again.
		return this.mac.doFinal();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#initVerify()
	 */
	public void initVerify() throws SignerException
	{
		initSign();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#isSignatureValid(byte[])
	 */
	public boolean isSignatureValid(byte[] signatureToCheck)
	{
		// Computing the expected value uses up and resets the bytes collected so far, so each
		// check needs its own round of update calls.
		return MessageDigest.isEqual(signatureToCheck, getSignature());
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#update(int)
	 */
	public void update(int b) throws IOException
	{
		// Only the low 8 bits of b are used.
		mac.update((byte)b);
	}
	
	private void initMac() throws SignerException
	{
		// The algorithm and key length change only when a new Mac is built, so they always match
		// it.
		if ( mac == null )
		{
			switch ( strength )
			{
			case SHA1:
				algorithm = "HmacSHA1";
				keyLength = 160;
				break;
				
			case SHA256:
				algorithm = "HmacSHA256";
				keyLength = 256;
				break;
				
			case MD5:
				algorithm = "HmacMD5";
				keyLength = 128;
				break;				
			}

			try { 
				mac = Mac.getInstance(algorithm);
			} catch ( Exception e ) {
				throw new SignerException(e, "flxErr.signer.getSignature");
			}
		}
	}
	
	private CryptoStrengthHmac strength = CryptoStrengthHmac.SHA1;
	private Mac mac;
	private SecretKey secretKey;
	/**
	 * Both stay unset until initMac runs for the first time.
	 */
	private String algorithm;
	private int keyLength;
}
