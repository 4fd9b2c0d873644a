package com.tellenix.lm.binary;

import com.tellenix.lm.DsaEntry;
import com.tellenix.lm.DsaSpecifier;
import com.tellenix.lm.PublisherIdentity;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropCertificateSigType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.crypto.CryptographicIdentity;
import com.tellenix.lm.crypto.KeyDeobfuscator;
import com.tellenix.lm.crypto.TokenCipher;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Publisher identities are small records, consisting of keys and certificates.
 * The record contains an obfuscated version of all the public keys. Additionally
 * there are several sets of keys, used in various ways by various clients.
 */
public class PublisherIdentityRecord extends Record implements PublisherIdentity{

	
    public PublisherIdentityRecord() {
    }

    public PublisherIdentityRecord(PropertyMap props) {
    	// The map becomes the record first, then loadFrom fills in the identity fields.
    	addRecordMap(props);
    	loadFrom(props);
    }
	
	/**
	 * Set by loadFrom from the keys the map holds: BackOffice when a private key is present,
	 * ClientServer when only a wrapped server private key is, Client otherwise. prepareSave uses
	 * it to decide which secrets are written.
	 */
	public enum IdentityType {
		BackOffice,		
		Client,			
		ClientServer	
	}
	
	private IdentityType identityType;		
	private String name;					
	private String publisherName;			
	private int[] publisherKeys;			
	private CryptoType signatureType = CryptoType.LICENSE_KEY;
	private String signatureClassName = "";
	private int signatureStrength;
	/**
	 * The cached values UNKNOWN, "." and -1 differ from the working defaults, so signatureChanged
	 * reports a change on a fresh record and the first save generates keys.
	 */
	private SharedConstants.CryptoType cachedSignatureType = CryptoType.UNKNOWN;
	private String cachedSignatureClassName = ".";	
	private int cachedSignatureStrength = -1;	
	
	
	private byte[] obfuscatedPublicKey;		
	private byte[] obfuscatedServerPublicKey;	
	private byte[] serverPrivateKeyWrappingKey;	
	private byte[] obfuscatedPrivateWrappingKey;	
	private byte[] wrappedServerPrivateKey;		
	private byte[] cryptographicIdentity;		
	

	
	/**
	 * Plain key material; prepareSave writes publicKey through clientSymmetricKey only for
	 * BackOffice identities.
	 */
	private byte[] publicKey;				
	private byte[] privateKey;				
	private byte[] serverPublicKey;			
	private byte[] serverPrivateKey;		
	private byte[] blockKek;				
	private byte[] anchorKek;				
	private byte[] clientSymmetricKey;		
	private byte[] anchorConfiguration;		 

	
	private boolean certificateCaseSensitive;
	private PropCertificateSigType certificateSignatureType = PropCertificateSigType.SIGN;
	private int certificateSignatureStrength;		
	private byte[] certificatePublicKeys;			
	private byte[] obfuscatedCertificatePublicKeys;	
	
	private List<DsaEntry> dsaEntryList ;   
	/**
	 * -1 means no entry is selected; updateKeysAndSignature reads it only when the specifier is
	 * missing or incomplete.
	 */
	private Integer dsaEntryIndex = -1;
	private Boolean mssEnabled = false;
	private  DsaSpecifier dsaSpecifier;
	
    
	private boolean fnpMode = false;
	
	/**
	 * Never null after loadFrom; saved only for non-Client identities that hold at least one
	 * script.
	 */
	private Dictionary scripts = new Dictionary();
	
	public void setIdentityType(IdentityType identityType) {
		this.identityType = identityType;
	}

