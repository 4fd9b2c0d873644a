/*
 * Writes every mailbox in the given map to mailboxes.csv, one line each, after a fixed header row.
 * Each row is whatever MailboxVO.toString returns, so its columns have to follow the header's
 * order.
 */
package com.galrerex.zimbra.util;

import com.galrerex.zimbra.ldap.ZimbraLicensesGroupStorage;
import com.galrerex.zimbra.vo.MailboxVO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AccountDumpUtil {
	
	private static Logger LOG = Logger.getLogger(ZimbraLicensesGroupStorage.class);
	
	
	public void dumpAccounts(HashMap<String, MailboxVO> mailboxes)
	{
		
		LOG.info("Writing out the mailboxes to file 'mailboxes.csv'.");
		// The relative name resolves against the process working directory.
		File dump = new File("mailboxes.csv");
			
			
			try {
				// createNewFile does nothing when the file already exists, but the FileWriter
				// below truncates it, so each call replaces the previous dump.
				dump.createNewFile();				
				FileWriter fileWriter = new FileWriter(dump);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write("email, domain, cos, zimbraFeatureMAPIConnectorEnabled, zimbraFeatureMobileSyncEnabled, zimbraArchiveEnabled, zimbraFeatureConversationsEnabled, zimbraFeatureTaggingEnabled, zimbraFeatureAdvancedSearchEnabled, zimbraAttachmentsIndexingEnabled, zimbraFeatureViewInHtmlEnabled, zimbraFeatureGroupCalendarEnabled, zimbraFreebusyExchangeURL, zimbraFeatureSharingEnabled, zimbraFeatureTasksEnabled, zimbraFeatureBriefcasesEnabled, zimbraFeatureSMIMEEnabled, zimbraFeatureVoiceEnabled, zimbraFeatureManageZimlets, zimbraFeatureCalendarEnabled, zimbraFeatureEwsEnabled");
				bufferedWriter.newLine();
				// HashMap iteration order is unspecified, so rows come out in no particular order.
				for (String key : mailboxes.keySet())
				{
					MailboxVO mailbox = mailboxes.get(key);
					bufferedWriter.write(mailbox.toString());
					bufferedWriter.newLine();
				}
				bufferedWriter.close();
				fileWriter.close();				
				
			} catch (IOException e) {
				// The failure is only logged and the caller is not told; a partly written file can
				// remain.
				LOG.error("Error writing to the dump file:", e);
			}
			
	}

}
