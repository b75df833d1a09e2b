package com.dorratra.util.commandline;

import com.dorratra.util.texthelp.ISingleCommandHelpProvider;

/**
 * Parses one option of a command line (and any values after it), and gives the help for it.
 */
public interface ICommandLineParser extends ISingleCommandHelpProvider
{
	String[] ICommandLineParser_getCommandStrings();

	boolean ICommandLineParser_matchesCommandString(String commandString);

	void ICommandLineParser_parseCommand(CommandLine commandLine, String command) throws ParsingException;
}
