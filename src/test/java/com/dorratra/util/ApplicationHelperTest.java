/*
 * Tests the console output that ApplicationHelper prints when an application cannot start.
 * printToConsole is called in this JVM with System.out and System.in swapped for in-memory streams
 * and restored in finally. handleLaunchFailure ends the JVM, so Launcher runs it in a child JVM
 * started by runChild. runChild passes one system property, closes the child's stdin, waits up to
 * 30 seconds and requires exit status 1. The wrapper.service setting is expected to decide whether
 * the Enter prompt appears.
 */
package com.dorratra.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ApplicationHelperTest {

    /** Started in a child JVM, since handleLaunchFailure ends the JVM. */
    public static class Launcher {
        public static void main(String[] args) {
            ApplicationHelper.handleLaunchFailure(args);
        }
    }

    private static String runChild(String option) throws Exception {
        // Uses the java executable under the running JVM's home, so the child runs on the same
        // runtime with the same class path.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, option, "-cp", System.getProperty("java.class.path"),
                Launcher.class.getName(), "Cannot start", "see the log").redirectErrorStream(true);
        Process p = pb.start();
        // Closing stdin gives the child end of input, so a wait for Enter returns instead of
        // hanging.
        p.getOutputStream().close();
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("child did not exit");
        }
        InputStream in = p.getInputStream();
        // CRLF becomes LF so that the expected endings hold on Windows as well.
        String out = new String(in.readAllBytes(), "UTF-8").replace("\r\n", "\n");
        assertEquals(1, p.exitValue());
        return out;
    }

    @Test public void printsBannerAndWaitsForEnter() {
        PrintStream oldOut = System.out;
        InputStream oldIn = System.in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only the first line should be consumed: after "\n" the four bytes of "rest" must remain,
        // as the last assertion checks.
        ByteArrayInputStream enter = new ByteArrayInputStream("\nrest".getBytes());
        System.setOut(new PrintStream(bytes, true));
        System.setIn(enter);
        try {
            ApplicationHelper.printToConsole(new String[] {"line one", "line two"});
        } finally {
            System.setOut(oldOut);
            System.setIn(oldIn);
        }
        // The banner begins with two empty lines, then two rows of 36 asterisks, then the message
        // lines and the prompt.
        String nl = System.getProperty("line.separator");
        assertEquals(nl + nl + "************************************" + nl + "************************************" + nl
                + "line one" + nl + "line two" + nl + "Press 'Enter' to acknowledge...." + nl, bytes.toString());
        assertEquals(4, enter.available());
    }

    @Test public void launchFailureExitsWithStatusOne() throws Exception {
        String interactive = runChild("-Dwrapper.service=false");
        assertTrue(interactive, interactive.endsWith("Cannot start\nsee the log\nPress 'Enter' to acknowledge....\n"));
        String service = runChild("-Dwrapper.service=true");
        // In service mode the output ends right after the message lines, with no prompt.
        assertTrue(service, service.endsWith("Cannot start\nsee the log\n"));
    }
}
