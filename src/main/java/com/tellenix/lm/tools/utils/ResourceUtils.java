/*
 * Loads bundled text resources by fixed names from the classpath root, returning empty when a
 * resource is absent or cannot be read.
 */
package com.tellenix.lm.tools.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

public class ResourceUtils {

    private ResourceUtils() {

    }

    /**
     * Reads line by line with the platform default charset and rejoins with '\n', so CRLF endings
     * become LF and the result ends in a newline whenever the resource has any line.
     */
    private static Optional<String> resourceAsText(String name) {
        try (InputStream is = ResourceUtils.class.getResourceAsStream(name)) {
            if (is == null) {
                return Optional.empty();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String ln;
            StringBuilder sb = new StringBuilder();

            while ((ln = br.readLine()) != null) {
                sb.append(ln);
                sb.append('\n');
            }

            return Optional.of(sb.toString());

        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public static Optional<String> createHelpText() {
        return resourceAsText("/help.txt");
    }


    public static Optional<String> createFullHelpText() {
        return resourceAsText("/full-help.txt");
    }

    public static Optional<String> createReservationTemplate() {
        return resourceAsText("/reservation-template.txt");
    }

    public static Optional<String> createHttpsHelpText() {
        return resourceAsText("/https-help.txt");
    }
}
