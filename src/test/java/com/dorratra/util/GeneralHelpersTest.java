/*
 * Exercises assorted helpers in this package: array edits, the package's own LinkedHashSet
 * (java.util's is not imported), ALifeCycle start and stop with closeables, log file naming and
 * appending renames, assertion switches, and ApplicationUIHelper's console launch failure. Most
 * tests call the helpers directly. TestLifeCycle lets the lifecycle test make start fail. The
 * launch failure test runs LaunchFailureMain in a child JVM, because the helper ends the process.
 * The temporary folder holds the log files and the child's captured output.
 */
package com.dorratra.util;

import static org.junit.Assert.*;

import com.dorratra.wilyassert.Assertion;
import com.dorratra.wilyassert.UnimplementedException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneralHelpersTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void arraysAndLinkedSetsKeepTheirOrder() {
        String[] source = { "a", "b", "c", "d" };
        // A separate String equal to "b" is passed, so removal goes by equals, not identity, and
        // the order a, c, d is kept.
        assertArrayEquals(new String[] { "a", "c", "d" }, ArrayUtilities.removeEqualedElementFromObjectArray(source, new String("b"), String.class));
        // Moving index 3 to index 0 puts "d" first and shifts a, b, c one place right.
        assertArrayEquals(new String[] { "d", "a", "b", "c" }, ArrayUtilities.transposeElementInArray(source, 3, 0, false, String.class));

        LinkedHashSet set = new LinkedHashSet();
        set.add("c");
        set.add("a");
        set.add("b");
        // A duplicate add returns false and leaves "a" where it was; after removing it and adding
        // "d", the order is c, b, d.
        assertFalse(set.add("a"));
        assertTrue(set.remove("a"));
        set.add("d");
        assertArrayEquals(new Object[] { "c", "b", "d" }, set.toArray());
    }

    /** Linked sets with the same elements in the same order hash alike, so hash lookups find them. */
    @Test
    public void equalLinkedSetsHashAlike() {
        LinkedHashSet one = new LinkedHashSet(Arrays.asList("x", "y"));
        LinkedHashSet two = new LinkedHashSet(Arrays.asList("x", "y"));
        assertEquals(one, two);
        // The lookup succeeds only if equal sets also give equal hash codes.
        assertTrue(new HashSet(Collections.singleton(one)).contains(two));
    }

    /** Removing through the iterator removes the element that next() returned, the last one too. */
    @Test
    public void linkedSetIteratorRemovesTheReturnedElement() {
        LinkedHashSet set = new LinkedHashSet(Arrays.asList("a", "b", "c"));
        Iterator i = set.iterator();
        i.next();
        i.remove();
        assertEquals("b", i.next());
        assertEquals("c", i.next());
        // The second remove takes out "c", which was the last element returned, leaving only "b".
        i.remove();
        assertArrayEquals(new Object[] { "b" }, set.toArray());
    }

    private static class TestLifeCycle extends ALifeCycle {
        /**
         * Set only before the second start, so the first start succeeds.
         */
        boolean fFailStart;

        protected void doStart() throws Exception {
            if (fFailStart) {
                throw new Exception("start failed");
            }
        }

        protected void doStop() {
        }
    }

    @Test
    public void lifeCycleClosesItsCloseablesOnStop() throws Exception {
        final List closed = new ArrayList();
        TestLifeCycle life = new TestLifeCycle();
        life.start();
        assertTrue(life.isStarted());
        life.addCloseable(new ICloseable() { public void close() { closed.add("first"); } });
        life.stop();
        assertTrue(life.isStopped());
        assertEquals("[first]", closed.toString());
        // A closeable added after stop is closed at once, as the list shows right after the call.
        life.addCloseable(new ICloseable() { public void close() { closed.add("late"); } });
        assertEquals("[first, late]", closed.toString());
        life.fFailStart = true;
        try {
            // The exception from doStart must reach the caller and leave the lifecycle in the
            // failed state.
            life.start();
            fail();
        } catch (Exception expected) {
        }
        assertTrue(life.isFailed());
    }

    @Test
    public void logFileNamesAreMadeUniqueAndRenamedWithAppend() throws Exception {
        // The identifier goes before the extension, and its space becomes an underscore.
        assertEquals("pbd.a_b.log", LogFileUtilities.appendIdentifierToLogFileName("pbd.log", "a b"));
        String base = new File(fTemp.getRoot(), "agent.log").getPath();
        // The first call returns the path unchanged and the second returns agent_1.log while
        // neither file exists yet, so the result depends on earlier calls and not on the disk.
        assertEquals(base, LogFileUtilities.appendUniqueIdentifierToLogFile(base));
        String second = LogFileUtilities.appendUniqueIdentifierToLogFile(base);
        assertEquals(new File(fTemp.getRoot(), "agent_1.log").getPath(), second);

        Files.write(new File(base).toPath(), "old\n".getBytes());
        Files.write(new File(second).toPath(), "new\n".getBytes());
        // With append set, the second file's text is added after the base file's and the second
        // file is removed.
        assertTrue(LogFileUtilities.renameLogFile(second, base, true, LogFileUtilities.kMaxRenameAppendFileLengthInBytes));
        assertFalse(new File(second).exists());
        assertEquals("old\nnew\n", new String(Files.readAllBytes(new File(base).toPath())));
    }

    @Test
    public void assertionsAreOffButUnimplementedStillThrows() {
        // Assertions are switched off, so a false condition does not throw, yet untested still
        // throws with its argument as the message.
        Assertion.wilyAssert(false, "ignored while disabled");
        try {
            Assertion.untested("path");
            fail();
        } catch (UnimplementedException expected) {
            assertEquals("path", expected.getMessage());
        }
    }

    /** Run in a child JVM by launchFailureInConsoleModePrintsAndExits. */
    public static class LaunchFailureMain {
        public static void main(String[] args) {
            // The helper is expected to exit with status 1 before the next line runs.
            ApplicationUIHelper.handleLaunchFailure(new String[] { "first problem", "second problem" }, false);
            System.out.println("not reached");
        }
    }

    @Test
    public void launchFailureInConsoleModePrintsAndExits() throws Exception {
        File log = fTemp.newFile();
        // Only stdout goes to the file; the assertions need the two messages present and "not
        // reached" absent.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), LaunchFailureMain.class.getName()).redirectOutput(log).start();
        // printToConsole waits for a key press on stdin; end of input lets it go on.
        process.getOutputStream().close();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("no exit");
        }
        assertEquals(1, process.exitValue());
        String out = new String(Files.readAllBytes(log.toPath()));
        // The second message must come after position 0, where the first one may start.
        assertTrue(out, out.indexOf("first problem") >= 0 && out.indexOf("second problem") > 0 && out.indexOf("not reached") < 0);
    }
}
