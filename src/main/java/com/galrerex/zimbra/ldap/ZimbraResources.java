/*
 * Holds the license settings in static fields, loaded from a properties source. These are three
 * comma-separated feature lists, LDAP search bases, filters and attribute names, and four level
 * labels. loadFromURL and loadFromFile parse in the same way and rebuild allfeatures; any failure
 * is rethrown as IllegalStateException. Because every field is static, callers using instance() or
 * the class directly all see the last load. upgradedFromVersion7 must be set before loading to
 * pick the v7 account filter.
 */
package com.galrerex.zimbra.ldap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

public class ZimbraResources {
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static ZimbraResources _instance=null;

	/**
	 * Property keys; the matching values are stored in the static fields below.
	 */
	public static final String peFeaturesProp = "cos.feature.pemailbox";
	public static final String seFeaturesProp = "cos.feature.semailbox";
	public static final String bepFeaturesProp = "cos.feature.bepmailbox";

	public static final String ldapFilterNameProp = "ldap.filter.name";
	public static final String ldapFilterProp = "ldap.filter";
	public static final String ldapFilterVersion7Prop = "ldap.filter.v7";
	public static final String ldapAttrZimbraIDProp = "ldap.attribute.zimbra.id";
	public static final String ldapAttrMailProp = "ldap.attribute.mail";
	public static final String ldapAttrZimbraDefaultIDProp = "ldap.attribute.zimbra.default.id";
	public static final String ldapCosInfoSearchProp = "ldap.cos.information.search";
	public static final String ldapCosDefaultGroupIDProp = "ldap.cos.default.group.id";

	public static final String peLabelProp = "cos.pemailbox.label";
	public static final String seLabelProp = "cos.semailbox.label";
	public static final String bepLabelProp = "cos.bepmailbox.label";
	public static final String beLabelProp = "cos.bemailbox.label";

	/**
	 * Null until the first load.
	 */
	public static String[] pefeatures=null;
	public static String[] sefeatures=null;
	public static String[] bepfeatures=null;

	/**
	 * The union of all three feature lists. Each load that reads all three lists clears it and
	 * fills it again.
	 */
	public static HashSet<String> allfeatures=new HashSet<>();

	/** Set for a Zimbra server upgraded from version 7 or below: the v7 account filter is read. */
	public static boolean upgradedFromVersion7=false;

	/**
	 * Used as the search base for the COS and account searches.
	 */
	public static String ldapFilterName="";
	public static String ldapFilter=null;
	public static String ldapAttrZimbraID=null;
	public static String ldapAttrMail=null;
	public static String ldapAttrZimbraDefaultID=null;
	public static String ldapCosInformationSearch=null;
	public static String ldapCosDefaultGroupID=null;

	public static String peMailboxLabel=null;
	public static String seMailboxLabel=null;
	public static String bepMailboxLabel=null;
	public static String beMailboxLabel=null;


	/**
	 * Protected, so code outside the package and its subclasses gets the object through
	 * instance().
	 */
	protected ZimbraResources(){
	}

	public static ZimbraResources instance(){
		if( _instance == null ){
			_instance = new ZimbraResources();
		}
		return _instance;
	}

	public void loadFromURL(String urlStr){
		try{
			URL url = new URL(urlStr);
			// The stream is closed once the properties are read.
			Properties props = new Properties();
			try (InputStream in = url.openStream()) {
				props.load(in);
			}

			// A missing feature key makes this cast-and-split throw a NullPointerException. The
			// catch below hands it on to the caller; the fields assigned before the failure keep
			// their new values and the rest keep their old ones. Values are split on "," and
			// spaces around each name are dropped.
			pefeatures = ((String)props.get(peFeaturesProp)).trim().split("\\s*,\\s*");
			sefeatures = ((String)props.get(seFeaturesProp)).trim().split("\\s*,\\s*");
			bepfeatures = ((String)props.get(bepFeaturesProp)).trim().split("\\s*,\\s*");

			// A missing key here gives null, not an exception.
			ldapFilterName=(String)props.get(ldapFilterNameProp);
			// The flag is read only at load time, so changing it later takes effect only on the
			// next load.
			ldapFilter=(String)props.get(upgradedFromVersion7 ? ldapFilterVersion7Prop : ldapFilterProp);
			ldapAttrZimbraID=(String)props.get(ldapAttrZimbraIDProp);
			ldapAttrMail=(String)props.get(ldapAttrMailProp);
			ldapAttrZimbraDefaultID=(String)props.get(ldapAttrZimbraDefaultIDProp);
			ldapCosInformationSearch=(String)props.get(ldapCosInfoSearchProp);
			ldapCosDefaultGroupID=(String)props.get(ldapCosDefaultGroupIDProp);

			peMailboxLabel=(String)props.get(peLabelProp);
			seMailboxLabel=(String)props.get(seLabelProp);
			bepMailboxLabel=(String)props.get(bepLabelProp);
			beMailboxLabel=(String)props.get(beLabelProp);

			// Rebuilt only after all three lists parsed. A name that appears in more than one list
			// is stored once.
			allfeatures.clear();
			Collections.addAll(allfeatures,sefeatures);
			Collections.addAll(allfeatures,pefeatures);
			Collections.addAll(allfeatures,bepfeatures);

		}catch(Exception e){
			throw new IllegalStateException("Unable to load the Zimbra resources: " + e, e);
		}
	}
	
