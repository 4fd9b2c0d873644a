package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * License template record.
 */
public class LicenseTemplateRecord extends FeatureRecord {
	
	public LicenseTemplateRecord() {
		this( (Signer)null );
	}
	
	/**
	 * Create a LicenseTemplateRecord and set the signer.
	 * @param signer
	 */
	public LicenseTemplateRecord( Signer signer ) {
		super( signer, PropMessageType.LICENSE_TEMPLATE );
		initDefaults();
	}
	
	/**
	 * Create a template record from an existing property map.
	 * @param pm
	 */
	public LicenseTemplateRecord( PropertyMap pm ) {
		super( pm );
		initDefaults();
	}
	
	private void initDefaults() {
		// Templates use the client ID properties in place of the target ID defaults set by MessageRecord.
		this.targetIdProp = PropName.CLIENT_ID;
		this.targetIdTypeProp = PropName.CLIENT_ID_TYPE;
		setSignedFeatures( false );
	}
	
	/**
	 * @return the template ID associated with this record.
	 */
	public int getTemplateId() {
		return propertyMap.getIntValue( PropName.TEMPLATE_ID );
	}
	
	/**
	 * Sets the template ID appropriately.
	 * 
	 * @param templateId
	 */
	public void setTemplateId( int templateId ) {
		this.propertyMap.setIntValue( PropName.TEMPLATE_ID, templateId );
	}
	
	/**
	 * Return the number of copies of the template.
	 *
	 * @return the number of copies that this template represents.
	 */
	public int getCopies() {
		return copies;
	}
	
	/**
	 * Set the number of copies on the template record.
	 *
	 * @param copies The number of copies of this template.
	 */
	public void setCopies( int copies ) {
		this.copies = copies;
	}
	
	/**
	 * Returns the expiration date of the license represented by the template,
	 * as a string.
	 * 
	 * @return the expiration date as string, or null.
	 */
	public String getExpirationDate() {
		return propertyMap.getStringValueOrNull( PropName.EXPIRATION );
	}
	
	/**
	 * Sets the expiration date of the license from the template.
	 * 
	 * @param expirationDate
	 * 			The date represented as a string.
	 */
	public void setExpirationDate( String expirationDate ) {
		propertyMap.setStringValue( PropName.EXPIRATION, expirationDate );
	}
	
	/**
	 * Returns the issued feature's machine type.
	 * 
	 * @return the issued feature's machine type, UNKNOWN if not set
	 */
	public MachineType getMachineType() {
		MachineType type = null;
		if ( propertyMap.haveValue( PropName.MACHINE_TYPE ))
			type = MachineType.findId( propertyMap.getIntValue( PropName.MACHINE_TYPE ));
		
		if (type == null)
			return MachineType.UNKNOWN;
		
		return type;
	}
	
	/**
	 * Sets the machine type.
	 *
	 * @param type The machine type to set.
	 */
	public void setMachineType( MachineType type ) {
		propertyMap.setIntValue( PropName.MACHINE_TYPE, type.getId() );
	}
	
	/**
	 * Returns the vendor dictionary.
	 *
	 * @return the vendor dictionary
	 */
	public Dictionary getVendorDictionary() {
		return propertyMap.getDictionaryValue( PropName.DICTIONARY );
	}
	
	/**
	 * Sets the vendor dictionary.
	 *
	 * @param vendorDictionary
	 * 			the dictionary
	 */
	public void setVendorDictionary( Dictionary vendorDictionary ) {
		propertyMap.setDictionaryValue(vendorDictionary, PropName.DICTIONARY);
	}
	
	/**
	 * Returns the publisher data.
	 *
	 * @return a byte array
	 */
	public byte[] getPublisherData() {
		return propertyMap.getBinaryValue( PropName.SHORT_CODE_PUBLISHER_DATA );
	}
	
	/**
	 * Sets the publisher data.
	 * 
	 * @param publisherData
	 */
	public void setPublisherData( byte[] publisherData ) {
		propertyMap.setBinaryValue( PropName.SHORT_CODE_PUBLISHER_DATA, publisherData );
	}
	
	/**
	 * Applies the signature to the record, then returns the
	 * signature value.
	 * 
	 * @return the signature bytes.
	 * @throws com.tellenix.lm.FlxException Failed to digitally sign the 
	 *         <code>LicenseTemplateRecord</code>.
	 */
	public byte[] getSignature() throws FlxException {
		// Signing rewrites the issued features; counts are multiplied by copies only on the first call.
		applySignature();
				
		PropertyMap signature = propertyMap.getStructValue( PropName.SIGNATURE );
		// Assumes applySignature stored a SIGNATURE struct; otherwise this dereferences null.
		return signature.getBinaryValue( PropName.SIGNATURE_VALUE );		
	}
	
	/**
	 * Prepares the issued features for signing and then signs the record.
	 * <p>
	 * All issued features get the host ID "ANY", their expiration date
	 * is cleared and their count is multiplied by the number of copies.
	 *
	 * @throws com.tellenix.lm.signer.SignerException failure
	 */
	@Override
	protected final void applySignature() throws SignerException {		
		// Create an ANY HostId
		HostId anyHostId = HostId.newInstance( HostIdType.ANY, "ANY" );
		
		// Apply transforms to the issued features list
		PropertyMap [] issued = propertyMap.getStructValues( PropName.LICENSE );
		if ( issued != null ) {
			// Changes are made on the issued feature maps in place before the superclass signs
			// them.
			for ( PropertyMap issuedPm : issued ) {
				// Create the template feature record so that we can use the convenient methods
				Feature feature = new Feature( issuedPm );
				
				// Set all issued feature hostIds to ANY
				feature.setHostId( anyHostId );
				
				// Clear the expiration date
				feature.setExpirationDate( null );
				
				// Multiply the feature count by the template count		
				if ( !countsMultiplied )
					feature.setCount( feature.getLongCount() * copies );
			}
			countsMultiplied = true;
		}
		
		// The superclass signs only after all features are rewritten, so the signature covers the
		// transformed values.
		super.applySignature();
	}

	// Default to one, which is functionally equal to not having been set.
	private int copies = 1;

	// Whether the issued feature counts have already been multiplied by copies.
	private boolean countsMultiplied;
}
