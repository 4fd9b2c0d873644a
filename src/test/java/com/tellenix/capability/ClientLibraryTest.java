package com.tellenix.capability;

import com.tellenix.lm.binary.Feature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ClientLibraryTest {

    @TempDir
    File dir;

    @Test
    void exampleEndsInTheCheckMessage() throws Exception {
        File identity = new File(dir, "identity.bin");
        Files.write(identity.toPath(), new byte[0]);
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.tellenix.licensing.client.LicensingExample",
                identity.getPath(), new File(dir, "req.bin").getPath()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(out.contains("Unable to start licensing: Publisher keys are missing"), out);
        assertFalse(new File(dir, "req.bin").exists());
    }

    @Test
    void featureVersionsCompareByNumber() {
        assertTrue(Feature.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, Feature.compareVersions("2.0", "2.0"));
        assertTrue(Feature.compareVersions("1", "1.1") < 0);
    }
}
