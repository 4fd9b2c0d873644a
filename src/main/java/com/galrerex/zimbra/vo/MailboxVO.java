/*
 * Holds an email, domain, service code and a set of feature flags read from directory attributes.
 * reviewFeatures walks a JNDI attribute set, parses each value as TRUE or FALSE, records it in
 * featureMap and sets the matching boolean field; loadCOS can first copy flags and map from
 * another instance so that the attributes reviewed afterwards override them. analyze checks the
 * code held in cos against the tier implied by featureMap, while analyseFeatureForCOS picks a code
 * from the boolean fields instead. toString writes one CSV row whose columns follow
 * MAILBOX_CSV_HEADER.
 */
package com.galrerex.zimbra.vo;

import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.log4j.Logger;

public class MailboxVO {
	
	private static Logger LOG = Logger.getLogger(MailboxVO.class);
	
	/**
	 * Column names in the same order toString writes its 21 values, so this line followed by
	 * toString rows forms one CSV file.
	 */
	public static final String MAILBOX_CSV_HEADER = "email, domain, cos, zimbraFeatureMAPIConnectorEnabled, zimbraFeatureMobileSyncEnabled, zimbraArchiveEnabled, zimbraFeatureConversationsEnabled, zimbraFeatureTaggingEnabled, zimbraFeatureAdvancedSearchEnabled, zimbraAttachmentsIndexingEnabled, zimbraFeatureViewInHtmlEnabled, zimbraFeatureGroupCalendarEnabled, zimbraFreebusyExchangeURL, zimbraFeatureSharingEnabled, zimbraFeatureTasksEnabled, zimbraFeatureBriefcasesEnabled, zimbraFeatureSMIMEEnabled, zimbraFeatureVoiceEnabled, zimbraFeatureManageZimlets, zimbraFeatureCalendarEnabled, zimbraFeatureEwsEnabled";
	
	/**
	 * Integer codes for the four service levels; setCOS maps them to a cos string and getCosInt
	 * maps back.
	 */
	public static final int peFeatureID = 0;
	public static final int seFeatureID = 1;
	public static final int bepFeatureID = 2;
	public static final int beFeatureID = 3;
	
	/**
	 * Attribute ID to its last parsed value, keyed by the ID exactly as the directory returned it;
	 * reviewFeatures fills it and analyze reads only its true entries, so it can hold IDs that
	 * match none of the fields below.
	 */
	public HashMap<String, Boolean> featureMap = new HashMap<String, Boolean>();
	
	//Email
	public String email;
	/**
	 * domain must be non-null before reviewFeatures and email before toString, since both call
	 * methods on them.
	 */
	public String domain;
	//Classes of Service
	public String cos = ClassOfServiceVO.BE;

	//COS Attributes
	public boolean zimbraFeatureMAPIConnectorEnabled = false;
	/**
	 * Each flag starts false, and reviewFeatures sets it true only when the same-named attribute's
	 * first value is exactly TRUE.
	 */
	public boolean zimbraFeatureMobileSyncEnabled = false;
	public boolean zimbraArchiveEnabled = false;
	public boolean zimbraFeatureConversationsEnabled = false;
	public boolean zimbraFeatureTaggingEnabled = false;
	public boolean zimbraFeatureAdvancedSearchEnabled = false;
	public boolean zimbraAttachmentsIndexingEnabled = false;
	public boolean zimbraFeatureViewInHtmlEnabled = false;
	public boolean zimbraFeatureGroupCalendarEnabled = false;
	/**
	 * Parsed like the other flags, so any value other than TRUE, such as a URL, leaves it false.
	 */
	public boolean zimbraFreebusyExchangeURL = false;
	public boolean zimbraFeatureSharingEnabled = false;
	public boolean zimbraFeatureTasksEnabled = false;
	public boolean zimbraFeatureBriefcasesEnabled = false;
	public boolean zimbraFeatureSMIMEEnabled = false;
	public boolean zimbraFeatureVoiceEnabled = false;
	public boolean zimbraFeatureManageZimlets = false;
	public boolean zimbraFeatureCalendarEnabled = false;
	
