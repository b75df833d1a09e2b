package com.dorratra.util.commandline;

import com.dorratra.util.text.IStringLocalizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;

public class CommandLinePrompt
{
	private static final int kInvalidInteger = -1;
	private static final char kInvalidChar = '\0';

	private final LineNumberReader fInput;
	private final PrintWriter fOutput;
	private final IStringLocalizer fLocalizer;

	public CommandLinePrompt(InputStream input, PrintWriter output, IStringLocalizer localizer)
	{
		fInput = new LineNumberReader(new InputStreamReader(input));
		fOutput = output;
		fLocalizer = localizer;
	}

	/**
	 * Only the first character of the line counts, lowercased; an empty line yields kInvalidChar,
	 * while end of input or a read error throws IllegalStateException.
	 */
	private char readCharacter(char[] options)
	{
		try
		{
			String line = fInput.readLine();
			if (line == null)
				throw new IllegalStateException("end of input");
			if (line.length() > 0)
			{
				char ch = Character.toLowerCase(line.charAt(0));
				if (linearSearch(options, ch) < 0)
					return kInvalidChar;
				else
					return ch;
			}
			else
				return kInvalidChar;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private int linearSearch(char[] options, char ch)
	{
		if (options != null)
		{
			for (int i = 0; i < options.length; i++)
				if (options[i] == ch)
					return i;
			return -1;
		}
		else
			return -1;
	}

	/**
	 * End of input or a read error throws IllegalStateException; unparsable or out-of-range input
	 * yields kInvalidInteger.
	 */
	private int readInteger(int min, int max)
	{
		try
		{
			String line = fInput.readLine();
			if (line == null)
				throw new IllegalStateException("end of input");
			int value = Integer.parseInt(line);
			// -1 is a safe failure marker only because callers pass min of 1.
			if (value < min || value > max)
				return kInvalidInteger;
			else
				return value;
		}
		catch (NumberFormatException e)
		{
			return kInvalidInteger;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public char showPrompt(String localizedPrompt, char[] validResponses)
	{
		return showPrompt(new String[] { localizedPrompt }, validResponses);
	}

	/**
	 * Shows a prompt with response keys. The localizedPrompt option may be an array of lines
	 */
	public char showPrompt(String[] localizedPrompt, char[] validResponses)
	{
		if (localizedPrompt == null)
			throw new IllegalArgumentException("a prompt must be specified");
		if (validResponses == null || validResponses.length == 0)
			throw new IllegalArgumentException("at least one response must be specified!");

		char choice = kInvalidChar;
		// Lowercases the caller's array in place, to match the lowercased input; the caller sees
		// the change.
		for (int i = 0; i < validResponses.length; i++)
			validResponses[i] = Character.toLowerCase(validResponses[i]);

		// Reprompts until a valid key is read; if input has ended, the read throws and the loop
		// stops.
		do
		{
			for (int i = 0; i < localizedPrompt.length; i++)
			{
				fOutput.print(localizedPrompt[i]);

				// Lines before the last end with a newline; the last gets a space so the answer is
				// typed on the same line.
				if (i < localizedPrompt.length - 1)
					fOutput.println();
				else
					fOutput.print(" ");
			}
			fOutput.flush();

			choice = readCharacter(validResponses);
		} while (choice == kInvalidChar);

		return choice;
	}

	/**
	 * Returns 0..N-1 for the N options supplied to the prompt
	 */

	public int showPrompt(String promptKey, String[] optionKeys)
	{
		if (optionKeys == null || optionKeys.length == 0)
			throw new IllegalArgumentException("at least one option must be specified!");

		String locPrompt = fLocalizer.IStringLocalizer_getLocalizedString(promptKey);
		String[] locOptions = fLocalizer.IStringLocalizer_getLocalizedStrings(optionKeys);

		int choice = kInvalidInteger;
		int max = locOptions.length;
		String maxStr = String.valueOf(max);
		// Like the character prompt, this stops with an exception once input is exhausted.
		while (choice == kInvalidInteger)
		{
			fOutput.println(locPrompt);
			for (int i = 0; i < locOptions.length; i++)
				fOutput.println((i + 1) + ". " + locOptions[i]);
			fOutput.print("(1-" + maxStr + ')' + "> ");
			fOutput.flush();
			choice = readInteger(1, max);
		}

		// Options are shown numbered from 1, so with three options an answer of 2 returns index 1.
		return choice - 1;
	}
}