	public IdentityType getIdentityType() {
		return identityType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPublisherName() {
		return publisherName;
	}	

	public void setPublisherName(String publisherName) {
		// Trims surrounding whitespace, so a null name throws NullPointerException here.
		this.publisherName = publisherName.trim();
	}

	public int[] getPublisherKeys() {
		return publisherKeys;
	}

	public void setPublisherKeys(int[] publisherKeys) {
		this.publisherKeys = publisherKeys;
	}

	public CryptoType getSignatureType() {
		return signatureType;
	}

	
	/**
	 * Takes the type from the signer and records its class name only for custom types. That name
	 * is what generateKeysIfNeeded later passes to SignerFactory.getInstance.
	 */
	public void setSignatureType(Signer signer) {
		signatureType = signer.getType();
		if (SignerFactory.isCustomType(signatureType)){
			signatureClassName = signer.getClass().getName();
		} else {
			signatureClassName = "";
		}
	}
		
	/**
	 * Unlike the Signer overload, this leaves signatureClassName as it was.
	 */
	public void setSignatureType(CryptoType signatureType) {
		this.signatureType = signatureType;
	}

	public String getCustomSignatureClassName() {
		return signatureClassName;
	}
	
	
	/**
	 * Null is stored as the empty string; any other name is trimmed.
	 */
	public void setCustomSignatureClassName(String className) {
		this.signatureClassName = className == null ? "" : className.trim();
	}
	
	public int getSignatureStrength() {
		return signatureStrength;
	}

	public void setSignatureStrength(int signatureStrength) {
		this.signatureStrength = signatureStrength;
	}
	
	public byte[] getPublicKey() {
		return publicKey;
	}	

	private void setPublicKey(byte[] key) {
		this.publicKey = key;
	}
	
	public byte[] getPrivateKey() {
		return privateKey;
	}	

	private void setPrivateKey(byte[] key) {
		this.privateKey = key;
	}

	public byte[] getServerPublicKey() {
		return serverPublicKey;
	}	

	private void setServerPublicKey(byte[] serverPublicKey) {
		this.serverPublicKey = serverPublicKey;
	}

	public byte[] getServerPrivateKey() {
		return serverPrivateKey;
	}	

	private void setServerPrivateKey(byte[] serverPrivateKey) {
		this.serverPrivateKey = serverPrivateKey;
	}

	
	public byte[] getWrappedServerPrivateKey(){
		return wrappedServerPrivateKey;
	}

	
    private void setWrappedServerPrivateKey(byte[] wrappedServerPrivateKey){
    	this.wrappedServerPrivateKey = wrappedServerPrivateKey.clone();
    }
    
    public byte[] getObfuscatedPrivateWrappingKey(){
    	return obfuscatedPrivateWrappingKey;
    }
	
	public byte[] getBlockKEK() {
		return blockKek;
	}	

	private void setBlockKek(byte[] blockKek) {
		this.blockKek = blockKek;
	}
	
	public byte[] getAnchorKEK() {
		return anchorKek;
	}	

	private void setAnchorKek(byte[] anchorKek) {
		this.anchorKek = anchorKek;
	}
	
	public byte[] getServerPrivateKeyWrappingKey(){
		return serverPrivateKeyWrappingKey;
	}
	
    public byte[] getObfucatedServerPrivateKeyWrappingKey(){
    	return obfuscatedPrivateWrappingKey;
    }
	
    private void setServerPrivateKeyWrappingKey(byte[] serverPrivateKeyWrappingKey) throws SignerException{
    	this.serverPrivateKeyWrappingKey = serverPrivateKeyWrappingKey;
    	try {
			obfuscatedPrivateWrappingKey = TokenCipher.encodeBytes(getServerPrivateKeyWrappingKey());
		} catch (IOException e) {
			throw new SignerException(e, "flxErr.pubid.obfuscateServerWrap");
		}
    }
	
    public byte[] getClientSymmetricKey(){
    	return clientSymmetricKey;
    }
    
    private void setClientSymmetricKey(byte[] clientkey){
    	clientSymmetricKey = clientkey;
    }
    
	public byte[] getCryptographicIdentity(){
		return cryptographicIdentity;
	}
    
	
	public DsaSpecifier getDsaSpecifier() {
		return dsaSpecifier;
	}

	public void setDsaSpecifier(DsaSpecifier dsaSpecifier) {
		this.dsaSpecifier = dsaSpecifier;
	}


	public Boolean isMssEnabled() {
		return mssEnabled;
	}

	
	public void setMssEnabled(Boolean mssEnabled) {
		this.mssEnabled = mssEnabled;
	}

	public Integer getDsaEntryIndex() {
		return dsaEntryIndex;
	}

	public void setDsaEntryIndex(Integer dsaEntryIndex) {
		this.dsaEntryIndex = dsaEntryIndex;
	} 
	
	
	public List<DsaEntry> getDsaEntryList() {
		return dsaEntryList;
	}

	public void setDsaEntryList(List<DsaEntry> dsaEntryList) {
		this.dsaEntryList = dsaEntryList;
	}

	public void setKeys(DsaEntry dsaEntry) {		
		if ( dsaEntry != null){
			privateKey = dsaEntry.getPrivateKey();
			publicKey = dsaEntry.getPublicKey();
			serverPrivateKey = dsaEntry.getServerPrivateKey();
			serverPublicKey = dsaEntry.getServerPublicKey();
			clientSymmetricKey = dsaEntry.getClientSymmetricKey();
		}
		cacheSignature();
	}
	
	/**
	 * Does nothing unless MSS is enabled. With a complete specifier it returns early if the type
	 * and strength already match. Otherwise it adopts the first list entry that matches: for
	 * example, the record holds type X at 1024, the specifier asks for X at 2048, and the entry
	 * X/2048 is taken. If no entry matches, nothing changes.
	 */
	public void updateKeysAndSignature(){
		if (!isMssEnabled()) return;
		final DsaSpecifier specifier = getDsaSpecifier();
			if (specifier != null && specifier.getSignatureType() != null && specifier.getSignatureStrength() != null ){
				if (getSignatureType().equals(specifier.getSignatureType()) && (getSignatureStrength() == specifier.getSignatureStrength()))
					return;
				else if (getDsaEntryList() != null){						
					for (int i = 0; i < getDsaEntryList().size(); i++){
						final DsaEntry entry = getDsaEntryList().get(i);
						if (entry.getSignatureType().equals(specifier.getSignatureType()) && 
								specifier.getSignatureStrength().equals(entry.getSignatureStrength())){
							setSignatureType(entry.getSignatureType());
							setSignatureStrength(entry.getSignatureStrength());
							setKeys(entry); 
							break; 
						}
					}
				}				
			}else if (getDsaEntryIndex().intValue() > -1){
				final DsaEntry entry = getDsaEntryList().get(getDsaEntryIndex().intValue());
				setSignatureType(entry.getSignatureType());
				setSignatureStrength(entry.getSignatureStrength());
				setKeys(entry);				
			}
	}
	
	private void setCryptographicIdentity(byte[] cryptographicIdentity) {
		this.cryptographicIdentity = cryptographicIdentity;
	}


	public byte[] getObfuscatedPublicKey() {
		return obfuscatedPublicKey;
	}


	private void setObfuscatedPublicKey(byte[] obfuscatedPublicKey) {
		this.obfuscatedPublicKey = obfuscatedPublicKey;
	}

	
	private void setObfuscatedServerPublicKey(byte[] obfuscatedServerPublicKey) {
		this.obfuscatedServerPublicKey = obfuscatedServerPublicKey;
	}
	
	public byte[] getObfuscatedServerPublicKey(){
		return obfuscatedServerPublicKey;
	}

	/**
	 * The class name counts only for custom types; for a built-in type, "" against the cached "."
	 * is not a change.
	 */
	private boolean signatureChanged(){
		return cachedSignatureType != signatureType || cachedSignatureStrength != signatureStrength
		|| (SignerFactory.isCustomType(signatureType) && !cachedSignatureClassName.equals(signatureClassName));
	}
	
	private void cacheSignature(){
		cachedSignatureType = signatureType;
		cachedSignatureClassName = signatureClassName;
		cachedSignatureStrength = signatureStrength;
	}
	
	
	@Override
	protected void loadFrom(final Record.PropertyMap publisherIdentityProperties) {
		name = publisherIdentityProperties.getStringValue(PropName.IDENTITY_NAME);
		publisherName = publisherIdentityProperties.getStringValue(PropName.PUBLISHER_NAME);
		publisherKeys = publisherIdentityProperties.getIntValues(PropName.PUBLISHER_KEY);
		signatureType = CryptoType.findId(publisherIdentityProperties.getIntValue(PropName.SIGNATURE_TYPE));
		signatureClassName = publisherIdentityProperties.getStringValue(PropName.SIGNATURE_CLASS_NAME);
		signatureStrength = publisherIdentityProperties.getIntValue(PropName.SIGNATURE_STRENGTH);
		// Caching right after the signature settings are read marks the loaded keys as matching
		// them, so a later save does not regenerate them.
		cacheSignature();
		obfuscatedPublicKey = publisherIdentityProperties.getBinaryValue(PropName.OBFUSCATED_PUBLIC_KEY);
		obfuscatedServerPublicKey = publisherIdentityProperties.getBinaryValue(PropName.OBFUSCATED_SERVER_PUBLIC_KEY);
		cryptographicIdentity = publisherIdentityProperties.getBinaryValue(PropName.CRYPTOGRAPHIC_IDENTITY);
		wrappedServerPrivateKey = publisherIdentityProperties.getBinaryValue(PropName.WRAPPED_SERVER_PRIVATE_KEY);
		obfuscatedPrivateWrappingKey = publisherIdentityProperties.getBinaryValue(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY);
		if ( obfuscatedPrivateWrappingKey != null){
			serverPrivateKeyWrappingKey = TokenCipher.decode(obfuscatedPrivateWrappingKey);
		}
		publicKey = publisherIdentityProperties.getBinaryValue(PropName.PUBLIC_KEY);
		privateKey = publisherIdentityProperties.getBinaryValue(PropName.PRIVATE_KEY);
		serverPublicKey = publisherIdentityProperties.getBinaryValue(PropName.SERVER_PUBLIC_KEY);
		serverPrivateKey = publisherIdentityProperties.getBinaryValue(PropName.SERVER_PRIVATE_KEY);
		blockKek = publisherIdentityProperties.getBinaryValue(PropName.BLOCK_KEK);
		anchorKek = publisherIdentityProperties.getBinaryValue(PropName.ANCHOR_KEK);
		anchorConfiguration = publisherIdentityProperties.getBinaryValue(PropName.ANCHOR_CONFIGURATION);
		scripts = publisherIdentityProperties.getDictionaryValue(PropName.SCRIPTS);
		if (scripts == null){
			scripts = new Dictionary();
		}
		clientSymmetricKey = publisherIdentityProperties.getBinaryValue(PropName.CLIENT_SYMMETRIC_KEY);
		// When no explicit client symmetric key was saved, it is taken from the cryptographic
		// identity blob.
		if (clientSymmetricKey == null && cryptographicIdentity != null){
			clientSymmetricKey = new CryptographicIdentity(cryptographicIdentity).getClientSymmetricKey().getKeyBytes();	
		}

		if (publicKey == null && obfuscatedPublicKey != null){
			publicKey = KeyDeobfuscator.deobfuscate(obfuscatedPublicKey);
		}
		if (serverPublicKey == null && obfuscatedServerPublicKey != null){
			serverPublicKey = KeyDeobfuscator.deobfuscate(obfuscatedServerPublicKey);
		}
		// Order matters: the private key decides first, then the wrapped server key, so a map
		// holding both is treated as BackOffice.
		if (privateKey != null){
			identityType = IdentityType.BackOffice;
		}else if (wrappedServerPrivateKey != null){
			identityType = IdentityType.ClientServer;
		}else{
			identityType = IdentityType.Client;
		}
		
		// Without a certificate public key the certificate type and strength keep their defaults,
		// SIGN and 0.
		if (publisherIdentityProperties.haveValue(PropName.CERTIFICATE_PUBLIC_KEY)) {
			certificatePublicKeys = publisherIdentityProperties.getBinaryValue(PropName.CERTIFICATE_PUBLIC_KEY);
			certificateSignatureType =  PropCertificateSigType.findId(publisherIdentityProperties.getIntValue(PropName.CERTIFICATE_SIGNATURE_TYPE));
			certificateSignatureStrength  = publisherIdentityProperties.getIntValue(PropName.CERTIFICATE_SIGNATURE_STRENGTH);
		}

		if (publisherIdentityProperties.haveValue(PropName.DSA_ENTRY_LIST)) {
			final PropertyMap[] entries = publisherIdentityProperties.getStructValue(PropName.DSA_ENTRY_LIST).getStructValues(PropName.DSA_ENTRY);
			if ( entries != null && entries.length > 0){
				// The list is reused and cleared, so a second load replaces the entries rather
				// than appending to them.
				if ( dsaEntryList == null)
					dsaEntryList = new ArrayList<DsaEntry>();
				dsaEntryList.clear();
				for (PropertyMap entry : entries) {
					final DsaEntry dsaEntry = new DsaEntry();
					dsaEntry.setSignatureType(CryptoType.findId(entry.getIntValue(PropName.SIGNATURE_TYPE)));
					dsaEntry.setSignatureStrength(entry.getIntValue(PropName.SIGNATURE_STRENGTH));
					dsaEntry.setObfuscatedPublicKey(entry.getBinaryValue(PropName.OBFUSCATED_PUBLIC_KEY));
					dsaEntry.setObfuscatedServerPublicKey(entry.getBinaryValue(PropName.OBFUSCATED_SERVER_PUBLIC_KEY));
					// Each entry reads only the secrets its identity type saves, mirroring the
					// per-entry writes in prepareSave.
					if ( identityType == IdentityType.ClientServer || identityType == IdentityType.BackOffice){
						dsaEntry.setClientSymmetricKey(entry.getBinaryValue(PropName.CLIENT_SYMMETRIC_KEY));
						dsaEntry.setObfuscatedPrivateWrappingKey(entry.getBinaryValue(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY));
						dsaEntry.setWrappedServerPrivateKey(entry.getBinaryValue(PropName.WRAPPED_SERVER_PRIVATE_KEY));
					}
					if ( identityType == IdentityType.BackOffice){
						dsaEntry.setPublicKey(entry.getBinaryValue(PropName.PUBLIC_KEY));
						dsaEntry.setPrivateKey(entry.getBinaryValue(PropName.PRIVATE_KEY));
						dsaEntry.setServerPublicKey(entry.getBinaryValue(PropName.SERVER_PUBLIC_KEY));
						dsaEntry.setServerPrivateKey(entry.getBinaryValue(PropName.SERVER_PRIVATE_KEY));
					}
					if (isEmpty(dsaEntry.getPublicKey()) && ! isEmpty(dsaEntry.getObfuscatedPublicKey() ) ){
						dsaEntry.setPublicKey(KeyDeobfuscator.deobfuscate(dsaEntry.getObfuscatedPublicKey() ));
					}
					if (isEmpty(dsaEntry.getServerPublicKey()) && ! isEmpty(dsaEntry.getObfuscatedServerPublicKey() ) ){
						dsaEntry.setServerPublicKey(KeyDeobfuscator.deobfuscate(dsaEntry.getObfuscatedServerPublicKey() ));
					}	
					dsaEntryList.add(dsaEntry);
				}
			}
		}
	}

	
	/**
	 * Runs the full save preparation, which may generate keys, validate them and rebuild the
	 * record.
	 */
	public void parse() throws SignerException  {
	    prepareSave();
	}    
		
	@Override
	protected void prepareSave() throws SignerException {

		// Runs before PublisherKeys is built from this record, so that object gets the freshly
		// generated keys.
		generateKeysIfNeeded();

		
		final PublisherKeys keyGenerator = new PublisherKeys(this);
		keyGenerator.validate();			
		
		// The name is checked after key generation, so a blank name fails only once keys have
		// already been created.
		if (name == null||name.trim().length() == 0){
			throw new SignerException("flxErr.pubid.missingName");
		}
		
		// Clearing first means each save yields exactly one property map, with no leftovers from
		// an earlier load or save.
		clearRecords();
		final Record.PropertyMap props = addRecord();
		props.setIntValue(PropName.PUBLISHER_IDENTITY_VERSION, 0);
		props.setStringValue(PropName.IDENTITY_NAME, name.trim());
		props.setStringValue(PropName.PUBLISHER_NAME, publisherName);
		for (int i : publisherKeys) { 
			props.addIntValue(PropName.PUBLISHER_KEY, i);
		}
	    props.setIntValue(PropName.SIGNATURE_TYPE, signatureType.getId());
	    // The class name is written only when non-empty, which in practice means custom signer
	    // types.
	    if (signatureClassName != null && signatureClassName.length() > 0){
		    props.setStringValue(PropName.SIGNATURE_CLASS_NAME, signatureClassName);
	    }
	    props.setIntValue(PropName.SIGNATURE_STRENGTH, signatureStrength);
	    
	    props.setBinaryValue(PropName.OBFUSCATED_PUBLIC_KEY, obfuscatedPublicKey);
	    props.setBinaryValue(PropName.OBFUSCATED_SERVER_PUBLIC_KEY, obfuscatedServerPublicKey);	
	    
	    if (dsaEntryList != null && !dsaEntryList.isEmpty()){
	    	// Entries are stored under DSA_ENTRY by list position, so their order is kept across
	    	// save and load.
	    	final PropertyMap entryList = props.setStructValue(PropName.DSA_ENTRY_LIST);   
		    for(int i = 0; i < dsaEntryList.size(); i++){	
		    	final DsaEntry dsaEntry = dsaEntryList.get(i);
		    	PropertyMap entryProps = new PropertyMap();
		    	entryProps.setIntValue(PropName.SIGNATURE_TYPE, dsaEntry.getSignatureType().getId());
		    	entryProps.setIntValue(PropName.SIGNATURE_STRENGTH, dsaEntry.getSignatureStrength().intValue());	
		    	entryProps.setBinaryValue(PropName.OBFUSCATED_PUBLIC_KEY, dsaEntry.getObfuscatedPublicKey());
		    	entryProps.setBinaryValue(PropName.OBFUSCATED_SERVER_PUBLIC_KEY, dsaEntry.getObfuscatedServerPublicKey());	
		    	if ( identityType == IdentityType.ClientServer || identityType == IdentityType.BackOffice){
		    		entryProps.setBinaryValue(PropName.CLIENT_SYMMETRIC_KEY, dsaEntry.getClientSymmetricKey());
		    		entryProps.setBinaryValue(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY, dsaEntry.getObfuscatedPrivateWrappingKey());
		    		entryProps.setBinaryValue(PropName.WRAPPED_SERVER_PRIVATE_KEY, dsaEntry.getWrappedServerPrivateKey());
				}
		    	if ( identityType == IdentityType.BackOffice){		    		
		    		entryProps.setBinaryValue(PropName.PUBLIC_KEY, dsaEntry.getPublicKey());
		    		entryProps.setBinaryValue(PropName.PRIVATE_KEY, dsaEntry.getPrivateKey());
		    		entryProps.setBinaryValue(PropName.SERVER_PUBLIC_KEY, dsaEntry.getServerPublicKey());
		    		entryProps.setBinaryValue(PropName.SERVER_PRIVATE_KEY, dsaEntry.getServerPrivateKey());
				}
		    	entryList.setStructValue(PropName.DSA_ENTRY, i, entryProps);
		    }
	    }
	    if (isFnpMode()) {
		    
		    // Case sensitivity is recorded only by the presence of this null value, so nothing is
		    // written when it is false.
		    if (certificateCaseSensitive){
			    props.setNullValue(PropName.CERTIFICATE_CASE_SENSITIVE);
		    }
	
		    
			if (certificateSignatureType == PropCertificateSigType.SIGN || certificateSignatureType == PropCertificateSigType.SIGN2) {
				// Modifies the array held in certificatePublicKeys directly, before it is encoded.
				scramble(certificatePublicKeys, publisherName);
				
	
			}
			
	
			try {
				byte[] obfuscatedKeys = TokenCipher.encodeBytes(certificatePublicKeys);
				props.setBinaryValue(PropName.CERTIFICATE_PUBLIC_KEY,obfuscatedKeys);		
				setObfuscatedCertificatePublicKeys(obfuscatedKeys);
	
			} catch (IOException e) {
				throw new SignerException(e, "flxErr.pubid.obfuscateKeys");
			}			
	
			props.setIntValue(PropName.CERTIFICATE_SIGNATURE_STRENGTH, certificateSignatureStrength);			
			props.setIntValue(PropName.CERTIFICATE_SIGNATURE_TYPE, certificateSignatureType.getId());
		    
	    }
		
	    
	    // Client identities carry no server-side secrets, so both wrapping values are left out for
	    // them.
	    if (identityType != IdentityType.Client) {
	    	props.setBinaryValue(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY, obfuscatedPrivateWrappingKey);
	    	props.setBinaryValue(PropName.WRAPPED_SERVER_PRIVATE_KEY, wrappedServerPrivateKey);
	    }
	    
	    if (identityType != IdentityType.Client && scripts.size() != 0){
	    	props.setDictionaryValue(scripts, PropName.SCRIPTS);
	    }

	    // Written for every identity type.
	    props.setBinaryValue(PropName.CRYPTOGRAPHIC_IDENTITY, cryptographicIdentity);	    
    	
	    if (identityType == IdentityType.BackOffice){
	    	props.setBinaryValue(PropName.PUBLIC_KEY, publicKey);
	    	props.setBinaryValue(PropName.PRIVATE_KEY, privateKey);
	    	props.setBinaryValue(PropName.SERVER_PUBLIC_KEY, serverPublicKey);
	    	props.setBinaryValue(PropName.SERVER_PRIVATE_KEY, serverPrivateKey);
	    	props.setBinaryValue(PropName.BLOCK_KEK, blockKek);
	    	props.setBinaryValue(PropName.ANCHOR_KEK, anchorKek);
	    	props.setBinaryValue(PropName.CLIENT_SYMMETRIC_KEY, clientSymmetricKey);
	    }
	}
	
	private byte[] encrypt(byte[] key) throws SignerException{
		
		byte[] wrap = getServerPrivateKeyWrappingKey();
		
		if (wrap == null) {
			wrap = CryptographicIdentity.randomAesKey().getKeyBytes();
			setServerPrivateKeyWrappingKey(wrap);
			
		}
		
		SecretKeySpec skeySpec = new SecretKeySpec(wrap, "AES");

		byte[] iv = new byte[16];  
		Arrays.fill(iv, (byte)0xAC);
		IvParameterSpec ivspec = new IvParameterSpec(iv);
		
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
			return cipher.doFinal(key);
		} catch (GeneralSecurityException e) {
		    throw new RuntimeException(e);
		}		
	}


