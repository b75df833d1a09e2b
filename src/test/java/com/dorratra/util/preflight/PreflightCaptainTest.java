/*
 * Checks PreflightCaptain.performCheck, which runs an array of preflight modules and returns their
 * messages in one array. The first test shows one message per simple module in input order, with
 * the failed file check marked fatal and carrying its prefix plus the path. The second shows that
 * a library-list module can add several messages: one result per descriptor, then its advice and a
 * class-path line.
 */
package com.dorratra.util.preflight;

import static org.junit.Assert.*;

import com.dorratra.util.preflight.modules.FileModule;
import com.dorratra.util.preflight.modules.IPreflightModule;
import com.dorratra.util.preflight.modules.JavaVersionModule;
import com.dorratra.util.preflight.modules.LibraryDescriptor;
import com.dorratra.util.preflight.modules.LibraryListModule;
import com.dorratra.util.preflight.modules.LibraryModule;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreflightCaptainTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void runsEveryModuleInOrder() throws Exception {
        File present = fTemp.newFile("agent.profile");
        // This file is never created, so its FileModule fails.
        File missing = new File(fTemp.getRoot(), "missing.profile");
        PreflightMessage[] messages = PreflightCaptain.performCheck(new IPreflightModule[] {
            new FileModule(present, "cannot read "),
            new JavaVersionModule(1, 8, 0, "need 1.8", "fuzzy"),
            new LibraryModule("java.lang.String", "no runtime"),
            new FileModule(missing, "cannot read "),
            new JavaVersionModule(99, 0, 0, "need 99", "fuzzy") });
        // Five modules give five messages in the same order. The missing-file message is the given
        // prefix followed by the path, and the impossible Java version 99 produces a message
        // ending in its given text.
        assertEquals(5, messages.length);
        assertTrue(messages[0].isSuccessful() && messages[1].isSuccessful() && messages[2].isSuccessful());
        assertEquals("cannot read " + missing.getPath(), messages[3].getMessage());
        assertTrue(messages[3].isFatal() && !messages[3].isSuccessful());
        assertTrue(messages[4].getMessage().endsWith("need 99"));
    }

    @Test
    public void libraryListFailsWhenOneClassIsMissing() {
        // The second descriptor names two classes, one absent; the whole descriptor fails with its
        // single message.
        LibraryListModule bad = new LibraryListModule(new LibraryDescriptor[] {
            new LibraryDescriptor("java.util.List", "no collections"),
            new LibraryDescriptor(new String[] { "java.util.Map", "no.such.Library" }, "no library") }, "put it on the class path");
        PreflightMessage[] messages = PreflightCaptain.performCheck(new IPreflightModule[] { bad });
        // There are four messages: success for java.util.List, the fatal "no library", the
        // module's advice text, and a line starting "Your class path is: ".
        assertEquals(4, messages.length);
        assertTrue(messages[0].isSuccessful());
        assertEquals("no library", messages[1].getMessage());
        assertTrue(messages[1].isFatal());
        assertEquals("put it on the class path", messages[2].getMessage());
        assertTrue(messages[3].getMessage().startsWith("Your class path is: "));
    }
}
