package com.tellenix.lm.tools.utils;

import com.tellenix.lm.tools.exceptions.ArgumentUsageException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes the files named on the command line; a file that can't be read or written is a
 * usage error.
 */
public class FileIO {

    public static String fileTextContents(String path) {
        return new String(fileBytes(path), StandardCharsets.UTF_8);
    }

    public static byte[] fileBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new ArgumentUsageException("Unable to read file " + path + ": " + e);
        }
    }

    public static void writeBytes(String path, byte[] contents) {
        try {
            Files.write(Paths.get(path), contents);
        } catch (IOException e) {
            throw new ArgumentUsageException("Unable to write file " + path + ": " + e);
        }
    }
}