	/**
	 * Runs when the signature settings differ from the cached ones, or when either server secret
	 * is missing. It builds a client key pair and a server key pair, wraps the server private key,
	 * and creates a new cryptographic identity for the block, anchor and client symmetric keys.
	 * The cache is updated last, so if any step throws, the settings still count as changed and
	 * the next save retries.
	 */
	private void generateKeysIfNeeded() throws SignerException {
		if (signatureChanged() || serverPrivateKey == null || obfuscatedPrivateWrappingKey == null){

			Signer generator = SignerFactory.getInstance(signatureType, signatureClassName);
			if (generator == null){
				throw new SignerException("flxErr.pubid.gettingSigner", signatureType);
			}		
			generator.setStrength(signatureStrength);
			generator.generateKeys();
			
			setPublicKey(generator.getPublicKey());
			setPrivateKey(generator.getPrivateKey());
			try {
				setObfuscatedPublicKey(TokenCipher.encodeBytes(getPublicKey()));
			} catch (IOException e) {
				throw new SignerException(e, "flxErr.pubid.obfuscateKeys");
			}

			// A second signer instance is fetched, so the server pair is generated independently
			// of the first pair.
			generator = SignerFactory.getInstance(signatureType, signatureClassName);
			if (generator == null){
				throw new SignerException("flxErr.pubid.gettingSigner", signatureType);
			}		
			generator.setStrength(signatureStrength);
			generator.generateKeys();
			
			setServerPublicKey(generator.getPublicKey());
			setServerPrivateKey(generator.getPrivateKey());
			try {
				setObfuscatedServerPublicKey(TokenCipher.encodeBytes(getServerPublicKey()));
			} catch (IOException e) {
				throw new SignerException(e, "flxErr.pubid.obfuscateServerKeys");
			}
			
			// Must follow setServerPrivateKey, because encrypt wraps the key just generated.
			setWrappedServerPrivateKey(encrypt(getServerPrivateKey()));
			
			CryptographicIdentity id = new CryptographicIdentity();
			setCryptographicIdentity(id.getBytes());
			setBlockKek(id.getBlockKek().getKeyBytes());
			setAnchorKek(id.getAnchorKek().getKeyBytes());
			setClientSymmetricKey(id.getClientSymmetricKey().getKeyBytes());
			cacheSignature();			
			
		}
	}
	
