/*
 * Compares two binary message files by parsing each into a Record and comparing them while
 * skipping properties the user excludes by name, by numeric ID, or by naming a protocol level or
 * release. Before reading the arguments, main scans the PropName constants whose names encode a
 * protocol number or a release triple and maps each number to that constant's ID, so -protocol and
 * -version can become an ID ceiling. addExcludeOver then adds every property ID above that ceiling
 * to the numeric exclude set, and reports whether the ceiling is below MIN_UNDEFINED_TYPE_ALLOWED,
 * which also requires a check for extended types. Any bad argument or unreadable file goes through
 * usage, which prints help and exits with status 1. The final exit status is 0 only when the files
 * match and pass the optional type check.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.Record;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tool for comparing TelleNix binary files.
 * This tool reports differences found between files, excluding
 * the properties selected on the command line.
 */
public class CompareBinary
{
    public static void main(String[] args)
    {
        // -brief suppresses the detailed log and prints one summary line for each failed check
        // instead.
        boolean brief = false;
        // Exclusions are kept in two separate sets: enum constants from names, and raw integer IDs
        // from numbers or thresholds; both sets are handed to Record.compare.
        Set<PropName> exclude = new HashSet<PropName>();
        Set<Integer> excludeId = new HashSet<Integer>();
        ArrayList<File> files = new ArrayList<File>();
        
        /*
         * Info for protocol and release exclusions.
         */
        Pattern protocolPat = Pattern.compile("MAX_PROP_PROTOCOL_(\\d+)");
        // Each pattern must match a whole constant name, so MAX_PROP_RELEASE_3_1_0 yields groups
        // 3, 1 and 0.
        Pattern releasePat = Pattern.compile("MAX_PROP_RELEASE_(\\d+)_(\\d+)_(\\d+)");
        // Keys are the digit text taken from the name, for example "3.1.0" for
        // MAX_PROP_RELEASE_3_1_0, so later lookups compare strings, not numbers.
        Map<String,Integer> protoThresh = new HashMap<String,Integer>();
        Map<String,Integer> releaseThresh = new HashMap<String,Integer>();
        for (PropName prop: PropName.values())
        {
            String name = prop.name();
            
            Matcher pm = protocolPat.matcher(name);
            if (pm.matches())
            {
                protoThresh.put(pm.group(1), prop.getId());
            }
            
            Matcher rm = releasePat.matcher(name);
            if (rm.matches())
            {
                releaseThresh.put(rm.group(1) + '.' + rm.group(2) + '.' + rm.group(3), prop.getId());
            }
        }

        // Set by the last -protocol or -version option, so a later one decides whether the type
        // check runs, while the ID exclusions from both accumulate.
        boolean checkTypes = false;
        
        // Process arguments
        for (int i=0; i<args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-help"))
            {
                usage("Compares two binary message files.");
            }
            else if (args[i].equalsIgnoreCase("-brief"))
            {
                brief = true;
            }
            else if (args[i].equalsIgnoreCase("-exclude") && i+1 < args.length)
            {
                // The i+1 < args.length guard requires a value to follow; a trailing -exclude
                // falls through to the unknown-option branch instead.
                String name = args[++i];
                addExclude(exclude, excludeId, name);
            }
            else if (args[i].equalsIgnoreCase("-excludes") && i+1 < args.length)
            {
                BufferedReader in = null;
                // usage never returns, so in is non-null once execution passes this catch.
                try { in = new BufferedReader(new FileReader(args[++i])); }
                catch (FileNotFoundException fnfe) { usage("Input excludes file not found."); }
                
                for (;;)
                { 
                    String line = null;
                    try { line = in.readLine(); } 
                    catch (IOException ioe) { usage("Problem reading from excludes file: " + ioe); }
                    
                    if (line == null)
                        break;
                    
                    // Names may be separated by any whitespace and several may share a line;
                    // blank lines and leading whitespace are skipped.
                    for (String name: line.trim().split("\\s+"))
                        if (!name.isEmpty())
                            addExclude(exclude, excludeId, name);
                }
                // Close failures are ignored because all names have already been read.
                try { in.close(); } catch (IOException ioe) { }
            }
            else if (args[i].equalsIgnoreCase("-protocol") && i+1 < args.length)
            {
                String level = args[++i];
                // Only digits are accepted, and the text is then looked up as is, so "05" does not
                // find a key of "5".
                if (!level.matches("\\d+"))
                    usage("Bad -protocol specification: " + level);
                Integer max = protoThresh.get(level);
                if (max == null)
                    usage("The protcol specified for -version is unknown: " + level);
                // Every property whose ID is above this protocol's maximum is left out of the
                // comparison.
                checkTypes = addExcludeOver(excludeId, max);
            }
            else if (args[i].equalsIgnoreCase("-version") && i+1 < args.length)
            {
                String spec = args[++i];
                // Accepts one to three dot-separated numbers; group 1 is present when there is a
                // minor part and group 2 when there is a maintenance part.
                Matcher m = Pattern.compile("\\d+(\\.\\d+(\\.\\d+)?)?").matcher(spec);
                if (!m.matches())
                    usage("Bad -version specification: " + spec);
                
                // Missing parts are padded with zeros to match the map keys: "3" becomes "3.0.0"
                // and "3.1" becomes "3.1.0".
                if (m.group(1) == null)
                    spec += ".0.0";
                else if (m.group(2) == null)
                    spec += ".0";
                Integer max = releaseThresh.get(spec);
                if (max == null)
                    usage("The release specified for -version is unknown: " + spec);
                checkTypes = addExcludeOver(excludeId, max);
            }
            else if (args[i].startsWith("-"))
            {
                usage("Unknown option: " + args[i]);
            }
            else
            {
                // Any other argument is an input file; exactly two are required, and they are
                // compared in the order given.
                files.add(new File(args[i]));
            }
        }
        
        // Check for input files
        if (files.size() != 2)
            usage("Need two input files to compare.");
        
        // Each call exits through usage if its file is missing or fails to parse, so both records
        // are fully parsed past this point.
        Record a = parseInput(files.get(0));
        Record b = parseInput(files.get(1));
        
        // In brief mode null is passed in place of a writer, and only the one-line messages below
        // report problems.
        PrintWriter logger = (brief ? null : new PrintWriter(System.err));
        
        boolean typesOK = true;
        if (checkTypes)
        {
            // Report any types that would fail in desired protocol level.
            typesOK = (!a.hasExtendedTypes(logger) && !b.hasExtendedTypes(logger));
            if (brief && !typesOK)
                System.err.println("Input files have types that would fail in specified protocol level.");
        }

        // The comparison runs even when the type check failed, so both outcomes are reported.
        boolean same = a.compare(b, exclude, excludeId, logger);
        if (brief && !same)
            System.err.println("Input files differ.");
        
        // Status 0 only when neither check failed.
        System.exit(typesOK && same ? 0 : 1);
    }
    
