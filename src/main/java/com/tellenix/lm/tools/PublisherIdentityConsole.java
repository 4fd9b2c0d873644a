/*
 * Prompts on standard input for each record field in turn: identity name, publisher name, keys,
 * signature type and strength. Each prompt offers the current value in brackets, and an empty line
 * accepts it. The keys prompt repeats until PublisherIdentityUtil accepts the line, and the list
 * choices are numbered from 1 and asked again until the answer is in range. The record is then
 * saved, and I/O and key-generation failures are reported as messages.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.resources.Resources;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * The console interface for the Publisher Identity tool.
 */
public class PublisherIdentityConsole implements PublisherIdentityInput
{
	/**
	 * Static so the static getString can read from it; a new reader is created on each call to
	 * show.
	 */
	private static BufferedReader br;

	@Override
	public void show(PublisherIdentityRecord pi)
	{
		br = new BufferedReader(new InputStreamReader(System.in));
		
		/* display and get user-editable fields */

		pi.setName(getString("identity.name.label", pi.getName()));
		pi.setPublisherName(getString("publisher.name.label", pi.getPublisherName()));

		/* build the default key string from any existing keys */

		String defaultKeyString = null;
		int[] defaultKeys = pi.getPublisherKeys();
		if (defaultKeys != null)
		{
			// Keys are written in hex separated by single spaces, the same form the user types at
			// the prompt.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < defaultKeys.length; i++)
			{
				if (i > 0)
				{
					sb.append(' ');
				}
				sb.append(PublisherKeys.toHex(defaultKeys[i]));
			}
			defaultKeyString = sb.toString();
		}

		int[] keys;
		while (true)
		{
			keys = PublisherIdentityUtil.stringToPublisherKeys(getString("publisher.keys.label", defaultKeyString));
			if (keys != null)
			{
				break;
			}
			PublisherIdentityUtil.message("error.expectingFiveInts");
		}
		pi.setPublisherKeys(keys);
		
		Signer[] signers = SignerFactory.getAvailableSigners();
		String[] available = new String[signers.length];
		for (int i = 0; i < signers.length; i++)
		{
			available[i] = signers[i].getDisplayName();
		}
		int defaultSignatureIndex = SignerFactory.findMatching(pi.getSignatureType(), pi.getCustomSignatureClassName());
		// When no signer matches the record, the first available signer becomes the default.
		if (defaultSignatureIndex < 0)
		{
			defaultSignatureIndex = 0;
		}
		Signer signer = signers[getChoice("signature.type.label", available, defaultSignatureIndex)];
		pi.setSignatureType(signer);

		/* figure out strength */

		int[] strengths = signer.getStrengthValues();
		int signatureStrength = strengths[0];		// used when there is only one strength
		if (strengths.length > 1)
		{
			// binarySearch needs the strengths in ascending order: with {1024, 2048} and a stored
			// 2048 it returns 1, shown as default 2; a value that is not found gives a negative
			// result and the first entry is used.
			int defaultValue = Arrays.binarySearch(strengths, pi.getSignatureStrength());
			if (defaultValue < 0)
			{
				defaultValue = 0;
			}
			String[] displays = signer.getStrengthDisplays();
			signatureStrength = strengths[getChoice("signature.strength.label", displays, defaultValue)];
		}
		pi.setSignatureStrength(signatureStrength);

		/* write out the file */

		try
		{
			PublisherIdentityUtil.save();
		}
		catch (IOException e)
		{
			PublisherIdentityUtil.message("error.unableToSave", e);
		}
		catch (FlxException e)
		{
			PublisherIdentityUtil.message("error.unableToGenerateKeys", e);
		}
	}

	/**
	 * Lists the choices numbered from 1, shows the default as index plus 1 and subtracts 1 from
	 * the answer. With three choices, "3" returns 2, while "4" or "x" prints an error and asks
	 * again.
	 */
	private int getChoice(String prompt, String[] displays, int defaultValue)
	{
		PublisherIdentityUtil.message("info.supportedChoices");
		for (int i = 0; i < displays.length; i++)
		{
			System.out.println("   " + (i + 1) + ": " + Resources.getString(displays[i]));
		}
		while (true)
		{
			int value;
			try
			{
				value = Integer.parseInt(getString(prompt, defaultValue + 1)) - 1;
			}
			catch (NumberFormatException e)
			{
				PublisherIdentityUtil.message("error.expectingIntChoice");
				continue;
			}
			
			if (value >= 0 && value < displays.length)
			{
				return value;
			}
			PublisherIdentityUtil.message("error.unsupportedChoice");
		}
	}

	private static String getString(String prompt, int defaultValue)
	{
		return getString(prompt, Integer.toString(defaultValue));
	}

	/**
	 * Prints the prompt and any bracketed default, then returns the trimmed line, or the default
	 * (possibly null) when the line is blank.
	 */
	private static String getString(String prompt, String defaultValue)
	{
		System.out.print(Resources.getString(prompt));
		if (defaultValue != null)
		{
			System.out.print(" [" + defaultValue + "]");
		}
		System.out.print(": ");

		String value;
		try
		{
			// At the end of input nothing more can be asked, so the run ends there.
			String line = br.readLine();
			if (line == null)
			{
				PublisherIdentityUtil.message("error.readingInput", new java.io.EOFException());
				System.exit(1);
			}
			value = line.trim();
			if (value.length() == 0)
			{
				value = defaultValue;
			}
		}
		catch (IOException e)
		{
			PublisherIdentityUtil.message("error.readingInput", e);
			// A read error returns an empty string rather than the default.
			value = "";
		}

		return value;
	}
}