	 /**
	  * Mixes the name's bytes, in the platform default charset and cycled, into the array in
	  * place. Even positions subtract, odd multiples of 3 XOR, and other odd positions add. With
	  * name "AB" (65, 66) and [10,10,10,10] the result is [-55,76,-55,72], since 10-65=-55,
	  * 10+66=76 and 10^66=72.
	  */
	 private void scramble(byte[] array, String name){
	    	 
	 	byte[]myNameBytes = name.getBytes();
	 	
	 	int index = 0;
	 	for (int i = 0; i < array.length; i++){
	 		if ( i % 2 == 0)
	 			array[i] -= myNameBytes[index];
	
	 		else if (i % 3 == 0)
	 			array[i] ^= myNameBytes[index];
	 		else
	 			array[i] += myNameBytes[index];
	 		index++;
	 		// Wraps around so names shorter than the array are reused from their first byte.
	 		if (index >= myNameBytes.length)index = 0;
	 		}    
	 }    

	public void setCertificateCaseSentivity(boolean val) {
		certificateCaseSensitive = val;
	}

	public PropCertificateSigType getCertificateSignatureType() {
		return certificateSignatureType;
	}

	public boolean getCertificateCaseSentivity() {
		return certificateCaseSensitive;
	}

	public void setCertificateSignatureType(PropCertificateSigType type) {
		certificateSignatureType = type;
	}

