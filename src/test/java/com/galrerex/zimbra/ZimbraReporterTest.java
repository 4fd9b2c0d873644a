package com.galrerex.zimbra;

import com.galrerex.zimbra.ldap.ZimbraLicensesGroupStorage;
import com.tellenix.lm.tools.Tool;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.directory.BasicAttributes;

import static org.junit.jupiter.api.Assertions.*;

class ZimbraReporterTest {

    private static final String APP = "com.galrerex.zimbra.App";
    private static InMemoryDirectoryServer ldap;

    @TempDir
    File dir;

    @BeforeAll
    static void startDirectory() throws Exception {
        ldap = standin.LdapDirectory.start(0, "stubs/ldap/zimbra.ldif", "secret");
    }

    @AfterAll
    static void stopDirectory() {
        ldap.shutDown(true);
    }

    /** Writes the sample settings, pointed at the directory, with the given password and v7 filter. */
    private void settings(String password, String v7Filter) throws Exception {
        Path conf = Path.of("001_zimbra/conf");
        String resources = Files.readString(conf.resolve("ZimbraResources.properties"))
                .replace("ldap.filter.v7=(objectClass=zimbraAccount)", "ldap.filter.v7=" + v7Filter);
        Files.writeString(dir.toPath().resolve("resources.properties"), resources);
        String props = Files.readString(conf.resolve("zimbracms.properties"))
                .replace("001_zimbra/conf/ZimbraResources.properties", "resources.properties")
                .replace("10389", Integer.toString(ldap.getListenPort()))
                .replace("ldap.password=secret", "ldap.password=" + password);
        Files.writeString(dir.toPath().resolve("cms.properties"), props);
    }

    private String mailboxes() throws Exception {
        return Files.readString(dir.toPath().resolve("mailboxes.csv"));
    }

    @Test
    void dryRunCountsEachTierAndWritesMailboxes() throws Exception {
        settings("secret", "(objectClass=zimbraAccount)");
        Tool run = Tool.run(dir, APP, "-p", "cms.properties", "-dryrun");
        assertEquals(0, run.exitCode, run.err);
        for (String count : new String[] { "zimbra_pe:1.0: Usage: 2", "zimbra_se:1.0: Usage: 1",
                "zimbra_be:1.0: Usage: 2", "zimbra_bep:1.0: Usage: 1", "zimbra_ews:1.0: Usage: 1" }) {
            assertTrue(run.out.contains(count), count + " in " + run.out);
        }
        String csv = mailboxes();
        assertTrue(csv.contains("carol@example.com,cos-std,SE"), csv);
        assertTrue(csv.contains("erin@sample.com,cos-retired,BE"), "an unknown class of service falls back to the default");
        assertTrue(csv.contains("frank@sample.com,cos-std,PE"), "an account feature raises its tier");
        Path resources = dir.toPath().resolve("resources.properties");
        Files.writeString(resources, Files.readString(resources).replaceAll("cos.feature.pemailbox=.*", ""));
        run = Tool.run(dir, APP, "-p", "cms.properties", "-dryrun");
        assertEquals(1, run.exitCode);
        assertFalse(run.out.contains("Usage:"), run.out);
    }

    @Test
    void unknownClassOfServiceTakesTheDefaultFeaturesInCountsAndCsv() throws Exception {
        settings("secret", "(objectClass=zimbraAccount)");
        ldap.modify("cn=default,cn=cos,dc=com", new Modification(ModificationType.REPLACE,
                "zimbraFeatureMAPIConnectorEnabled", "TRUE"));
        try {
            Tool run = Tool.run(dir, APP, "-p", "cms.properties", "-dryrun");
            String csv = mailboxes();
            assertTrue(csv.contains("erin@sample.com,cos-retired,PE"), csv);
            for (String tier : new String[] { "pe", "be" }) {
                long rows = csv.lines().filter(l -> l.contains("," + tier.toUpperCase() + ",")).count();
                assertTrue(run.out.contains("zimbra_" + tier + ":1.0: Usage: " + rows), tier + " " + run.out + csv);
            }
        } finally {
            ldap.modify("cn=default,cn=cos,dc=com", new Modification(ModificationType.REPLACE,
                    "zimbraFeatureMAPIConnectorEnabled", "FALSE"));
        }
    }

