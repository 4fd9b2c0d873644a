/*
 * Command-line tool that builds a tolerant host ID from weighted elements, parses existing
 * tolerant host ID strings, or both, then prints the ratio and every element of each one.
 * Arguments are read left to right. -element entries collect in a list, -ratio is applied straight
 * to one shared TolerantHostId, and each -id string is parsed into its own TolerantHostId. After
 * parsing, the element list is set on the shared ID, which is placed first in the output list. Any
 * bad option or value goes through usage, which prints help to stderr and exits with status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.TolerantHostId;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class TolerantIdUtil {

	/**
	 * Main entry point for tolerant host id utility application.
	 * @param args command line arguments.
	 */
	@SuppressWarnings("unused")
	public static void main(String[] args)
	{
		// Elements from every -element option, kept in command-line order until they are set on
		// tolerantId in one call after all arguments are read.
		List<TolerantHostId.Element> elements = new LinkedList<TolerantHostId.Element>();
		List<TolerantHostId> ids = new LinkedList<TolerantHostId>();
		// Receives both the -ratio value and the collected elements; it is only added to the
		// printed list when at least one -element was given.
		TolerantHostId tolerantId = new TolerantHostId();
		int ratio = 100;

		// An option whose values are missing fails its length guard and falls through to the final
		// branch, so "-ratio" as the last argument is reported as an unknown option. For -element
		// the guard i + 3 < args.length needs id, weight and value to follow: "-element 1 5 abc"
		// at i = 0 with length 4 passes, and i ends at 3.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equalsIgnoreCase("-help")) {
				// usage always ends the process, so -help never reaches the checks below.
				TolerantIdUtil.usage("Utility to manipulate tolerant host IDs.");
			} else if (args[i].equalsIgnoreCase("-element") && i + 3 < args.length) {
				// get identifier
				String idStr = args[++i];
				// The zero initial values only satisfy Java's definite-assignment rule; a parse
				// failure calls usage, which exits before the value is used.
				int ident = 0;
				try {
					ident = Integer.parseInt(idStr);
				} catch (Exception e) {
					usage("Invalid id: " + idStr);
				}
				// get weight
				String weightStr = args[++i];
				int weight = 0;
				try {
					weight = Integer.parseInt(weightStr);
				} catch (Exception e) {
					usage("Invalid weight: " + weightStr);
				}
				// get value
				byte[] value = StringUtil.fromHexOrText(args[++i]);
				// The value bytes come from StringUtil.fromHexOrText, and the Element constructor
				// can still reject the id, weight and value with FlxException.
				try {
					elements.add(new TolerantHostId.Element(ident, weight, value));
				} catch (FlxException e) {
					usage("Invalid element. " + e.getLocalizedMessage());
				}
			} else if (args[i].equalsIgnoreCase("-ratio") && i + 1 < args.length) {
				String ratStr = args[++i];
				try {
					ratio = Integer.parseInt(ratStr);
				} catch (Exception e) {
					usage("Invalid ratio: " + ratStr);
				}
				// setRatio does the range check, so an integer that TolerantHostId refuses (usage
				// states 0 to 100) ends the run here.
				try {
					tolerantId.setRatio(ratio);
				} catch (FlxException e) {
					usage("Invalid ratio. " + e.getLocalizedMessage());
				}
			} else if (args[i].equalsIgnoreCase("-id") && i + 1 < args.length) {
				try {
					ids.add(new TolerantHostId(args[++i]));
				} catch (FlxException e) {
					usage("Invalid id: " + e.getLocalizedMessage());
				}
			} else {
				usage("Unknown option: " + args[i]);
			}
		}
		
		// Deal with element specified tolerant host IDs
		if (elements.size() == 0 && ids.size() == 0)
			usage("Must specify at least one -id or -element option.");
		if (elements.size() > 0) {
			try {
				tolerantId.setElements(elements.toArray(new TolerantHostId.Element[0]));
			} catch (FlxException e) {
				usage("Can't generate id: " + e.getLocalizedMessage());
			}
			// Inserting at index 0 makes the element-built ID print before any parsed -id values.
			ids.add(0, tolerantId);
		}
		// Print out information about tolerant hostIDs
		for (TolerantHostId id : ids) {
			// Each ID prints its string value, its ratio and one bracketed line per element, with
			// the element value shown as hex plus text.
			System.out.println("Details for \"" + id.getValue() + "\":");
			System.out.println("    ratio=" + id.getRatio());
			for (TolerantHostId.Element e : id.getElements()) {
				System.out.print("    [ id=" + e.getType() + ", weight=" + e.getWeight() + ", value=" + StringUtil.toHexWithText(e.getValue()));
				System.out.println(" ]");
			}
		}
	} // main

	
	/**
	 * Prints out usage information and exits.
	 */
	private static void usage(String message)
	{
		PrintStream out = System.err;
		out.println(message);
		out.println();
		out.println("Usage:");
		out.println();
		out.println("    tolerantidutil -help | [-element id weight value]");
		out.println("            [-ratio value] [-id tolerant-id]");
		out.println();
		out.println("where:");
		out.println();
		out.println("    -help              Prints this help information and exits.");
		out.println();
		out.println("    -element id weight value");
		out.println("                       Add an element to the tolerant host ID.");
		out.println("                       May be specified multiple time.  If the");
		out.println("                       value is of the form '0x<hex-digits>' then");
		out.println("                       it will be converted to byte data, one byte");
		out.println("                       for each pair of hex digits.  Otherwise, the");
		out.println("                       bytes will be taken from the string value");
		out.println("                       using the default encoding.");
		out.println();
		out.println("    -ratio value       The tolerant hostID ratio to use for the");
		out.println("                       tolerant host ID (between 0 and 100).");
		out.println("                       The default value is 100.  A value of zero");
		out.println("                       means all elements can be wrong and host ID");
		out.println("                       would still be in tolerance.  A value of 100");
		out.println("                       means if any element does not match that host");
		out.println("                       ID will not be in tolerance.");
		out.println();
		out.println("    -id tolerant-id    A tolerant hostID value to parse and");
		out.println("                       display.");

		// Exits with status 1 on every call, including an explicit -help request.
		System.exit(1);
	} // usage

} // class TolerantIdUtil
