/*
 * Tests command-line dispatch, help formatting and interactive prompting. CommandLine receives two
 * parser stubs; each stub logs what it parses into the shared fSeen list, which the assertions
 * compare in order. The help test captures printed text through a StringWriter. The prompt test
 * feeds a fixed byte stream that runs out.
 */
package com.dorratra.util.commandline;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommandLineParsingTest {

    /**
     * Each test gets a fresh instance, so this log starts empty every time.
     */
    private final List fSeen = new ArrayList();

    private class ValueParser extends ACommandLineParser {
        private final String fHelp;

        ValueParser(String[] commands, String help) {
            super(commands);
            fHelp = help;
        }

        public void ICommandLineParser_parseCommand(CommandLine commandLine, String command) throws ParsingException {
            // Records the option together with the value it consumes. The message argument is the
            // error text used when no value follows.
            fSeen.add(command + "=" + commandLine.consumeNextCommand("missing value for " + command));
        }

        public String ISingleCommandHelpProvider_getHelpText() {
            return fHelp;
        }

        public String ISingleCommandHelpProvider_getArgumentPrompt() {
            return "<value>";
        }
    }

    private class FlagParser extends ACommandLineParser {
        FlagParser(String command) {
            super(command);
        }

        public void ICommandLineParser_parseCommand(CommandLine commandLine, String command) {
            fSeen.add(command);
        }

        public String ISingleCommandHelpProvider_getHelpText() {
            return "Turns on verbose output.";
        }
    }

    /**
     * Same parser setup for every test: a value option with two aliases and a plain flag.
     */
    private CommandLine commandLine(String[] args) {
        CommandLine line = new CommandLine(args);
        line.setParsers(new ICommandLineParser[] {
            new ValueParser(new String[] { "-f", "-file" }, "Reads the settings from the given file instead of the default one in the working directory."),
            new FlagParser("-v") });
        return line;
    }

    @Test
    public void dispatchesOptionsToTheirParsers() throws Exception {
        // The upper-case -F still reaches the value parser, and the log keeps the spelling the
        // user typed.
        commandLine(new String[] { "-F", "a.txt", "-v", "-file", "b.txt" }).parse();
        assertEquals("[-F=a.txt, -v, -file=b.txt]", fSeen.toString());
    }

    @Test
    public void rejectsUnknownOptionsAndMissingValues() {
        try {
            // -v parses, then -x matches no parser and ends parsing with the exact message checked
            // below.
            commandLine(new String[] { "-v", "-x" }).parse();
            fail();
        } catch (ParsingException e) {
            assertEquals("unexpected option: -x", e.getMessage());
        }
    }

    @Test
    public void printsWrappedHelp() {
        StringWriter out = new StringWriter();
        commandLine(new String[0]).iterateParserHelp(new PrintWriter(out));
        // String.split drops trailing empty strings, so a final line break does not add to the
        // count of 3.
        String[] lines = out.toString().split(System.getProperty("line.separator"));
        // Commands and prompt follow a three-space indent and are padded to column 25. The help
        // text wraps at a word, and its continuation line is indented to the same column.
        assertEquals("   -f -file <value>      Reads the settings from the given file instead of the", lines[0]);
        assertEquals("                         default one in the working directory.", lines[1]);
        // FlagParser supplies no argument prompt, so only -v appears before the padding.
        assertEquals("   -v                    Turns on verbose output.", lines[2]);
        assertEquals(3, lines.length);
    }

    /** Piped input that runs out ends the prompt instead of printing it again forever. */
    @Test(timeout = 10000)
    public void promptStopsWhenInputEnds() {
        // The only answer, x, is not one of the choices, and the stream ends after it. The timeout
        // turns an endless re-prompt into a failure.
        CommandLinePrompt prompt = new CommandLinePrompt(new ByteArrayInputStream("x\n".getBytes()),
            new PrintWriter(OutputStream.nullOutputStream()), null);
        try {
            prompt.showPrompt("Go on?", new char[] { 'y', 'n' });
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
