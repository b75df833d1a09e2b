/*
 * Base for command-line option handlers: it keeps the spellings of one option, matches an argument
 * against them, and reuses them as the command list for help output. Subclasses supply the parsing
 * of the option and its help text.
 */
package com.dorratra.util.commandline;

public abstract class ACommandLineParser implements ICommandLineParser
{
	private final String[] fCommandStrings;

	public ACommandLineParser(String singleCommandString)
	{
		this(new String[] { singleCommandString });
	}

	public ACommandLineParser(String[] commandStrings)
	{
		fCommandStrings = commandStrings;
	}

	public String[] ICommandLineParser_getCommandStrings()
	{
		return fCommandStrings;
	}

	/**
	 * Matching ignores case, so "-HELP" matches a parser built with "-help"; commandString must be
	 * non-null.
	 */
	public boolean ICommandLineParser_matchesCommandString(String commandString)
	{
		for (int x = 0; x < fCommandStrings.length; x++)
			if (commandString.equalsIgnoreCase(fCommandStrings[x]))
				return true;
		return false;
	}

	public abstract void ICommandLineParser_parseCommand(CommandLine commandLine, String command) throws ParsingException;

	public boolean ISingleCommandHelpProvider_shouldSuppress()
	{
		return false;
	}

	public abstract String ISingleCommandHelpProvider_getHelpText();

	public String ISingleCommandHelpProvider_getArgumentPrompt()
	{
		return null;
	}

	public String[] ISingleCommandHelpProvider_getCommands()
	{
		return ICommandLineParser_getCommandStrings();
	}
}
