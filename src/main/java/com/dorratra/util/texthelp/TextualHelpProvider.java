package com.dorratra.util.texthelp;

import com.dorratra.util.StringUtils;

import java.io.PrintWriter;

/**
 * Provides a mechanism of printing a command list
 * or a single item of help to a PrintWriter.
 * Each command will be listed on a single
 * line followed by its argument prompt;
 * the help text is wrapped to fit into 79 characters
 * (the first line of the help text will be indented by
 * the field width for the command strings).
 * <p> 
 * If the command strings and arguments overflow the field
 * width, the help text starts on the next line.
 */
public class TextualHelpProvider {
  /**
   * Leading indent before each command list; counted in the width returned by printCommands.
   */
  private final static String kIndentationString = "  ";
  private final static int kDefaultNameLength = 25;
  /**
   * Help text wraps to this width minus the name column, so 79 - 25 gives 54 characters per line
   * by default.
   */
  private final static int kDefaultLineLength = 79;
  private final IHelpProviderListSupplier fListSupplier;
  private final int fNameLength;  
  private final int fLineLength;
  
  /**
   * A nameColumnWidth at or above 79 leaves zero or negative width for wrapped help text.
   */
  public TextualHelpProvider( IHelpProviderListSupplier listSupplier, int nameColumnWidth ) {
    fListSupplier = listSupplier;
    fNameLength = nameColumnWidth;
    fLineLength = kDefaultLineLength;
  }
  
  public TextualHelpProvider(IHelpProviderListSupplier listSupplier) {
    this(listSupplier, kDefaultNameLength);
  }

  public void printHelp( PrintWriter outputChannel ) {
    ISingleCommandHelpProvider providers[] = fListSupplier.ICommandListSupplier_getHelpProviders();
    for ( int i=0; i<providers.length; i++ ) {
      printSingleHelp(outputChannel, providers[i]);
    }
  }

  private void printSingleHelp(PrintWriter outputChannel, ISingleCommandHelpProvider provider) {
    if (!provider.ISingleCommandHelpProvider_shouldSuppress()) {
  	  // Pads up to the name column, or starts the help text on a fresh line indented to that
  	  // column when the commands already reach it.
  	  int length = printCommands(outputChannel, provider);
  	  // A length exactly equal to the column width also takes the new-line branch, so help text
  	  // never touches the last command character.
  	  if (length < fNameLength) {
  	    outputChannel.print(padString("", fNameLength - length));
  	  } else {
  	    outputChannel.println();
  	    outputChannel.print(padString("", fNameLength));
  	  }
  	  printHelpText(outputChannel, provider);
  	  outputChannel.println();
    }
  }
  
  /**
   * Returns the printed width: the indent, one space plus the name for each non-null command, and
   * one space plus the argument prompt if present. For "  -f file" with names {"-f"} this is 2 + 3
   * + 5 = 10.
   */
  private int printCommands(PrintWriter outputChannel, ISingleCommandHelpProvider provider) {
  	String names[] = provider.ISingleCommandHelpProvider_getCommands();
  	String argHelp = provider.ISingleCommandHelpProvider_getArgumentPrompt();
    outputChannel.print(kIndentationString);
    int length = kIndentationString.length();
    length=length+printList( outputChannel, names );
    if (argHelp != null) {
  	  outputChannel.print(" ");
  	  length++;
  	  outputChannel.print(argHelp);
  	  length=length+argHelp.length();
    }
    return length;
  }


  /** 
   * Print out the wrapped help text of a single item of help.
   */
  public void printHelpText( PrintWriter outputChannel, ISingleCommandHelpProvider provider ) {
    // Suppressed providers print nothing here either, so this public method can be called directly
    // without checking.
    if (!provider.ISingleCommandHelpProvider_shouldSuppress()) {
      String helpText = provider.ISingleCommandHelpProvider_getHelpText();
      if ( helpText == null ) {
        return;
      }
      String lines[] = StringUtils.wordWrap(helpText, fLineLength - fNameLength );
      for(int i=0; i<lines.length; i++) {
        // Continuation lines are indented to the name column; the first line relies on the caller
        // having already positioned the cursor there.
        if ( i > 0 ) {
          outputChannel.println();
          outputChannel.print(padString("", fNameLength));
        }
        outputChannel.print(lines[i]);
      }
    }
  }

  /**
   * Returns source padded with spaces to length; a length at or below the source length returns
   * the source unchanged.
   */
  private String padString(String source, int length) {
    StringBuilder buffer = new StringBuilder(length);
    buffer.append(source);
    int start = ((source == null) ? 0 : source.length());
    for (int i = start; i < length; i++) {
      buffer.append(" ");
    }
    return buffer.toString();
  }

  private int printList( PrintWriter output, String[] list ) {
    int length = 0;
    if (list != null) {
      for ( int i=0; i<list.length; i++ ) {
        // Null names are skipped and add nothing to the width.
        if ( list[i] != null) {
          output.print(" ");
          length++;
          output.print(list[i]);
          length = length + list[i].length();
        }
      }
      return length;
    }
    return length;
  }
}
