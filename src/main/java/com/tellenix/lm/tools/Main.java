/*
 * Entry point of the command-line tool. It creates the shared options, parses arguments, builds
 * the HTTP layer with the options and any custom trust path, and runs the chosen command. Failures
 * are turned into messages and exit codes: usage problems print help and exit with 1, while HTTPS
 * setup, connection and server API errors go to stderr and exit with 2.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.exceptions.HttpSslException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.ResourceUtils;

import java.util.Optional;

public class Main
{
    public static void main( String[] argv ) {
        HttpOperations http = null;

        try {
            final CommandOptions options = new CommandOptions();
            // Arguments are parsed before the HTTP layer is built because the custom trust path
            // comes from them.
            final ArgumentExecutor argExecutor = new ArgumentExecutor(argv);
            http = new HttpOperations(options, argExecutor.getCustomTrustPath());
            // Execute Command specified in arguments
            argExecutor.run(options, http);
        } catch (ArgumentUsageException e) {
            // showHelp always ends the JVM, so the return below is never reached.
            showHelp(e.getLocalizedMessage(), e.isHelpRequested());
            return;
        } catch (HttpSslException e) {
            System.err.println("A problem was encountered when initializing HTTPS: " + e.getLocalizedMessage());
            if( e.getCause() != null ) {
                System.err.println("  Caused by: " + e.getCause().getLocalizedMessage());
            }
            // Extra HTTPS guidance is printed only when that help resource can be loaded.
            Optional<String> httpsHelp = ResourceUtils.createHttpsHelpText();
            httpsHelp.ifPresent(System.err::println);
            System.exit(2);
        } catch (HttpException e) {
            System.err.println("A problem was encountered when connecting to the server: " + e.getLocalizedMessage());
            if( e.getCause() != null ) {
                System.err.println("  Caused by: " + e.getCause().getLocalizedMessage());
            }
            System.exit(2);
        } catch (ApiErrorException e) {
            // The status code and the server's API error body are both shown so the server's
            // reason is visible.
            System.err.println("Server responded with a " + e.getResponseCode() +
                    " and an error message of:\n" + e.getApiError());
            System.exit(2);
        } finally {
            // http is null if argument parsing or HttpOperations construction threw. The catch
            // blocks above end the JVM through System.exit, so this runs after a normal finish or
            // an exception none of them catch.
            if (http != null) {
                http.shutdown();
            }
        }
    }

    /**
     * Prints the message, then the full or short help text, and exits with status 1 even when help
     * was asked for on purpose.
     */
    private static void showHelp(String intro, boolean fullHelp) {
        System.out.println(intro);
        System.out.println();
        Optional<String> help = (fullHelp ? ResourceUtils.createFullHelpText() : ResourceUtils.createHelpText());
        if (help.isPresent()) {
            System.out.println(help.get());
        } else {
            System.out.println("Help text not available");
        }
        System.exit(1);
    }
}
