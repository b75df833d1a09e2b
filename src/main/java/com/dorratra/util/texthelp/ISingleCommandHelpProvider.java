package com.dorratra.util.texthelp;

/**
 * The help of one command: its command strings, the prompt for its argument and its help text.
 */
public interface ISingleCommandHelpProvider {

  boolean ISingleCommandHelpProvider_shouldSuppress();

  String ISingleCommandHelpProvider_getHelpText();

  String ISingleCommandHelpProvider_getArgumentPrompt();

  String[] ISingleCommandHelpProvider_getCommands();
}
