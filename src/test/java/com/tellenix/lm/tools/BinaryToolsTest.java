package com.tellenix.lm.tools;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.jupiter.api.Assertions.*;

class BinaryToolsTest {

    @TempDir
    File dir;

    private Tool run(String tool, String... args) throws Exception {
        return Tool.run(dir, "com.tellenix.lm.tools." + tool, args);
    }

    @Test
    void capabilityRequestIsPrintedAndSurvivesXml() throws Exception {
        Tool request = run("CapabilityRequestUtil", "-publisher", "demo", "-idtype", "ethernet",
                "-host", "0A0B0C0D0E0F", "-rightsid", "ACT-1", "2", "-feature", "f1", "1.0", "3",
                "-timestamp", "3/4/2025 10:30 AM", "req.bin");
        assertEquals(0, request.exitCode, request.err);
        long lastResponse = LocalDateTime.of(2025, 3, 4, 10, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertTrue(run("PrintBinary", "req.bin").out.contains("LastResponseTimeLow=" + lastResponse));
        Tool print = run("PrintBinary", "-raw", "req.bin");
        assertTrue(print.out.contains("REQUEST_HOST_ID=0A0B0C0D0E0F"), print.out);
        assertTrue(print.out.contains("ACTIVATION_ID=ACT-1"), print.out);

        assertEquals(0, run("BinaryToXml", "req.bin", "req.xml").exitCode);
        File xml = new File(dir, "req.xml");
        Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("ACT-1", "${rights}"));
        assertEquals(0, run("XmlToBinary", "-attr", "rights", "ACT-9", "req.xml", "req2.bin").exitCode);
        assertTrue(run("PrintBinary", "-raw", "req2.bin").out.contains("ACTIVATION_ID=ACT-9"));
        assertEquals(0, run("CompareBinary", "req.bin", "req.bin").exitCode);
        assertNotEquals(0, run("CompareBinary", "req.bin", "req2.bin").exitCode);
        Files.writeString(xml.toPath(), "<records><record>");
        assertEquals(1, run("XmlToBinary", "req.xml", "bad.bin").exitCode);
        Files.writeString(new File(dir, "excludes.txt").toPath(), "\n  CAPABILITY_DESIRED_RIGHTS\n");
        assertEquals(0, run("CompareBinary", "-excludes", "excludes.txt", "req.bin", "req2.bin").exitCode);
    }

    @Test
    void xmlAsrBecomesAsrMessage() throws Exception {
        Files.writeString(new File(dir, "asr.xml").toPath(), "<records><record>"
                + "<property name=\"LICENSE\" type=\"STRUCT\"><property name=\"LICENSE_NAME\" type=\"STRING\" value=\"f1\"/>"
                + "</property></record></records>");
        assertEquals(1, run("ASRFileUtil", "asr.xml", "asr.bin").exitCode);
        Tool print = run("PrintBinary", "asr.bin");
        assertTrue(print.out.contains("MessageType=Asr") && print.out.contains("LicenseName=f1"), print.out);
        Files.writeString(new File(dir, "bad.xml").toPath(), "<records><record><property name=\"NOPE\" type=\"INT\"/></record></records>");
        assertTrue(run("ASRFileUtil", "bad.xml", "bad.bin").err.contains("Errors parsing ASR file"));
    }

    @Test
    void trialCarriesProductAndLicenseFeatures() throws Exception {
        Files.writeString(new File(dir, "lic.txt").toPath(), "FEATURE f1 demo 1.0 permanent 5\nFEATURE f2 demo 1.0 permanent 1\n");
        assertEquals(1, run("TrialFileUtil", "-product", "p1", "-always", "lic.txt", "trial.bin").exitCode);
        Tool print = run("PrintBinary", "trial.bin");
        assertTrue(print.out.contains("ProductID=p1") && print.out.contains("LocalAlways")
                && print.out.contains("LicenseName=f2"), print.out);
    }

