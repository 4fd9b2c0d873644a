package com.tellenix.lm.tools;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class PublisherIdentityUtilTest {

    private static final String CHECK = "The publisher keys are not valid for this publisher.";
    private static final String UTIL = "com.tellenix.lm.tools.PublisherIdentityUtil";

    @TempDir
    File dir;

    @Test
    void silentWithMadeUpKeysEndsAtThePublisherKeyCheck() throws Exception {
        Tool tool = Tool.run(dir, UTIL, "-silent", "-NAME", "demo", "-identityName", "id1",
                "-keys", "1", "2", "3", "4", "5", "-type", "trl");
        assertNotEquals(0, tool.exitCode);
        assertTrue(tool.err.contains(CHECK), tool.err);
    }

    @Test
    void silentWithoutKeysGivesUsage() throws Exception {
        Tool tool = Tool.run(dir, UTIL, "-silent", "-name", "demo", "-identityName", "id1");
        assertEquals(1, tool.exitCode);
        assertTrue(tool.err.contains("Must have identity name, publisher name and keys"), tool.err);
    }

    @Test
    void consoleAsksEachQuestionAndReportsTheCheck() throws Exception {
        Tool tool = Tool.runWithInput(dir, "id1\ndemo\n1 2 3 4 5\n2\n1\n", UTIL, "-console");
        assertTrue(tool.out.contains("Identity name") && tool.out.contains("Publisher keys"), tool.out);
        assertTrue(tool.out.contains("Unable to generate keys") && tool.out.contains(CHECK), tool.out);
        Tool early = Tool.runWithInput(dir, "id1\n", UTIL, "-console");
        assertEquals(1, early.exitCode);
        assertTrue(early.out.contains("Unable to read input"), early.out);
    }

    @Test
    void listRsaTypesNamesEachStrength() throws Exception {
        Tool tool = Tool.run(dir, UTIL, "-listRsaTypes");
        assertTrue(tool.out.contains("RSA_4096_SHA2_512") && tool.out.contains("RSA_512_SHA1"), tool.out);
    }
}
