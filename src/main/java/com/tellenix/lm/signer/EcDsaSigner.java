/*
 * Implements the Signer contract with ECDSA keys and signatures from an ECC JCE provider, at one
 * of three strengths. LOW uses a custom binary-field curve built from the hex constants; MEDIUM
 * and HIGH use the named curves sect163k1 and sect239k1. ensureInitialized registers the provider
 * and builds the shared curve objects and per-strength SystemConfig objects once per class. It
 * then applies per-thread settings for the current strength and creates the Signature lazily;
 * every key and init method calls it first. The caller sets the strength, loads or generates keys,
 * calls initSign or initVerify, feeds bytes through update, then calls getSignature or
 * isSignatureValid.
 */
package com.tellenix.lm.signer;

import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.jcae.Certicom;
import com.certicom.ecc.jcae.ECF2mParams;
import com.certicom.ecc.jcae.ECPrivateKey;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.scheme.ECDSA;
import com.certicom.ecc.system.SystemConfig;
import com.certicom.ecc.util.Conversion;
import com.tellenix.lm.SharedConstants.CryptoStrengthEcDsa;
import com.tellenix.lm.SharedConstants.CryptoType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECRawPublicKeySpec;
import javax.security.spec.F2mParameterSpec;

public class EcDsaSigner implements Signer
{
	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getType()
	 */
	public CryptoType getType()
	{
		return CryptoType.EC_DSA;
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getDisplayName()
	 */
	public String getDisplayName()
	{
		// Returns a resource key, not display text.
		return "trl.label";
	}
	
	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#generateKeys()
	 */
	public void generateKeys() throws SignerException
	{
		ensureInitialized();
		
		KeyPairGenerator kpg;
		try { 
			kpg = KeyPairGenerator.getInstance("ECDSA", providerName);
			
			// LOW passes the explicit custom-curve parameters and a SHA1PRNG from the same
			// provider. MEDIUM and HIGH pass only a key size of 163 or 239 bits.
			switch (strength)
			{
			case LOW:
				kpg.initialize(ecParams, SecureRandom.getInstance("SHA1PRNG", providerName));
				break;
			case MEDIUM:
				kpg.initialize(163);
				break;
			case HIGH:
				kpg.initialize(239);
				break;
			}

		} catch ( Exception e ) {
			throw new SignerException(e, "flxErr.signer.createKeyGenerator");
		}
		// Both keys are replaced together, so after this call they form one pair.
		KeyPair kp = kpg.generateKeyPair();
		
		publicKey = kp.getPublic();
		privateKey = kp.getPrivate();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getPrivateKey()
	 */
	public byte[] getPrivateKey()
	{
		if ( privateKey == null )
			return null;
		return privateKey.getEncoded();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#setPrivateKey(byte[])
	 */
	public void setPrivateKey(byte[] prvKeyBytes) throws SignerException
	{
		ensureInitialized();
		
		try { 
			ECParams curveParams = null;
			// The key bytes are paired with the curve of the strength in effect now, so
			// setStrength must come before setPrivateKey.
			switch (strength)
			{
			case LOW:
				curveParams = (ECParams)ecParams;
				break;
			case MEDIUM:
				curveParams = CurveList.byName("sect163k1");
				break;
			case HIGH:
				curveParams = CurveList.byName("sect239k1");
				break;
			}			
			
			this.privateKey = new ECPrivateKey(10, prvKeyBytes, curveParams);
 		} catch ( Exception e ) {
 			throw new SignerException(e, "flxErr.signer.badPrivateKey");
 		}
 	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getPublicKey()
	 */
	public byte[] getPublicKey()
	{
		if ( publicKey == null )
			return null;
		return publicKey.getEncoded();
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#setPublicKey(byte[])
	 */
	public void setPublicKey(byte[] pubKeyBytes) throws SignerException
	{
		ensureInitialized();
		try { 
			KeyFactory kf = KeyFactory.getInstance("ECDSA", providerName);
			// LOW public keys are read as raw bytes against the custom curve spec; the other
			// strengths expect an X.509 SubjectPublicKeyInfo encoding.
			if ( strength == CryptoStrengthEcDsa.LOW )
				this.publicKey = kf.generatePublic(new ECRawPublicKeySpec(pubKeyBytes, f2mSpec));
			else
				this.publicKey = kf.generatePublic(new X509EncodedKeySpec(pubKeyBytes));
		} catch ( Exception e ) {
			throw new SignerException(e, "flxErr.signer.badPublicKey");
		}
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
	public void setStrength(int strength) throws SignerException
	{
		CryptoStrengthEcDsa strengthEcDsa = CryptoStrengthEcDsa.findId(strength);
		if ( strengthEcDsa == null )
		throw new SignerException("flxErr.signer.badStrength", strength);
		// Setting the strength already in effect keeps the existing Signature.
		if ( this.strength != strengthEcDsa )
		{
			// the signature object no longer applies
			signature = null;
			this.strength = strengthEcDsa;
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getStrengthValues()
	 */
	public int[] getStrengthValues()
	{
		// The order of these values matches the order of the labels in getStrengthDisplays.
		return new int[] { CryptoStrengthEcDsa.LOW.getId(), CryptoStrengthEcDsa.MEDIUM.getId(), CryptoStrengthEcDsa.HIGH.getId() };
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getStrengthDisplays()
	 */
	public String[] getStrengthDisplays()
	{
		return new String[] { "trl.strength.low.label", "trl.strength.medium.label", "trl.strength.high.label" };
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#initSign()
	 */
	public void initSign() throws SignerException
	{
		ensureInitialized();
		try { 
			// Initializing again discards any bytes already fed through update.
			signature.initSign(privateKey);
		} catch ( InvalidKeyException ike ) {
			throw new SignerException(ike, "flxErr.signer.badPrivateKey");
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#getSignature()
	 */
	public byte[] getSignature()
	{
		try {
			// sign resets the Signature to its state after initSign, so the same key can sign
			// another message. A failure returns null instead of throwing.
			return signature.sign();
		} catch ( SignatureException e ) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#initVerify()
	 */
	public void initVerify() throws SignerException
	{
		ensureInitialized();
		try { 
			signature.initVerify(publicKey);
		} catch ( InvalidKeyException ike ) {
			throw new SignerException(ike, "flxErr.signer.badPublicKey");
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#isSignatureValid(byte[])
	 */
	public boolean isSignatureValid(byte[] signatureToCheck)
	{
		try {
			// Returns false both for a mismatch and for a signature the provider cannot parse;
			// verify also resets the accumulated data.
			return signature.verify(signatureToCheck);
		} catch ( SignatureException e ) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.tellenix.lm.signer.Signer#update(int)
	 */
	public void update(int b) throws IOException
	{
		try {
			// Only the low 8 bits of b are used. update, getSignature and isSignatureValid skip
			// ensureInitialized, so they rely on the thread settings made by the last init call.
			signature.update( (byte)b );
		} catch ( SignatureException e ) {
			throw new IOException("Problem updating signature");
		}
	}
	
	private void ensureInitialized() throws SignerException
	{
		// The class lock makes concurrent first calls register the provider and build the static
		// state only once.
		synchronized ( EcDsaSigner.class )
		{
			if ( providerName == null )
			{
				// one-time static config
				System.setProperty("JDK_1_3_Compatibility", "YES");
				Certicom provider = new Certicom();
				Security.addProvider(provider);
				providerName = provider.getName();

				// The same curve is described twice: as a parameter object for key generation and
				// private keys, and as a spec for raw LOW public keys.
				ecParams = new ECF2mParams(
						curveA, curveB, curveN, curveGx, curveGy, curveSeed, 2,
						113, curveCofactor, "1.3.132.0.4");

				f2mSpec = new F2mParameterSpec(
						curveA, curveB, curveN,
						curveGx, curveGy, curveSeed,
						2, 113, curveCofactor,
						"1.3.132.0.4");

				// One config per strength is built up front, so later calls only look it up.
				registerSystemConfig(CryptoStrengthEcDsa.LOW);
				registerSystemConfig(CryptoStrengthEcDsa.MEDIUM);
				registerSystemConfig(CryptoStrengthEcDsa.HIGH);
			}
		}
		
		// set up thread-specific configuration
		ECDSA.setThreadOldHashTruncate(strength == CryptoStrengthEcDsa.LOW);		
		SystemConfig.setCurrentThreadSystemConfig( systemConfigs.get(strength) );

		// Built on first use and again after setStrength clears it.
		if ( signature == null )
		{
			try { 
				signature = Signature.getInstance("ECDSA", providerName);
			} catch ( Exception e ) {
				throw new SignerException(e, "flxErr.signer.getSignature");
			}
		}
	}
	
	private static void registerSystemConfig( CryptoStrengthEcDsa strength )
	{
		// Every strength gets a fresh default config with the same three settings. Only MEDIUM and
		// HIGH name a curve.
		SystemConfig sc = SystemConfig.getNewDefaultInstance();
		sc.setConformance(16);
		sc.setPtCompression(2);
		sc.setFormat(10);
		switch (strength)
		{
		case MEDIUM:
			sc.setCurve("sect163k1");
			break;
		case HIGH:
			sc.setCurve("sect239k1");
			break;
		}
		systemConfigs.put(strength, sc);
	}
	
	private static final CryptoStrengthEcDsa DEFAULT_STRENGTH = CryptoStrengthEcDsa.LOW;
	
	/**
	 * These curve constants are used only for the LOW strength.
	 */
	private final static byte[] curveA = Conversion.HexString2OS("3088250ca6e7c7fe649ce85820f7");
	private final static byte[] curveB = Conversion.HexString2OS("e8bee4d3e2260744188be0e9c723");
	private final static byte[] curveN = Conversion.HexString2OS("10e723ab14d696e6768756151756febf8fcb49a9");
	private final static byte[] curveGx = Conversion.HexString2OS("9d73616f35f4ab1407d73562c10f");
	private final static byte[] curveGy = Conversion.HexString2OS("a52830277958ee84d1315ed31886");
	private final static byte[] curveSeed = Conversion.HexString2OS("100000000000000d9ccec8a39e56f");
	private final static int[] curveCofactor = new int[] { 9 };

	/**
	 * Stays null until the one-time setup runs; ensureInitialized tests it under the class lock.
	 */
	private static String providerName = null;
	/**
	 * Written only during the locked one-time setup and only read afterwards.
	 */
	private static Map<CryptoStrengthEcDsa, SystemConfig> systemConfigs = new HashMap<CryptoStrengthEcDsa, SystemConfig>();
	private static ECParameterSpec f2mSpec;
	private static AlgorithmParameterSpec ecParams;
	
	private PublicKey publicKey;
	private PrivateKey privateKey;
	private Signature signature;
	private CryptoStrengthEcDsa strength = DEFAULT_STRENGTH;
}