    @Test
    void printBinaryWritesCodeAndBase64() throws Exception {
        run("CapabilityRequestUtil", "-publisher", "demo", "-host", "h1", "req.bin");
        Tool c = run("PrintBinary", "-C", "-includeGuard", "REQ_H", "req.bin");
        assertTrue(c.out.startsWith("#ifndef REQ_H"), c.out);
        assertTrue(c.out.contains("static const unsigned char identity_data[] = {"), c.out);
        Tool base64 = run("PrintBinary", "-base64", "req.bin");
        assertArrayEquals(Files.readAllBytes(new File(dir, "req.bin").toPath()),
                java.util.Base64.getMimeDecoder().decode(base64.out.trim()));
        String twice = run("PrintBinary", "-base64", "req.bin", "req.bin").out;
        assertTrue(twice.lastIndexOf(base64.out.trim()) > twice.indexOf(base64.out.trim()), twice);
    }

    @Test
    void licenseTextBecomesUnsignedFeaturesWithoutIdentity() throws Exception {
        Files.writeString(new File(dir, "lic.txt").toPath(),
                "SERVER myhost 0A0B0C0D0E0F\nVENDOR demo\nFEATURE f1 demo 1.0 permanent 5\nFEATURE bad\n");
        Tool tool = run("LicenseFileUtil", "lic.txt", "lic.bin");
        assertEquals(1, tool.exitCode);
        assertTrue(tool.err.contains("use -id option"), tool.err);
        assertTrue(tool.err.contains("FEATURE bad") && !tool.err.contains("VENDOR demo"), tool.err);
        Tool print = run("PrintBinary", "lic.bin");
        assertTrue(print.out.contains("LicenseName=f1") && print.out.contains("LicenseCount=5"), print.out);
    }

    @Test
    void syncMessageIsBuiltWithDefaultSyncTime() throws Exception {
        Tool tool = run("SyncMessageUtil", "-source", "srv1", "-publisher", "demo", "-client", "c1",
                "-feature", "f1", "-version", "1.0", "-count", "2", "sync.bin");
        assertEquals(0, tool.exitCode, tool.err);
        Tool print = run("PrintBinary", "-raw", "sync.bin");
        assertTrue(print.out.contains("SOURCE_ID=srv1") && print.out.contains("LICENSE_NAME=f1"), print.out);
        assertTrue(run("SyncMessageUtil", "-help").err.contains("-source server-id     The source server host ID."));
    }

    @Test
    void tolerantIdIsEncodedAndDecoded() throws Exception {
        Tool made = run("TolerantIdUtil", "-element", "3", "50", "0x0a0b0c", "-element", "4", "50", "host1", "-ratio", "60");
        assertTrue(made.out.contains("013c0332030a0b0c043205686f737431"), made.out);
        Tool read = run("TolerantIdUtil", "-id", "013c0332030a0b0c043205686f737431");
        assertTrue(read.out.contains("ratio=60") && read.out.contains("(host1)"), read.out);
    }

    @Test
    void xmlIdentityWithMadeUpKeysEndsAtThePublisherKeyCheck() throws Exception {
        StringBuilder xml = new StringBuilder("<records><record>"
                + "<property name=\"PUBLISHER_IDENTITY_VERSION\" type=\"INT\" value=\"0\"/>"
                + "<property name=\"IDENTITY_NAME\" type=\"STRING\" value=\"id1\"/>"
                + "<property name=\"PUBLISHER_NAME\" type=\"STRING\" value=\"demo\"/>");
        for (int key = 1; key <= 5; key++) {
            xml.append("<property name=\"PUBLISHER_KEY\" type=\"INT\" value=\"").append(key).append("\"/>");
        }
        Files.writeString(new File(dir, "id.xml").toPath(), xml.append("</record></records>"));
        Tool tool = run("XmlToBinary", "id.xml", "IdentityBackOffice.bin");
        assertTrue(tool.err.contains("The publisher keys are not valid for this publisher."), tool.err);
        assertEquals(0, new File(dir, "IdentityBackOffice.bin").length());
    }

    @Test
    void toolsThatSignNeedAnIdentity() throws Exception {
        File empty = new File(dir, "empty.bin");
        Files.write(empty.toPath(), new byte[0]);
        String[][] runs = {
            { "SignBinary", "empty.bin", "out.bin" },
            { "ShortCodeResponseUtil", "-host", "h1", "-template", "empty.bin" },
            { "LicenseTemplateUtil", "empty.bin", "out.bin" },
            { "SyncAcknowledgmentUtil", "out.bin" },
        };
        for (String[] args : runs) {
            Tool tool = run(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
            assertEquals(1, tool.exitCode, args[0]);
            assertTrue(tool.err.toLowerCase().contains("identity"), args[0] + ": " + tool.err);
        }
    }
}