	/**
	 * Same parsing and partial-update behaviour as loadFromURL. A missing file is wrapped in
	 * IllegalStateException like any other failure.
	 */
	public void loadFromFile(String path){
		try{
			// The file stream is closed once the properties are read.
			Properties props = new Properties();
			try (InputStream file = new FileInputStream(new File(path))) {
				props.load(file);
			}

			// For example, " a , b,c " trims to "a , b,c" and splits into ["a", "b", "c"].
			pefeatures = ((String)props.get(peFeaturesProp)).trim().split("\\s*,\\s*");
			sefeatures = ((String)props.get(seFeaturesProp)).trim().split("\\s*,\\s*");
			bepfeatures = ((String)props.get(bepFeaturesProp)).trim().split("\\s*,\\s*");

			ldapFilterName=(String)props.get(ldapFilterNameProp);
			ldapFilter=(String)props.get(upgradedFromVersion7 ? ldapFilterVersion7Prop : ldapFilterProp);
			ldapAttrZimbraID=(String)props.get(ldapAttrZimbraIDProp);
			ldapAttrMail=(String)props.get(ldapAttrMailProp);
			ldapAttrZimbraDefaultID=(String)props.get(ldapAttrZimbraDefaultIDProp);
			ldapCosInformationSearch=(String)props.get(ldapCosInfoSearchProp);
			ldapCosDefaultGroupID=(String)props.get(ldapCosDefaultGroupIDProp);

			peMailboxLabel=(String)props.get(peLabelProp);
			seMailboxLabel=(String)props.get(seLabelProp);
			bepMailboxLabel=(String)props.get(bepLabelProp);
			beMailboxLabel=(String)props.get(beLabelProp);

			allfeatures.clear();
			Collections.addAll(allfeatures,sefeatures);
			Collections.addAll(allfeatures,pefeatures);
			Collections.addAll(allfeatures,bepfeatures);

		}catch(Exception e){
			throw new IllegalStateException("Unable to load the Zimbra resources: " + e, e);
		}
	}

	@Override
	public String toString() {
		// Prints one "key = value" line per setting. The feature arrays are joined by
		// arrayToString, and other unloaded fields print as "null".
		StringBuffer buf = new StringBuffer();
		buf.append("");
		buf.append(peFeaturesProp+" = " + arrayToString(pefeatures));
		buf.append("\n");
		buf.append(seFeaturesProp+" = " + arrayToString(sefeatures));
		buf.append("\n");
		buf.append(bepFeaturesProp+" = " + arrayToString(bepfeatures));
		buf.append("\n");
		buf.append(ldapFilterNameProp+" = " + ldapFilterName);
		buf.append("\n");
		buf.append(ldapFilterProp+" = " + ldapFilter);
		buf.append("\n");
		buf.append(ldapAttrZimbraIDProp+" = " + ldapAttrZimbraID);
		buf.append("\n");
		buf.append(ldapAttrMailProp+" = " + ldapAttrMail);
		buf.append("\n");
		buf.append(ldapAttrZimbraDefaultIDProp+" = " + ldapAttrZimbraDefaultID);
		buf.append("\n");
		buf.append(ldapCosInfoSearchProp+" = " + ldapCosInformationSearch);
		buf.append("\n");
		buf.append(ldapCosDefaultGroupIDProp+" = " + ldapCosDefaultGroupID);
		buf.append("\n");
		buf.append(peLabelProp+" = " + peMailboxLabel);
		buf.append("\n");
		buf.append(seLabelProp+" = " + seMailboxLabel);
		buf.append("\n");
		buf.append(bepLabelProp+" = " + bepMailboxLabel);
		buf.append("\n");
		buf.append(beLabelProp+" = " + beMailboxLabel);
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Joins the values with commas. Empty elements are skipped until the first non-empty one.
	 * Passing null gives an empty string, so toString works before a load.
	 */
	public String arrayToString(String[] value) {
		String s = "";
		if (value == null) return s;
		for (String v : value) {
			// For example, ["", "a", "b"] gives "a,b", while ["a", "", "b"] gives "a,,b".
			if ("".equals(s)) {
				s = v;
			} else {
				s = s + "," + v;
			}
		}
		return s;
	}

	/**
	 * Loads from a local HTTP address and prints the settings. A failed load ends main with
	 * IllegalStateException.
	 */
	public static void main(String[] args){
		ZimbraResources resources = instance();
		resources.loadFromURL("http://localhost/ZimbraResources.properties");
		System.out.println(resources.toString());
	}
}