    /**
     * Thresholds below this release ID make addExcludeOver request the extended type check.
     */
    private static int MIN_UNDEFINED_TYPE_ALLOWED = PropName.MAX_PROP_RELEASE_3_1_0.getId();
    
    /**
     * Add properties with higher IDs than the supplied threshold
     * to the excludeId set.  Returns true if threshold is lower 
     * than MIN_UNDEFINED_TYPE_ALLOWED.
     * 
     * @param excludeId: set of numeric IDs to exclude
     * @param max: the max ID to allow; greater IDs are excluded.
     * @return true if max is lower than MIN_UNDEFINED_TYPE_ALLOWED.
     */
    private static boolean addExcludeOver(Set<Integer> excludeId, int max)
    {
        // Exclude properties that are higher than threshold.
        for (PropName prop : PropName.values())
        {
            int id = prop.getId();
            // Example: with max 40, every constant whose ID is 41 or more is added, and ID 40 is
            // kept; the set only grows, so a second threshold can widen the exclusions but never
            // restores an ID.
            if (id > max)
                excludeId.add(id);
        }
        
        return (max < MIN_UNDEFINED_TYPE_ALLOWED) ? true : false;
    }
    
    /**
     * Add a property to the list of property names to exclude from
     * the compare.
     * 
     * @param name the property name or numeric ID
     */
    private static void addExclude(Set<PropName> exclude, Set<Integer> excludeId, String name)
    {
        try
        {
            // All-digit text is treated as a raw ID, and anything else must name a PropName
            // constant in any letter case; both int overflow and an unknown name throw, and the
            // catch turns either into a usage exit.
            if (name.matches("\\d+"))
                excludeId.add(Integer.valueOf(name));
            else
                exclude.add(PropName.valueOf(name.toUpperCase()));
        }
        catch (Exception bad) { usage("Not a valid attribute name: " + name); }
    }
    
    /**
     * Parse one of the input files into a Record object.
     * 
     * @param file file to parse, exits system if the file 
     *     does not exist or problem parsing the file.
     * @return the parsed Record
     */
    private static Record parseInput(File file)
    {
        // isFile also rejects directories, not just missing paths.
        if (!file.isFile())
            usage("Input file does not exist: " + file.getPath());
        
        Record record = new Record();
        FileInputStream in = null;
        // Any exception from opening or parsing the file ends the program through usage; on the
        // normal path the stream is closed in finally.
        try { in = new FileInputStream(file); record.parseAll(in); }
        catch (Exception bad) { usage("Unable to parse " + file.getPath() + ": " + bad); }
        finally { if (in != null) try { in.close(); } catch (IOException ioe) { } }
        
        return record;
    }
    
    /**
     * Prints the message and the full option summary to standard error and always exits with
     * status 1, including for -help.
     */
    private static void usage(String message)
    {
        System.err.println(message);
        System.err.println();
        System.err.println("Usage:");
        System.err.println();
        System.err.println("    diffbin -help | [-brief] [-exclude prop ...] [-excludes ex-file ...]");
        System.err.println("            [-protocol level | -version major[.minor[.maintenance]] ]");
        System.err.println("            binary-file binary-file");
        System.err.println();
        System.err.println("where:");
        System.err.println();
        System.err.println("    -help              Prints this help information and exits.");
        System.err.println();
        System.err.println("    -brief             Report only whether the files differ, not");
        System.err.println("                       the details of the differences.");
        System.err.println();
        System.err.println("    -exclude prop      Optional name or integer id of a property to exclude");
        System.err.println("                       from the comparison.  ");
        System.err.println("                       This option may be specified multiple times.");
        System.err.println();
        System.err.println("    -excludes ex-file  Optional file containing property names or ids to");
        System.err.println("                       exclude from the comparison.");
        System.err.println("                       This option may be specified multiple times.");
        System.err.println();
        System.err.println("    -protocol level    Protocol level to use for basis of the comparison.");
        System.err.println("                       Properties that were not present in the specified");
        System.err.println("                       protocol will be ignored.");
        System.err.println();
        System.err.println("    -version major[.minor[.maintenance]]");
        System.err.println("                       Software version to use for basis of the comparison.");
        System.err.println("                       Properties that were not present in the specified");
        System.err.println("                       release will be ignored.");
        System.err.println();
        System.err.println("    binary-file        The binary files to compare.");
        System.exit(1);
    }
}
