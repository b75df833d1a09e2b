package com.dorratra.util.commandline;

import com.dorratra.util.texthelp.IHelpProviderListSupplier;
import com.dorratra.util.texthelp.ISingleCommandHelpProvider;
import com.dorratra.util.texthelp.TextualHelpProvider;

import java.io.PrintWriter;

public class CommandLine
{
	private final String[] fOriginalCommandLine;

	private int fNextIndex;
	private String fCurrentString;

	private ICommandLineParser[] fParsers;

	public CommandLine(String[] commandLineStrings)
	{
		fOriginalCommandLine = commandLineStrings;
		fParsers = new ICommandLineParser[0];
	}

	public final void setParsers(ICommandLineParser[] parsers)
	{
		fParsers = parsers;
	}

	public final String getCurrentCommand()
	{
		return fCurrentString;
	}

	/**
	 * Retrieve the next argument from the command line.
	 */

	public final String consumeNextCommand(String errorMessage) throws ParsingException
	{
		// Cleared first so a failed read leaves no stale current command if throwParsingException
		// is overridden and returns; null is then returned.
		fCurrentString = null;

		try
		{
			fCurrentString = fOriginalCommandLine[fNextIndex];
			fNextIndex++;
		}
		catch (Throwable e)
		{
			throwParsingException(errorMessage);
		}

		return fCurrentString;
	}

	public final String consumeNextCommand() throws ParsingException
	{
		return consumeNextCommand("Command line could not be parsed.");
	}

	/**
	 * Return true if the previous caller of consumeNextCommand() has not consumed all of the command
	 * line.
	 */

	private final boolean unparsedCommandsRemain()
	{
		if (fNextIndex < fOriginalCommandLine.length)
			return true;
		else
			return false;
	}

	/****
	 ***
	 *** Parsing Functions
	 ***
	 ****/

	/**
	 * Generate a ParsingException with the given message. This method is sure to
	 * throw the parsing exception if the method is not overridden.
	 */
	public void throwParsingException(String message) throws ParsingException
	{
		throw new ParsingException(message);
	}

	/**
	 * Parse the command line, throwing a ParsingException if it could not be parsed
	 * without error.
	 */
	public void parse() throws ParsingException
	{
		// Each parser may consume further arguments through consumeNextCommand, so the index can
		// advance by more than one per pass.
		while (unparsedCommandsRemain())
			parseNextCommand();
	}

	private ICommandLineParser findMatchingParser(String command) throws ParsingException
	{
		for (int x = 0; x < fParsers.length; x++)
			if (fParsers[x].ICommandLineParser_matchesCommandString(command))
				return fParsers[x];

		// An argument no parser claims ends parsing with an error rather than being skipped.
		throw new ParsingException("unexpected option: " + command);
	}

	private void parseNextCommand() throws ParsingException
	{
		String currentCommand = consumeNextCommand();
		ICommandLineParser parser = findMatchingParser(currentCommand);
		parser.ICommandLineParser_parseCommand(this, currentCommand);
	}

	private class ParserHelpListSupplier implements IHelpProviderListSupplier
	{
		public ISingleCommandHelpProvider[] ICommandListSupplier_getHelpProviders()
		{
			ISingleCommandHelpProvider[] result = new ISingleCommandHelpProvider[fParsers.length];
			System.arraycopy(fParsers, 0, result, 0, fParsers.length);
			return result;
		}
	}

	public void iterateParserHelp(PrintWriter output)
	{
		TextualHelpProvider helpProvider = new TextualHelpProvider(new ParserHelpListSupplier());
		helpProvider.printHelp(output);
		output.flush();
	}
}
