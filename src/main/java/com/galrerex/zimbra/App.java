/*
 * Command-line entry point that reads a properties file and the resources file it names, binds to
 * LDAP, gathers domain and mailbox records, and then reports mailbox counts or replays a reset.
 * main parses the options and builds an App. The App constructor loads, connects and retrieves in
 * that order, so the instance is fully populated before executeUsageRun or executeDryRun runs.
 * Both run methods pass the five counts from AnalysisUtil.getAnalysis to CMSReportingUtil and dump
 * the mailbox map; the dry run mocks the upload instead of sending it.
 */
package com.galrerex.zimbra;

import com.galrerex.zimbra.ldap.LdapHelper;
import com.galrerex.zimbra.ldap.ZimbraLicensesGroupStorage;
import com.galrerex.zimbra.ldap.ZimbraResources;
import com.galrerex.zimbra.util.AccountDumpUtil;
import com.galrerex.zimbra.util.AnalysisUtil;
import com.galrerex.zimbra.util.CMSReportingUtil;
import com.galrerex.zimbra.vo.MailboxVO;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class App {
	static final Logger LOG = Logger.getLogger(App.class);

	public boolean dryRun = false;
	public Properties props = new Properties();
	public ZimbraResources resources = ZimbraResources.instance();
	private LdapHelper ldapHelper;
	private HashMap<String, MailboxVO> domains = new HashMap<String, MailboxVO>();
	/**
	 * Replaced by the storage object's map after a successful retrieval, so getMailboxes returns
	 * what that object filled in; domains is never reassigned.
	 */
	private HashMap<String, MailboxVO> mailboxes = new HashMap<String, MailboxVO>();

	/**
	 * A missing or unreadable properties or resources file is printed and ends the run with
	 * status 1, as a failed LDAP connection does.
	 */
	public App(String properties) {

		try {
			InputStream in = new FileInputStream(properties);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// The resources path is read from the just-loaded properties, so the properties load
			// must come first.
			resources.loadFromFile(props.getProperty("resources.file"));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// Connecting must precede retrieval because retrieveAccounts hands ldapHelper to the
		// storage object.
		connectToLdap();
		retrieveAccounts();
	}

	public void connectToLdap() {
		ldapHelper = new LdapHelper(props.getProperty("ldap.url"),
				props.getProperty("ldap.cn"), props.getProperty("ldap.password"));
		try {
			ldapHelper.connect();
		} catch (NamingException e) {
			LOG.error("LDAP Naming Exception", e);
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void retrieveAccounts() {
		ZimbraLicensesGroupStorage lgs = new ZimbraLicensesGroupStorage(props,
				resources, domains, mailboxes);
		try {
			lgs.usedLicensesInfo(ldapHelper);
			// On a NamingException this assignment is skipped, so mailboxes keeps the map passed
			// in, the summary line is still printed and the run continues.
			mailboxes = lgs.mailboxes;
		} catch (NamingException e) {
			e.printStackTrace();
		}
		System.out.println("Retrieved " + lgs.domains.size() + " domains and "
				+ lgs.mailboxes.size() + " mailboxes.");
	}

	public void executeDryRun() {
		long[] results = AnalysisUtil.getAnalysis(mailboxes);
		AccountDumpUtil dumpUtil = new AccountDumpUtil();
		dumpUtil.dumpAccounts(getMailboxes());
		CMSReportingUtil cmsReportingUtil = new CMSReportingUtil(props);
		// Indices 0 to 4 of the analysis array map positionally onto the five upload arguments, in
		// the same order as executeUsageRun uses.
		cmsReportingUtil.mockUpload(results[0], results[1], results[2],
				results[3], results[4]);
	}

	public void executeUsageRun() {
		long[] results = AnalysisUtil.getAnalysis(mailboxes);
		CMSReportingUtil cmsReportingUtil = new CMSReportingUtil(props);
		try {
			// An upload failure is only logged, and the dump below still runs because it sits in
			// its own try block.
			cmsReportingUtil.upload(results[0], results[1], results[2],
					results[3], results[4]);
		} catch (Exception e) {
			LOG.error("An exception occurred during upload:", e);
		}

		try {
			AccountDumpUtil dumpUtil = new AccountDumpUtil();
			dumpUtil.dumpAccounts(getMailboxes());
		} catch (Exception e) {
			LOG.error("Failed to output mailboxes to file: ", e);
		}
	}

	public HashMap<String, MailboxVO> getDomains() {
		return domains;
	}

	public HashMap<String, MailboxVO> getMailboxes() {
		return mailboxes;
	}

	public static void main(String[] args) {
		Options options = new Options();
		options.addOption("p", true, "property file for CMS utility");
		options.addOption("dryrun", false, "do mock run without data reported");
		options.addOption("r", false, "reset file");
		options.addOption("v", false, "version output");
		options.addOption("u", false,
				"Zimbra server is upgraded from 7 or below");
		options.addOption("?", false, "help option");
		options.addOption("help", false, "help option");
		try {
			CommandLineParser parser = new BasicParser();
			CommandLine cmd = parser.parse(options, args);
			if (cmd.hasOption("?") || cmd.hasOption("help")) {
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("zimbracms.jar -p <path to properties>",
						options);
				return;
			}
			if (cmd.hasOption("v")) {
				InputStream inStream = App.class
						.getResourceAsStream("/build.number");
				if (inStream != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							inStream));
					String line = null;
					try {
						// Each line of the bundled version file is echoed to standard output and
						// to the log.
						while ((line = br.readLine()) != null) {
							System.out.println(line);
							LOG.info(line);
						}
					} catch (IOException e) {
						LOG.error("Error reading version:", e);
					}
				} else {
					System.err.println("Version file is not found.");
				}
				return;
			}

			if (cmd.hasOption("p")) {
				// Set on the static field before the App is built, so the value is already in
				// place when the constructor retrieves accounts.
				ZimbraResources.upgradedFromVersion7 = cmd.hasOption("u");
				App app = new App(cmd.getOptionValue("p"));
				// -r posts the last logged report again with its counts negated, and ends there.
				if (cmd.hasOption("r")) {
					// When -r and -dryrun are both given, -r takes precedence and neither run
					// method is called.
					new CMSReportingUtil(app.props).reset();
				} else if (!cmd.hasOption("dryrun")) {
					app.executeUsageRun();
				} else {
					app.executeDryRun();
				}

				return;
			}

			// Reached when none of -p, -v, -? or -help is present, so the usage text is the only
			// output.
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("zimbracms.jar -p <path to properties>", options);

		} catch (ParseException e) {
			HelpFormatter formatter = new HelpFormatter();
			// Unparseable arguments, for example -p with no value, show the same usage text
			// instead of a stack trace.
			formatter.printHelp("zimbracms.jar -p <path to properties>", options);
		}
	}
}
