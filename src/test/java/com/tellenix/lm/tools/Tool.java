package com.tellenix.lm.tools;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs a tool's main in its own JVM, as its start command does, since tools call System.exit. */
public final class Tool {
    public final int exitCode;
    public final String out;
    public final String err;

    private Tool(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    public static Tool run(File dir, String mainClass, String... args) throws Exception {
        return runWithInput(dir, "", mainClass, args);
    }

    public static Tool runWithInput(File dir, String input, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        File out = new File(dir, "stdout.txt");
        File err = new File(dir, "stderr.txt");
        File in = new File(dir, "stdin.txt");
        Files.writeString(in.toPath(), input);
        Process process = new ProcessBuilder(command).directory(dir)
                .redirectInput(in).redirectOutput(out).redirectError(err).start();
        int code = process.waitFor();
        return new Tool(code, Files.readString(out.toPath()), Files.readString(err.toPath()));
    }
}