	/**
	 * getFeatureList does not produce this flag, so it never affects analyseFeatureForCOS, though
	 * its map entry can still count in analyze.
	 */
	public boolean zimbraFeatureEwsEnabled = false;
	
	public String toString(){
		StringBuffer buff = new StringBuffer();
		if(email.contains(",")){ System.err.println("DELIMITED EMAILS: " + email); }
		buff.append(email.replaceAll(",", ":")+",");
		buff.append(domain+",");
		buff.append(cos+",");
		buff.append(zimbraFeatureMAPIConnectorEnabled+",");
		buff.append(zimbraFeatureMobileSyncEnabled+",");
		buff.append(zimbraArchiveEnabled+",");
		buff.append(zimbraFeatureConversationsEnabled+",");
		buff.append(zimbraFeatureTaggingEnabled+",");
		buff.append(zimbraFeatureAdvancedSearchEnabled+",");
		buff.append(zimbraAttachmentsIndexingEnabled+",");
		buff.append(zimbraFeatureViewInHtmlEnabled+",");
		buff.append(zimbraFeatureGroupCalendarEnabled+",");
		buff.append(zimbraFreebusyExchangeURL+",");
		buff.append(zimbraFeatureSharingEnabled+",");
		buff.append(zimbraFeatureTasksEnabled+",");
		buff.append(zimbraFeatureBriefcasesEnabled+",");
		buff.append(zimbraFeatureSMIMEEnabled+",");
		buff.append(zimbraFeatureVoiceEnabled+",");
		buff.append(zimbraFeatureManageZimlets+",");
		buff.append(zimbraFeatureCalendarEnabled+",");
		buff.append(zimbraFeatureEwsEnabled);
		return buff.toString();
	}
	
