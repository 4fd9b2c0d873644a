/*
 * Sorts mailboxes into the PE, SE, BEP and BE groups, using the group that
 * MailboxVO.analyseFeatureForCOS derives from the three feature lists held by the ZimbraResources
 * singleton. It also counts mailboxes with EWS enabled. analyse prints these counts and logs each
 * mailbox whose derived group differs from its stored cos. getAnalysis returns the same counts as
 * an array instead.
 */
package com.galrerex.zimbra.util;

import com.galrerex.zimbra.ldap.ZimbraResources;
import com.galrerex.zimbra.vo.MailboxVO;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class AnalysisUtil {
	
	private static Logger LOG = Logger.getLogger(AnalysisUtil.class);
	
	
	/**
	 * Prints the counts to standard output and returns nothing.
	 */
	public static void analyse(HashMap<String,MailboxVO> mailboxes)
	{
		
		int peCount = 0;
		int seCount = 0;
		int bepCount = 0;
		int beCount = 0;
		long ewsCount = 0;
		String[] pefeatures = ZimbraResources.instance().pefeatures;
		String[] sefeatures = ZimbraResources.instance().sefeatures;
		String[] bepfeatures = ZimbraResources.instance().bepfeatures;
			
		for (String key : mailboxes.keySet())
		{
			MailboxVO mailbox = mailboxes.get(key);
			
		
			
			// The comparison ignores case, so a derived "pe" matches a stored "PE"; a null cos
			// never matches and is always logged.
			if (!mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase(mailbox.cos))
			{
				LOG.info("DIFFERENT COS: " + mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures) + " : " + mailbox.toString());
			}
			

				// A derived label that matches none of the four names is counted in no group,
				// though the EWS check below still applies to it.
				if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("PE"))
				{
				peCount++;
				}
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("SE"))
				{
					seCount++;
				}			
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("BEP"))
				{
					bepCount++;
				}	
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("BE"))
				{
					beCount++;
				}	
				
				
				// EWS is counted separately from the group, so one mailbox can add to both a group
				// count and the EWS count.
				if (mailbox.zimbraFeatureEwsEnabled)
				{
					ewsCount++;
				}
		}
		
		System.out.println("###########################");
		System.out.println("SE COUNT: " + seCount);
		System.out.println("PE COUNT: " + peCount);
		System.out.println("BE COUNT: " + beCount);
		System.out.println("BEP COUNT: " + bepCount);
		System.out.println("EWS COUNT: " + ewsCount);
		System.out.println("###########################");
		
	}
	
	/**
	 * Same classification as analyse, minus the cos-mismatch logging, with the counts returned
	 * instead of printed.
	 */
	public static long[] getAnalysis(HashMap<String,MailboxVO> mailboxes)
	{
		
		long peCount = 0;
		long seCount = 0;
		long bepCount = 0;
		long beCount = 0;
		long ewsCount = 0;
		
		String[] pefeatures = ZimbraResources.instance().pefeatures;
		String[] sefeatures = ZimbraResources.instance().sefeatures;
		String[] bepfeatures = ZimbraResources.instance().bepfeatures;
	
		
		for (String key : mailboxes.keySet())
		{
			MailboxVO mailbox = mailboxes.get(key);
			
		
			
			if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("PE"))
			{
				peCount++;
			}
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("SE"))
				{
					seCount++;
				}			
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("BEP"))
				{
					bepCount++;
				}	
				else if (mailbox.analyseFeatureForCOS(pefeatures, sefeatures, bepfeatures).equalsIgnoreCase("BE"))
				{
					beCount++;
				}	
				
				
				if (mailbox.zimbraFeatureEwsEnabled)
				{
					ewsCount++;
				}
		}
		
		// The order is pe, se, be, bep, ews, which matches the parameter order of
		// CMSReportingUtil.upload and mockUpload. Note that it differs from the order of the
		// counters above.
		long results[] = new long[5];
		results[0] = peCount;
		results[1] = seCount;
		results[2] = beCount;
		results[3] = bepCount;
		results[4] = ewsCount;
		
		return results;

		
	}

}