	public void setCertificateSignatureStrength(int val) {
		certificateSignatureStrength = val;
	}
	
	public int getCertificatesSignatureStrength(){
		return certificateSignatureStrength;
	}
	
	/**
	 * Only when true does prepareSave write the certificate case flag, keys, strength and type.
	 */
	public void setFnpCertificateMode(boolean val){
		fnpMode = val;
	}
	
	public boolean isFnpMode(){
		return fnpMode;
	}
	
	public void setCertificatePublicKeys(byte[] keys){
		certificatePublicKeys = keys;
	}

	public byte[] getCertificatePublicKeys(){
		return certificatePublicKeys;
	}
		
	private void setObfuscatedCertificatePublicKeys(byte[] keys){
		obfuscatedCertificatePublicKeys = keys;
	}
	
	 public byte[] getObfuscatedCertificatePublicKeys(){
			return obfuscatedCertificatePublicKeys;
		}
	 
	 public byte[] getAnchorConfiguration(){
		 return anchorConfiguration;
	 }
	 
	   /**
	    * Stored in the scripts dictionary, which prepareSave saves for non-Client identities.
	    */
	   public void setNamedScript(String key, String script){
	    	scripts.setValue(key, script);
	    }
	    
	    /**
	     * Casts the stored value, so a value that is not a String throws ClassCastException.
	     */
	    public String getNamedScript(String key){
	    	return (String)scripts.getValue(key);
	    }
		
}