    @Test
    void usageRunStopsAtTheLicenceCheckAndStillWritesMailboxes() throws Exception {
        settings("secret", "(objectClass=zimbraAccount)");
        Tool run = Tool.run(dir, APP, "-p", "cms.properties");
        assertEquals(0, run.exitCode);
        assertTrue(run.err.contains("CMSReportingUtil"), run.err);
        assertEquals(7, mailboxes().split("\n").length);
    }

    @Test
    void resetPostsTheLastReportNegated() throws Exception {
        settings("secret", "(objectClass=zimbraAccount)");
        Files.writeString(dir.toPath().resolve("zimbra-host-1_usage.log"),
                "zimbra_pe|1.0|2\ndate|NA|" + System.currentTimeMillis());
        Tool run = Tool.run(dir, APP, "-p", "cms.properties", "-r");
        assertTrue(run.err.contains("RESET: ") && run.err.contains("zimbra_pe"), run.err);
        assertTrue(run.err.contains("ERROR CMSReportingUtil - Exception"), "the reset ends at the licence check");
    }

    @Test
    void upgradedServerUsesTheVersion7Filter() throws Exception {
        settings("secret", "(mail=alice@example.com)");
        Tool run = Tool.run(dir, APP, "-p", "cms.properties", "-dryrun", "-u");
        assertTrue(run.out.contains("Retrieved 3 domains and 1 mailboxes."), run.out);
    }

    @Test
    void wrongLdapPasswordFails() throws Exception {
        settings("wrong", "(objectClass=zimbraAccount)");
        Tool run = Tool.run(dir, APP, "-p", "cms.properties", "-dryrun");
        assertEquals(1, run.exitCode);
        assertTrue(run.err.contains("LDAP Naming Exception"), run.err);
    }

    @Test
    void versionAndHelpPrint() throws Exception {
        assertTrue(Tool.run(dir, APP, "-v").out.contains("zimbracms"));
        assertTrue(Tool.run(dir, APP, "-help").out.contains("zimbracms.jar -p <path to properties>"));
    }

    @Test
    void testSettingsBindsThenReachesTheLicenceCheck() throws Exception {
        String url = "ldap://127.0.0.1:" + ldap.getListenPort();
        Tool bound = Tool.run(dir, "com.galrerex.zimbra.TestSettings", url, "secret", "server-1", "device-1");
        assertEquals(1, bound.exitCode);
        assertFalse(bound.err.contains("Invalid LDAP settings"), bound.err);
        Tool wrong = Tool.run(dir, "com.galrerex.zimbra.TestSettings", url, "wrong", "server-1", "device-1");
        assertTrue(wrong.err.contains("Invalid LDAP settings"), wrong.err);
    }

    @Test
    void groupCalendarAloneDoesNotRaiseATier() {
        BasicAttributes groupCalendar = new BasicAttributes("zimbraFeatureGroupCalendarEnabled", "TRUE");
        assertFalse(ZimbraLicensesGroupStorage.isAttributesTrue(groupCalendar,
                new String[] { "zimbraFeatureGroupCalendarEnabled" }, "SE"));
        BasicAttributes sharing = new BasicAttributes("zimbraFeatureSharingEnabled", "TRUE");
        assertTrue(ZimbraLicensesGroupStorage.isAttributesTrue(sharing,
                new String[] { "zimbraFeatureGroupCalendarEnabled", "zimbraFeatureSharingEnabled" }, "SE"));
        assertFalse(ZimbraLicensesGroupStorage.isAttributesTrue(new BasicAttributes("zimbraFeatureSharingEnabled", "true"),
                new String[] { "zimbraFeatureSharingEnabled" }, "SE"));
    }
}