	/**
	 * An attribute whose ID matches no field still lands in featureMap. Calling loadCOS after this
	 * would overwrite the flags and map it set, so any template goes in first.
	 */
	public void reviewFeatures(Attributes attrList){
		// getAll is declared with a wildcard Attribute element type, hence the cast.
		NamingEnumeration<Attribute> tmpAttrsEnum = (NamingEnumeration<Attribute>)attrList.getAll();
		try {
			// A failure from hasMore ends the walk in the outer catch; the attributes already
			// processed keep their effect.
			while (tmpAttrsEnum.hasMore()) {
				try {
					// Any exception for one attribute, including a null domain at the check below,
					// is printed and skips that attribute before it reaches the map or fields,
					// while the loop goes on to the next.
					Attribute attr = tmpAttrsEnum.next();
					String attributeId = attr.getID();
					boolean attrVal = checkAttrValue(attr);

					// Debug output: when domain starts with zimbraDomainDefaultCOSId, every
					// attribute ID and its first value is printed to stdout.
					if(domain.startsWith("zimbraDomainDefaultCOSId")) System.out.println("FOR THE zimbraDomainDefaultCOSId: " + attributeId + ":" + attr.get(0));
										
					if( featureMap.containsKey(attributeId) ){
						if(!featureMap.get(attributeId).equals(new Boolean(attrVal))) featureMap.remove(attributeId);
					}
					// Whatever the earlier entry was, this put leaves the latest parsed value
					// under the ID's exact spelling, whereas the field matching below ignores
					// case.
					featureMap.put(attributeId, new Boolean(attrVal));
					
					// Each branch logs a warning only for a true-to-false change, such as a flag
					// copied as true by loadCOS and then read as FALSE, and then stores the new
					// value; a false-to-true change is silent.
					if(attributeId.equalsIgnoreCase("zimbraFeatureMAPIConnectorEnabled")){
						if(zimbraFeatureMAPIConnectorEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureMAPIConnectorEnabled to false: " + email);
						zimbraFeatureMAPIConnectorEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureMobileSyncEnabled")){
						if(zimbraFeatureMobileSyncEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureMobileSyncEnabled to false: " + email);
						zimbraFeatureMobileSyncEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraArchiveEnabled")){
						if(zimbraArchiveEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraArchiveEnabled to false: " + email);
						zimbraArchiveEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureConversationsEnabled")){
						if(zimbraFeatureConversationsEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureConversationsEnabled to false: " + email);
						zimbraFeatureConversationsEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureTaggingEnabled")){
						if(zimbraFeatureTaggingEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureTaggingEnabled to false: " + email);
						zimbraFeatureTaggingEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureAdvancedSearchEnabled")){
						if(zimbraFeatureAdvancedSearchEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureAdvancedSearchEnabled to false: " + email);
						zimbraFeatureAdvancedSearchEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraAttachmentsIndexingEnabled")){
						if(zimbraAttachmentsIndexingEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraAttachmentsIndexingEnabled to false: " + email);
						zimbraAttachmentsIndexingEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureViewInHtmlEnabled")){
						if(zimbraFeatureViewInHtmlEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureViewInHtmlEnabled to false: " + email);
						zimbraFeatureViewInHtmlEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureGroupCalendarEnabled")){
						if(zimbraFeatureGroupCalendarEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureGroupCalendarEnabled to false: " + email);
						zimbraFeatureGroupCalendarEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFreebusyExchangeURL")){
						if(zimbraFreebusyExchangeURL && !attrVal) LOG.warn("Update to feature:  setting zimbraFreebusyExchangeURL to false: " + email);
						zimbraFreebusyExchangeURL = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureSharingEnabled")){
						if(zimbraFeatureSharingEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureSharingEnabled to false: " + email);
						zimbraFeatureSharingEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureTasksEnabled")){
						if(zimbraFeatureTasksEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureTasksEnabled to false: " + email);
						zimbraFeatureTasksEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureBriefcasesEnabled")){
						if(zimbraFeatureBriefcasesEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureBriefcasesEnabled to false: " + email);
						zimbraFeatureBriefcasesEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureSMIMEEnabled")){
						if(zimbraFeatureSMIMEEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureSMIMEEnabled to false: " + email);
						zimbraFeatureSMIMEEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureVoiceEnabled")){
						if(zimbraFeatureVoiceEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureVoiceEnabled to false: " + email);
						zimbraFeatureVoiceEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureManageZimlets")){
						if(zimbraFeatureManageZimlets && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureManageZimlets to false: " + email);
						zimbraFeatureManageZimlets = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureCalendarEnabled")){
						if(zimbraFeatureCalendarEnabled && !attrVal) LOG.warn("Update to feature:  setting zimbraFeatureCalendarEnabled to false: " + email);
						zimbraFeatureCalendarEnabled = attrVal;
					}else if(attributeId.equalsIgnoreCase("zimbraFeatureEwsEnabled")){
						// The EWS flag reports its true-to-false change on stderr rather than
						// through the logger.
						if(zimbraFeatureEwsEnabled && !attrVal) System.err.println("ERROR: setting zimbraFeatureEwsEnabled to false: " + email);
						zimbraFeatureEwsEnabled = attrVal;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the first value and compares it case-sensitively: TRUE gives true, while FALSE,
	 * true, an attribute with no values, a null value or any exception from get gives false.
	 */
	private boolean checkAttrValue(Attribute attr){
		if(attr != null){
			try {
				if(attr.get(0).equals("TRUE")) return true;
				else if(attr.get(0).equals("FALSE")) return false;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Any number outside 0 to 3 leaves cos unchanged.
	 */
	public void setCOS(int i){
		if(i == peFeatureID) cos = ClassOfServiceVO.PE;
		else if(i == seFeatureID) cos = ClassOfServiceVO.SE;
		else if(i == bepFeatureID) cos = ClassOfServiceVO.BEP;
		else if(i == beFeatureID) cos = ClassOfServiceVO.BE;
	}
	
	public String getCos(){
		return cos;
	}
	
	/**
	 * Compares case-sensitively and falls back to 3, so a lowercase code or any unknown string
	 * yields beFeatureID, whereas analyze compares codes ignoring case.
	 */
	public int getCosInt(){
		if(cos.equals(ClassOfServiceVO.PE)) return peFeatureID;
		else if(cos.equals(ClassOfServiceVO.SE)) return seFeatureID;
		else if(cos.equals(ClassOfServiceVO.BEP)) return bepFeatureID;
		else return beFeatureID;
	}
	
	public void loadCOS(MailboxVO cos){
		// A null argument leaves this instance unchanged.
		if(cos == null) return;
		
		// Copies the map entries from the given instance, so later reviewFeatures calls on either
		// one do not change the other. The cos string is not copied.
		featureMap = new HashMap<String, Boolean>(cos.featureMap);
		// Only the 18 flags are overwritten here; email and domain keep their current values.
		zimbraFeatureMAPIConnectorEnabled = cos.zimbraFeatureMAPIConnectorEnabled;
		zimbraFeatureMobileSyncEnabled = cos.zimbraFeatureMobileSyncEnabled;
		zimbraArchiveEnabled = cos.zimbraArchiveEnabled;
		zimbraFeatureConversationsEnabled = cos.zimbraFeatureConversationsEnabled;
		zimbraFeatureTaggingEnabled = cos.zimbraFeatureTaggingEnabled;
		zimbraFeatureAdvancedSearchEnabled = cos.zimbraFeatureAdvancedSearchEnabled;
		zimbraAttachmentsIndexingEnabled = cos.zimbraAttachmentsIndexingEnabled;
		zimbraFeatureViewInHtmlEnabled = cos.zimbraFeatureViewInHtmlEnabled;
		zimbraFeatureGroupCalendarEnabled = cos.zimbraFeatureGroupCalendarEnabled;
		zimbraFreebusyExchangeURL = cos.zimbraFreebusyExchangeURL;
		zimbraFeatureSharingEnabled = cos.zimbraFeatureSharingEnabled;
		zimbraFeatureTasksEnabled = cos.zimbraFeatureTasksEnabled;
		zimbraFeatureBriefcasesEnabled = cos.zimbraFeatureBriefcasesEnabled;
		zimbraFeatureSMIMEEnabled = cos.zimbraFeatureSMIMEEnabled;
		zimbraFeatureVoiceEnabled = cos.zimbraFeatureVoiceEnabled;
		zimbraFeatureManageZimlets = cos.zimbraFeatureManageZimlets;
		zimbraFeatureCalendarEnabled = cos.zimbraFeatureCalendarEnabled;
		zimbraFeatureEwsEnabled = cos.zimbraFeatureEwsEnabled;
	}
	
	/**
	 * Returns true when cos, compared ignoring case, names the tier the enabled features call for;
	 * otherwise it logs a warning with the CSV row and returns false. Tiers are tried in order PE,
	 * SE, BEP, then BE, so a feature listed in several arrays counts for the first. Example: a map
	 * whose only true entries are zimbraFeatureCalendarEnabled and
	 * zimbraFeatureGroupCalendarEnabled, with neither in peFeatures, calls for SE, so a cos of BE
	 * returns false.
	 */
	public boolean analyze(String[] peFeatures, String[] seFeatures, String[] bepFeatures) {
		// Generate features list from the featureMap
		ArrayList<String> features = new ArrayList<String>();
		// Only entries parsed as true count, so the result depends on what reviewFeatures or
		// loadCOS put in the map, not on the boolean fields.
		for (String key : featureMap.keySet())
			if(featureMap.get(key).booleanValue())
				features.add(key);
		if(isAttributesTrue(peFeatures, features)) {
			if(!cos.equalsIgnoreCase(ClassOfServiceVO.PE)){
				LOG.warn("Analysis failure: Should be PE : " + cos + " : " + toString());
				return false;
			}
		} else if(isAttributesTrue(seFeatures, features)
				|| (features.contains("zimbraFeatureGroupCalendarEnabled") && features.contains("zimbraFeatureCalendarEnabled"))) {
			if(!cos.equalsIgnoreCase(ClassOfServiceVO.SE)){
				LOG.warn("Analysis failure: Should be SE : " + cos + " : " + toString());
				return false;
			}
		} else if(isAttributesTrue(bepFeatures, features)) {
			if(!cos.equalsIgnoreCase(ClassOfServiceVO.BEP)){
				LOG.warn("Analysis failure: Should be BEP : " + cos + " : " + toString());
				return false;
			}
		} else if(!cos.equalsIgnoreCase(ClassOfServiceVO.BE)){
			LOG.warn("Analysis failure: Should be BE : " + cos + " : " + toString());
			return false;
		}
		return true;
	}

	/**
	 * Builds the enabled list in field order from the 17 boolean fields other than
	 * zimbraFeatureEwsEnabled.
	 */
	private ArrayList<String> getFeatureList(){
		ArrayList<String> features = new ArrayList<String>();
		if(zimbraFeatureMAPIConnectorEnabled) features.add("zimbraFeatureMAPIConnectorEnabled"); 
		if(zimbraFeatureMobileSyncEnabled) features.add("zimbraFeatureMobileSyncEnabled"); 
		if(zimbraArchiveEnabled) features.add("zimbraArchiveEnabled"); 
		if(zimbraFeatureConversationsEnabled) features.add("zimbraFeatureConversationsEnabled"); 
		if(zimbraFeatureTaggingEnabled) features.add("zimbraFeatureTaggingEnabled"); 
		if(zimbraFeatureAdvancedSearchEnabled) features.add("zimbraFeatureAdvancedSearchEnabled"); 
		if(zimbraAttachmentsIndexingEnabled) features.add("zimbraAttachmentsIndexingEnabled"); 
		if(zimbraFeatureViewInHtmlEnabled) features.add("zimbraFeatureViewInHtmlEnabled");
		if(zimbraFeatureGroupCalendarEnabled) features.add("zimbraFeatureGroupCalendarEnabled");
		if(zimbraFreebusyExchangeURL) features.add("zimbraFreebusyExchangeURL");
		if(zimbraFeatureSharingEnabled) features.add("zimbraFeatureSharingEnabled");
		if(zimbraFeatureTasksEnabled) features.add("zimbraFeatureTasksEnabled");
		if(zimbraFeatureBriefcasesEnabled) features.add("zimbraFeatureBriefcasesEnabled");
		if(zimbraFeatureSMIMEEnabled) features.add("zimbraFeatureSMIMEEnabled");
		if(zimbraFeatureVoiceEnabled) features.add("zimbraFeatureVoiceEnabled");
		if(zimbraFeatureManageZimlets) features.add("zimbraFeatureManageZimlets");
		if(zimbraFeatureCalendarEnabled) features.add("zimbraFeatureCalendarEnabled");
		return features;
	}
	
	/**
	 * Returns true at the first ID in attrIds found in features, matched case-sensitively; an
	 * empty array gives false. zimbraFeatureGroupCalendarEnabled is skipped in every list, so on
	 * its own it never selects a tier and only counts through the calendar pair test in the
	 * callers.
	 */
	private boolean isAttributesTrue(String[] attrIds, ArrayList<String> features){
		for(String attributeId : attrIds){
			if(features.contains(attributeId) && !attributeId.equalsIgnoreCase("zimbraFeatureGroupCalendarEnabled")){
				return true;
			};
		}
		return false;
	}
	
	/**
	 * Same test as isAttributesTrue, but returns the first matching ID, or null when none matches.
	 */
	private String whichAttributesTrue(String[] attrIds, ArrayList<String> features){
		for(String attributeId : attrIds){
			if(features.contains(attributeId) && !attributeId.equalsIgnoreCase("zimbraFeatureGroupCalendarEnabled")){
				return attributeId;
			};
		}
		return null;
	}
	
	/**
	 * Picks a code from the boolean fields, using the same tier order and calendar-pair rule as
	 * analyze. It can disagree with analyze when featureMap and the fields differ, for example
	 * over zimbraFeatureEwsEnabled or an attribute ID whose case differs from the field name. With
	 * only the calendar and group calendar fields true and no list hit, it returns SE.
	 */
	public String analyseFeatureForCOS(String[] peFeatures, String[] seFeatures, String[] bepFeatures) {
		ArrayList<String> features = new ArrayList<String>();
		features = getFeatureList();
		if(isAttributesTrue(peFeatures, features)) {
			return ClassOfServiceVO.PE;
		} else if(isAttributesTrue(seFeatures, features)
				|| (features.contains("zimbraFeatureGroupCalendarEnabled") && features.contains("zimbraFeatureCalendarEnabled"))) {
			return ClassOfServiceVO.SE;
		} else if(isAttributesTrue(bepFeatures, features)) {
			return ClassOfServiceVO.BEP;
		}
		return ClassOfServiceVO.BE;
	}

}
