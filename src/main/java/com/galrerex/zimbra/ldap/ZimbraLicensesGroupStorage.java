/*
 * Sorts directory accounts into four mailbox levels, 0 to 3, for license counting.
 * usedLicensesInfo runs three LDAP searches in a fixed order. COS entries fill `domains`, keyed by
 * COS id, with a level taken from their feature flags. One default COS entry sets the static
 * defaultId. Account entries then fill `mailboxes`, keyed by email. Each account gets the level of
 * its own COS or of its mail domain's default COS, or a smaller level number when its own flags
 * warrant one. The COS pass must come first, because the account pass reads `domains` and
 * defaultId.
 */
package com.galrerex.zimbra.ldap;

import com.galrerex.zimbra.vo.MailboxVO;

import java.util.HashMap;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public class ZimbraLicensesGroupStorage {
	private static Logger log = Logger.getLogger(ZimbraLicensesGroupStorage.class);

	private Properties props;
	
	// get the zimbra resources
	private ZimbraResources resources;
	
	/**
	 * Filled only by collectCOSInformation; the account pass reads it to turn a COS id into a
	 * level.
	 */
	public HashMap<String, MailboxVO> domains = new HashMap<String, MailboxVO>(); // mapped COS information
	/**
	 * Filled by emailAccountsCalculation; an account whose email repeats replaces the earlier
	 * entry.
	 */
	public HashMap<String, MailboxVO> mailboxes = new HashMap<String, MailboxVO>(); // mapped email to mailbox
	int[] accountsCalculator;
	static HashMap<String, Integer> attributeMap = new HashMap<String, Integer>();

	static Attributes cosAttrs;
	/**
	 * Set to each account's attributes just before reviewFeatures reads them. Being static, it is
	 * shared by every instance.
	 */
	static Attributes accountAttrs;

	/**
	 * Counts accounts that fell back to defaultId because setCOS threw in the own-COS branch. It
	 * is never reset, so it grows across runs.
	 */
	public static long defaultCount=0;
	/**
	 * Level given to accounts with no matching COS. usedLicensesInfo sets it before any account is
	 * processed.
	 */
	public static int defaultId=0;


	public ZimbraLicensesGroupStorage(Properties props, ZimbraResources resources, HashMap<String, MailboxVO> domains, HashMap<String, MailboxVO> mailboxes){
		this.props=props;
		this.resources=resources;
	}
	// return true if any of the attributes exists and is set to TRUE
	public static boolean isAttributesTrue(Attributes attrList, String[] attrIds, String mailBoxType){
		// Attributes are checked in array order, and the first match returns. The match is
		// case-sensitive, so "true" does not count. zimbraFeatureGroupCalendarEnabled never counts
		// here; callers test it only together with zimbraFeatureCalendarEnabled. An empty attrIds
		// array gives false. If reading a value fails, the stack trace is printed and the next
		// attribute is checked.
		for(String attributeId:attrIds){
			Attribute attr = attrList.get(attributeId);
			try {
				if(attr!=null && attr.get(0).equals("TRUE")){

					// EXCLUDE THIS FROM THE CHECK!!!
					if(!attributeId.equalsIgnoreCase("zimbraFeatureGroupCalendarEnabled")){
						log.debug("Attribute ("+mailBoxType+") "+attributeId+"=TRUE");
						return true;
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	// return true if attribute exists and is set to TRUE
	public static boolean isAttributeTrue(Attributes attrList, String attributeId, String mailBoxType){
		// Unlike isAttributesTrue there is no exclusion, which lets callers test
		// zimbraFeatureGroupCalendarEnabled directly.
		Attribute attr = attrList.get(attributeId);
		try{
			if(attr!=null && attr.get(0).equals("TRUE")){
				log.debug("Attribute ("+mailBoxType+") "+attributeId+"=TRUE");
				return true;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads each COS entry into a MailboxVO keyed by its id attribute. The entry gets the first
	 * level whose test passes, in the order 0, 1, 2, 3. For example, a COS with no listed feature
	 * TRUE except zimbraFeatureGroupCalendarEnabled and zimbraFeatureCalendarEnabled gets level 1.
	 * With only the group calendar flag TRUE, it falls through to the level 2 test.
	 */
	private void collectCOSInformation(NamingEnumeration<SearchResult> cosEnum) {
		// run through the COS information
		while(cosEnum.hasMoreElements()){
			SearchResult searchResult = cosEnum.nextElement();
			Attributes attrList = searchResult.getAttributes();
			Attribute zimbraId = attrList.get(resources.ldapAttrZimbraID); 
			MailboxVO cosMail = new MailboxVO();
			try {
				cosMail.domain=(String)zimbraId.get();
								
				cosMail.reviewFeatures(attrList);
			} catch (NamingException e) {
				e.printStackTrace();
			}
			
			
			//here we have to use the COS features to check what these domains/groups mean
			if( isAttributesTrue(attrList, resources.pefeatures, resources.peMailboxLabel)){ log.debug("COS Name: "+resources.peMailboxLabel+" "+searchResult.getName()); cosMail.setCOS(0); }
			else if( isAttributesTrue(attrList, resources.sefeatures, resources.seMailboxLabel) || (isAttributeTrue(attrList, "zimbraFeatureGroupCalendarEnabled", resources.seMailboxLabel) && isAttributeTrue(attrList, "zimbraFeatureCalendarEnabled", resources.seMailboxLabel))){ log.debug("COS Name: "+resources.seMailboxLabel+" "+searchResult.getName()); cosMail.setCOS(1); }
			else if( isAttributesTrue(attrList, resources.bepfeatures, resources.bepLabelProp)){ log.debug("COS Name: "+resources.bepLabelProp+" "+searchResult.getName()); cosMail.setCOS(2); }
			else{ log.debug("COS Name: "+resources.beMailboxLabel+" "+searchResult.getName()); cosMail.setCOS(3); }

			// A later COS with the same id replaces the earlier one.
			domains.put(cosMail.domain, cosMail);
		}
	}
	
	/**
	 * Each account is either matched through its own zimbraCOSId or through its mail domain's
	 * default COS.
	 */
	private void emailAccountsCalculation(LdapHelper ldapHelper,
			NamingEnumeration<SearchResult> emailEnum, String defaultCOSID) {
		//here query one by one the users
		int resultCount=0;
		// run through the account information
		while(emailEnum.hasMoreElements()){
			// Any exception while handling one account is logged here. That account is then left
			// out of `mailboxes`, and the loop goes on with the next one.
			try{
			// Counts every entry read, including those that later fail.
			resultCount++;
			SearchResult searchResult = emailEnum.nextElement();
			
			log.debug("Checking attributes for search result: "+searchResult.getName());
			
			Attributes attrList = searchResult.getAttributes();
			Attribute zimbraId = attrList.get("zimbraCOSId");
			// Stays empty when the account has no zimbraCOSId.
			String zimbraIdString = "";
			if(zimbraId!=null){
				zimbraIdString = (String)zimbraId.get();
			}
			
			Attribute mail = attrList.get("mail");
			MailboxVO mailboxVO = new MailboxVO();
						
			boolean isAdded=false;

			//has the account its own COS id?
			if(zimbraId!=null){
				
				accountAttrs=attrList;
				mailboxVO.domain = (String)zimbraId.get();
				mailboxVO.email = (String)mail.get();
				// If the id is missing from domains, an error is printed and the account falls
				// back to the default COS, its level and its features.
				if (domains.containsKey(mailboxVO.domain)) {
					mailboxVO.loadCOS(domains.get(mailboxVO.domain));
				} else {
					System.err.println("ERROR: NO BASE DOMAIN FOUND TO LOAD!!!");
					mailboxVO.loadCOS(domains.get(defaultCOSID));
				}

				mailboxVO.reviewFeatures(accountAttrs);
				
				log.debug("Zimbra ID: "+zimbraId.toString());

				// Catch user with lower maplevel based on features
				boolean specialCase=false;
				// The account's level is the smaller of its own feature level and its COS level.
				// For example, with COS level 2 and one pe feature TRUE on the account, specialMap
				// is 0, so the account gets 0. With COS level 1 and no account features,
				// specialMap is 3, so level 1 is kept. An unknown COS id uses defaultId.
				int specialMap = getMapLevel(attrList);
				int domainMap = domains.containsKey(zimbraIdString) ? domains.get(zimbraIdString).getCosInt() : defaultId;
				
				if(specialMap < domainMap){
					specialCase = true;
					log.debug("SPECIAL FEATURE: Check the special level: "+specialMap);
					log.debug("SPECIAL FEATURE: Zimbra ID: "+attrList.get("zimbraCOSId")+":: MAP GROUP: "+domainMap);
				}
				
				try{
					if(specialCase)
						mailboxVO.setCOS(specialMap);
					else
						mailboxVO.setCOS(domainMap);

				isAdded=true;	
									
				}catch(Exception e){
					log.error("Exception: ", e);
					e.printStackTrace();
					mailboxVO.setCOS(defaultId);	// fall back to the default group
					defaultCount=defaultCount+1;
					isAdded=true;
				}
			} else {
				// With no own COS, the COS is taken from the directory entry of the account's mail
				// domain.
				log.debug("Zimbra ID is NULL, checking Mail: "+mail.toString());
					
					try {
						accountAttrs=attrList;
					} catch (Exception e) {
						log.error("Error occured checking account attrs.", e);
					}

					try {
						NamingEnumeration<SearchResult> searchEnumeration = null;
						String mailName = mail.getAll().next().toString();
						String[] mailNames = mailName.split("@");
						String[] mailDomains = mailNames[1].split("\\.");
						
						// print number of items in array
						log.debug("Number of mail domains: "+mailDomains.length);
						
						// build out mail domain
						int iter = mailDomains.length - 1;
						String domainAddress = "dc="+mailDomains[iter];
						
						log.debug("Checking mail domain: "+domainAddress);
						
						// this should result in dc=example,dc=com
						for (iter = iter-1; iter >= 0; iter--) {
							domainAddress = "dc="+mailDomains[iter]+","+domainAddress;
							log.debug("Checking mail domain: "+domainAddress);
						}
						log.info("Query Mail DOMAIN: "+domainAddress);
						
						// Only the first dcObject result is read. An empty result throws, and the
						// outer catch then skips the account.
						searchEnumeration = ldapHelper.search(domainAddress, "(objectClass=dcObject)");
						SearchResult domainSearchResult = searchEnumeration.next();
						Attributes domainAttrList = domainSearchResult.getAttributes();
						
						// zimbraId now holds the domain's default COS attribute, and the level
						// check further down reads it.
						zimbraId = domainAttrList.get(resources.ldapAttrZimbraDefaultID);
						
						if(zimbraId != null)
							log.info("Mail DOMAIN: "+domainSearchResult.getNameInNamespace()+" default cos ID "+zimbraId.get());
						else
							log.info("Mail DOMAIN: "+domainSearchResult.getNameInNamespace()+" doesn't have default COS ID");
						
						if (zimbraId != null) {
							mailboxVO.domain = zimbraId.get().toString();
							mailboxVO.email = mailName;
							mailboxVO.loadCOS(domains.get(mailboxVO.domain));
						} else {
							mailboxVO.domain = zimbraId+"";
							mailboxVO.email = mailName;
							mailboxVO.loadCOS(domains.get(defaultCOSID));
						}
						mailboxVO.reviewFeatures(accountAttrs);
						
					} catch (NamingException e) {
						log.error("Exception: ", e);
						e.printStackTrace();
					}

					
					//the mail domain has a default COS id
					if(zimbraId!=null && domains.containsKey((String)zimbraId.get())){
						try{
							mailboxVO.setCOS(domains.get((String)zimbraId.get()).getCosInt());

							log.debug("Adding to account calculator for Zimbra ID: "+zimbraId.get());
							
							isAdded=true;
						}catch(Exception e){
							log.error("Exception: ", e);
							mailboxVO.setCOS(defaultId);
							isAdded=true;
						}
						
						
					}else{
						mailboxVO.setCOS(defaultId);
						
						//Adding to the default
						log.debug("Adding to account calculator for Default ID: "+defaultCOSID);
						isAdded=true;
					}
			}
			// Both branches reach this point, so every account that did not throw is stored by its
			// email.
			mailboxes.put(mailboxVO.email, mailboxVO);
			if(!isAdded){
				log.debug("Mail NOT ADDED: "+mail.toString());
			} else {
				log.debug("Mail ADDED: "+mail.toString());
			}
			
			}catch(Exception e){
				log.error("Error in emailAccountsCalculator: "+e.getClass().getName());
				log.error("Error in emailAccountsCalculator:", e);
				for(StackTraceElement ste : e.getStackTrace())
				{
					log.error("Error in emailAccountsCalculator: "+ste.toString());
				}

			}
		}
		
		if (resultCount == 0) {
			log.info("NO RESULTS WERE RETURNED IN FILTER SEARCH!");
		} else {
			log.info("Search Result has "+resultCount+" entries.");
		}
		log.debug("Accounts: "+mailboxes.size());
	}
	
	/**
	 * Uses the same level tests, in the same order, as collectCOSInformation, applied to an
	 * account's own attributes. It reads the settings through instance(); the fields are static,
	 * so they are the same values as in `resources`.
	 */
	private static int getMapLevel(Attributes attrList){
		
		if( isAttributesTrue(attrList, ZimbraResources.instance().pefeatures, ZimbraResources.instance().peMailboxLabel)) return 0;
		else if( isAttributesTrue(attrList, ZimbraResources.instance().sefeatures, ZimbraResources.instance().seMailboxLabel) || (isAttributeTrue(attrList, "zimbraFeatureGroupCalendarEnabled", ZimbraResources.instance().seMailboxLabel) && isAttributeTrue(attrList, "zimbraFeatureCalendarEnabled", ZimbraResources.instance().seMailboxLabel))) return 1;
		else if( isAttributesTrue(attrList, ZimbraResources.instance().bepfeatures, ZimbraResources.instance().bepLabelProp)) return 2;
		else return 3;
	}
		
	
	/**
	 * Only the first entry of the search is read. If reading its id throws a NamingException, the
	 * result is the empty string.
	 */
	private String getDefaultGroupCosID(NamingEnumeration<SearchResult> cosEnum) {
		String cosId="";
		// read the first COS entry
			SearchResult searchResult = cosEnum.nextElement();
			Attributes attrList = searchResult.getAttributes();
			Attribute zimbraId = attrList.get(resources.ldapAttrZimbraID); 
			
			try {
				cosId=(String)zimbraId.get();
			} catch (NamingException e) {
				log.error("Exception: ", e);
				e.printStackTrace();
			}

		return cosId;
	}
	
	
	
	/**
	 * Runs the COS search, the default COS search and the account search in that order. Each step
	 * depends on the state left by the one before.
	 */
	public void usedLicensesInfo(LdapHelper ldapHelper) throws NamingException{


		NamingEnumeration<SearchResult> cosEnum = ldapHelper.search(resources.ldapFilterName, resources.ldapCosInformationSearch); 
		collectCOSInformation(cosEnum);

		NamingEnumeration<SearchResult> defaultCosEnum = ldapHelper.search(resources.ldapCosDefaultGroupID, resources.ldapCosInformationSearch);
		String defaultCosId=getDefaultGroupCosID(defaultCosEnum);
		
		// If the default COS id was not among the collected COS entries, level 3 is used.
		if(domains.containsKey(defaultCosId))
			defaultId=domains.get(defaultCosId).getCosInt();
		else
			defaultId=3;
		
		NamingEnumeration<SearchResult> emailEnum = ldapHelper.search(resources.ldapFilterName, resources.ldapFilter);
		
		// When the configured filter finds nothing, this fallback searches every zimbraAccount
		// that is neither a system resource nor a calendar resource.
		if(!emailEnum.hasMoreElements()){	//fallback filter
			emailEnum = ldapHelper.search(resources.ldapFilterName, "(&(objectClass=zimbraAccount)(&(!(zimbraIsSystemResource=TRUE))(!(objectClass=zimbraCalendarResource))))");
		}
		
		
		emailAccountsCalculation(ldapHelper, emailEnum, defaultCosId);
	}
}
