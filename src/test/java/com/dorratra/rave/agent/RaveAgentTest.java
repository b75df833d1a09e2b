/*
 * Runs the RaveAgent extension end to end inside a StandInAgent whose PostOffice also hosts a
 * ChangeDetectorServer. That server keeps each message it receives as a text line, such as newDS,
 * change, endOfScan or commit. Each test writes an agent properties profile and an XML data-source
 * profile into a temporary home, calls start, then polls the server's lines, the captured log or
 * the agent's metrics until an expected entry appears or a timeout fails the test. setUp tees
 * System.out and System.err into a buffer so log text can be asserted, and clears a static flag on
 * RuntimeClassMonitorConfig. tearDown shuts the agent down, restores the streams and clears the
 * flag again.
 */
package com.dorratra.rave.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratra.introscope.agent.StandInAgent;
import com.dorratra.isengard.messageprimitives.service.MessageServiceFactory;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.rave.agent.api.IRaveAgentService;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.ds.classmonitor.RuntimeClassMonitorConfig;
import com.dorratra.rave.server.standin.ChangeDetectorServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ChangeDetector agent extension started by the stand-in host agent, reporting to the stand-in
 * server over the in-process messaging layer.
 */
public class RaveAgentTest {

    /**
     * Each datasource-type line maps a type name to a config class. The datasource-instance
     * strings below refer to these types by that name.
     */
    private static final String FS_TYPE =
        "<datasource-type name=\"FSMonitor\" class=\"com.dorratra.rave.agent.ds.file.FileDataSourceConfig\"/>\n";
    private static final String SYSPROP_TYPE =
        "<datasource-type name=\"JavaPropertiesMonitor\" class=\"com.dorratra.rave.agent.ds.sysprop.SysPropDataSourceConfig\"/>\n";
    private static final String CLASS_TYPE =
        "<datasource-type name=\"RuntimeClassMonitor\" class=\"com.dorratra.rave.agent.ds.classmonitor.RuntimeClassMonitorConfig\"/>\n";
    /**
     * Scans every second, reports changes in batches of one, and skips files ending in .tmp. The
     * directory is the ${test.watched} placeholder, which writeAgentProfile defines in the agent
     * profile as the watched folder.
     */
    private static final String FS_INSTANCE =
        "<datasource-instance name=\"Watched\" type=\"FSMonitor\" version=\"8.0\" batch-size=\"1\">\n"
        + "<property name=\"delayBetweenIterations\" value=\"1\" unit=\"second\"/>\n"
        + "<fileset name=\"all\"><exclude pattern=\".*\\.tmp\"/></fileset>\n"
        + "<scan-directory name=\"${test.watched}\" fileset=\"all\"/>\n"
        + "</datasource-instance>\n";
    private static final String SYSPROP_INSTANCE =
        "<datasource-instance name=\"SysProps\" type=\"JavaPropertiesMonitor\" version=\"8.0\"/>\n";
    private static final String CLASS_INSTANCE =
        "<datasource-instance name=\"Classes\" type=\"RuntimeClassMonitor\" version=\"8.0\">\n"
        + "<property name=\"delayBetweenIterations\" value=\"1\" unit=\"second\"/>\n"
        + "</datasource-instance>\n";

    /**
     * Each test gets its own fresh folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File watched;
    private File profile;
    private PostOffice postOffice;
    private ChangeDetectorServer server;
    private StandInAgent agent;
    private RaveAgent rave;
    /**
     * This is the stream the server prints to. setUp points it at the teed System.out, and the
     * connection-loss test swaps in its own stream before calling start.
     */
    private PrintStream serverOut;
    /**
     * Collects everything written to stdout and stderr from setUp onwards. Tests search it for log
     * messages.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream origOut;
    private PrintStream origErr;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        watched = tmp.newFolder("watched");
        profile = new File(home, "ChangeDetector-config.xml");
        origOut = System.out;
        origErr = System.err;
        // Each byte goes both to the buffer and to the original console, so output stays visible
        // while it is captured.
        System.setOut(new PrintStream(new Tee(log, origOut), true));
        System.setErr(new PrintStream(new Tee(log, origErr), true));
        // This is assigned after the redirect so the server's output lands in the log too.
        serverOut = System.out;
        // Clears the static dataSourceCreated flag so each test starts with it false, whatever an
        // earlier test left in it.
        resetClassMonitorFlag();
    }

    @After
    public void tearDown() throws Exception {
        if (rave != null) {
            // rave stays null in tests that never call start.
            rave.shutDown();
        }
        System.setOut(origOut);
        System.setErr(origErr);
        resetClassMonitorFlag();
    }

    // ---------------------------------------------------------------- start

    @Test
    public void startCreatesFoldersAndIdAndStartsTheDataSources() throws Exception {
        // No ID is given, so one of the form CDAID_ plus hex is generated. It is recorded as
        // <id>.id under change_detector, next to the id's tmp and data folders.
        writeAgentProfile(true, null, "");
        writeProfile(SYSPROP_TYPE + SYSPROP_INSTANCE);
        start();

        String id = rave.getName();
        assertTrue(id, id.matches("CDAID_[0-9a-fA-F]+"));
        File root = new File(home, "change_detector");
        assertTrue(new File(root, id + ".id").isFile());
        assertTrue(new File(root, id + "/tmp").isDirectory());
        assertTrue(new File(root, id + "/data").isDirectory());
        awaitLine("newDS SysProps");
        awaitLine("commit SysProps");
    }

    @Test
    public void disabledAgentLogsItAndStartsNothing() throws Exception {
        // The agent is disabled but has an ID. The 500 ms sleep gives any data source that was
        // wrongly started time to reach the server before the empty check.
        writeAgentProfile(false, "A1", "");
        writeProfile(SYSPROP_TYPE + SYSPROP_INSTANCE);
        start();

        assertTrue(log.toString().contains("ChangeDetector is currently disabled"));
        assertFalse(new File(home, "change_detector").exists());
        Thread.sleep(500);
        assertTrue(server.getLines().isEmpty());
    }

    // ---------------------------------------------------------------- changes reach the server

    @Test
    public void changesOfFilesPropertiesAndClassesReachTheServerAndOnlyNewOnesAfterRestart() throws Exception {
        // The property is set before start so the first scan reports it as added. After the
        // restart it is unchanged, so it must not be reported again.
        System.setProperty("raveAgentTest.prop", "one");
        File a = write(new File(watched, "a.txt"), "a");
        writeAgentProfile(true, "A2", "");
        writeProfile(FS_TYPE + SYSPROP_TYPE + CLASS_TYPE + FS_INSTANCE + SYSPROP_INSTANCE + CLASS_INSTANCE);
        start();
        // The class is loaded after start, through the agent's own class loader, so the running
        // class monitor can report it.
        loadSampleClass();

        awaitLine("change SysProps added raveAgentTest.prop");
        awaitLine("commit SysProps");
        awaitChange("Classes added", "SampleLoadedClass");
        awaitLine("commit Classes");
        awaitChange("Watched added", "a.txt");
        awaitLine("commit Watched");

        // Adds b.txt and modifies a.txt, then deletes b.txt once its addition has been seen.
        File b = write(new File(watched, "b.txt"), "b");
        write(a, "a changed");
        awaitChange("Watched added", "b.txt");
        awaitChange("Watched modified", "a.txt");
        assertTrue(b.delete());
        awaitChange("Watched deleted", "b.txt");
        // Waits until the scan holding the delete is committed before shutting down. The restart
        // checks then expect b.txt never to show up.
        awaitCommitAfter("Watched", "b.txt");

        // restart: only what changed while the agent was down is reported
        rave.shutDown();
        write(a, "a changed again");
        write(new File(watched, "c.txt"), "c");
        // The class monitor already ran in this JVM, so the flag is cleared again. The profile for
        // the second run has no class instance.
        resetClassMonitorFlag();
        writeProfile(FS_TYPE + SYSPROP_TYPE + FS_INSTANCE + SYSPROP_INSTANCE);
        // start builds a new PostOffice, server and agent. From here, getLines holds only what the
        // second run sends.
        start();
        awaitChange("Watched modified", "a.txt");
        awaitChange("Watched added", "c.txt");
        awaitLine("commit Watched");
        awaitLine("commit SysProps");
        // Neither the unchanged property nor the already-deleted b.txt may appear after the
        // restart.
        for (Object line : server.getLines()) {
            assertFalse(line.toString(), line.toString().contains("raveAgentTest.prop"));
            assertFalse(line.toString(), line.toString().contains("b.txt"));
        }
    }

    // ---------------------------------------------------------------- profile handling

    @Test
    public void badInstancesAreReportedAndSkipped() throws Exception {
        writeAgentProfile(true, "A3", "");
        // One instance has a "/" in its name and another names an undeclared type. Both are logged
        // and skipped, while the valid SysProps instance still commits.
        writeProfile(SYSPROP_TYPE
            + "<datasource-instance name=\"bad/name\" type=\"JavaPropertiesMonitor\" version=\"8.0\"/>\n"
            + "<datasource-instance name=\"Undeclared\" type=\"NoSuchType\" version=\"8.0\"/>\n"
            + SYSPROP_INSTANCE);
        start();

        awaitLine("commit SysProps");
        assertTrue(log.toString().contains("Invalid context name"));
        assertTrue(log.toString().contains("NoSuchType"));
        for (Object line : server.getLines()) {
            assertFalse(line.toString(), line.toString().startsWith("newDS bad") || line.toString().contains("Undeclared"));
        }
    }

    @Test
    public void olderProfileIsUpgradedAndRewrittenWithBackup() throws Exception {
        writeAgentProfile(true, "A4", "");
        // The instance here has no version attribute. After start, the file is kept unchanged as
        // .bak, and the profile is rewritten with version 8.0.
        String old = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<change-detector>\n" + SYSPROP_TYPE
            + "<datasource-instance name=\"SysProps\" type=\"JavaPropertiesMonitor\"/>\n</change-detector>\n";
        write(profile, old);
        start();

        awaitLine("newDS SysProps");
        assertEquals(old, read(new File(profile.getPath() + ".bak")));
        String updated = read(profile);
        assertTrue(updated, updated.contains("version=\"8.0\""));
    }

    // ---------------------------------------------------------------- agent-side service, ID metric

    @Test
    public void serverCallsTheAgentServiceAndSeesTheAgentIdMetric() throws Exception {
        writeAgentProfile(true, "A5", "");
        writeProfile(SYSPROP_TYPE + SYSPROP_INSTANCE);
        start();
        awaitLine("newDS SysProps");

        // The service is looked up through the PostOffice under the service prefix followed by the
        // agent ID, here A5.
        IRaveAgentService service = (IRaveAgentService) MessageServiceFactory.getService(postOffice,
            IRaveAgentService.class, IRaveAgentService.SERVICE_PREFIX + "A5");
        // getRaveConfig returns the profile file's exact bytes, and setRaveConfig overwrites the
        // file with the bytes it is given.
        assertArrayEquals(Files.readAllBytes(profile.toPath()), service.getRaveConfig());
        byte[] newProfile = "<change-detector/>".getBytes("UTF-8");
        service.setRaveConfig(newProfile);
        assertArrayEquals(newProfile, Files.readAllBytes(profile.toPath()));

        Object metric = awaitMetric();
        // The ChangeDetector.AgentID metric is polled from the agent's accumulator. Its text
        // starts with the ID and then 1.
        assertTrue(metric.toString(), metric.toString().startsWith("A5|1|"));
        // A stop request with 7 is ignored and logged as [7/1]. Stopping with 1 succeeds, and a
        // second stop with 1 logs that the service is not running.
        service.stopAgentNameMappingNotification(7);
        assertTrue(log.toString().contains("Ignoring request to stop ChangeDetector id notif svc. [7/1]"));
        service.stopAgentNameMappingNotification(1);
        service.stopAgentNameMappingNotification(1);
        assertTrue(log.toString().contains("as this is not running"));
    }

    // ---------------------------------------------------------------- connection loss

    @Test
    public void afterConnectionLossWhileAScanIsSendingTheAgentRebuildsItsChannelAndReportsWhatChanged() throws Exception {
        File a = write(new File(watched, "a.txt"), "a");
        File b = write(new File(watched, "b.txt"), "b");
        writeAgentProfile(true, "A6", "");
        // filesPerIteration is raised to 2000 so the whole batch of new files is picked up in one
        // scan.
        writeProfile(FS_TYPE + FS_INSTANCE.replace("</datasource-instance>",
            "<property name=\"filesPerIteration\" value=\"2000\"/>\n</datasource-instance>"));
        final CountDownLatch dropped = new CountDownLatch(1);
        // On the first server line that reports an added file under "many", this marks the agent's
        // server connection down, so the loss happens while that scan is still sending. The latch
        // makes it fire only once.
        serverOut = new PrintStream(System.out, true) {
            public void println(String line) {
                super.println(line);
                if (line.contains("added") && line.contains("many") && dropped.getCount() > 0) {
                    agent.IAgent_getIsengardServerConnection().setConnectionUp(false);
                    dropped.countDown();
                }
            }
        };
        start();
        awaitLine("commit Watched");
        // The 2000 files are created only after the first commit, so a later scan has a long run
        // of changes to send.
        File many = tmp.newFolder("watched", "many");
        for (int i = 0; i < 2000; i++) {
            write(new File(many, i + ".txt"), "x");
        }

        assertTrue(dropped.await(15, TimeUnit.SECONDS));
        // These three changes happen while the connection is down. The 1500 ms sleep spans more
        // than the 1 s scan delay and the 1 s reconnect wait from writeAgentProfile.
        write(new File(watched, "d.txt"), "d");
        write(a, "a changed");
        assertTrue(b.delete());
        Thread.sleep(1500);
        agent.IAgent_getIsengardServerConnection().setConnectionUp(true);
        awaitChange("Watched added", "d.txt");
        awaitChange("Watched modified", "a.txt");
        awaitChange("Watched deleted", "b.txt");
        awaitCommitAfter("Watched", "d.txt");
        awaitCommitAfter("Watched", "a.txt");
        awaitCommitAfter("Watched", "b.txt");
        assertFalse(rave.raveShuttingDown());
        // Split with limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts. Two
        // channel creations, the first and the rebuild, give 3 - 1 = 2.
        assertEquals(2, log.toString().split("Server comm channel created", -1).length - 1);
    }

    /**
     * The timeout fails the test if getWatchedAgentBean blocks instead of throwing.
     */
    @Test(timeout = 10000)
    public void aFetchAfterDestroyWhileTheConnectionIsDownStopsInsteadOfWaiting() throws Exception {
        writeAgentProfile(true, "A8", "");
        // The connection is marked down before the ConnectionManager exists, and the RaveAgent
        // passed in is never started.
        agent = new StandInAgent(new File(home, "IntroscopeAgent.profile"), new PostOffice());
        agent.IAgent_getIsengardServerConnection().setConnectionUp(false);
        ConnectionManager manager = new ConnectionManager(new RaveAgent(), agent, agent.IAgent_getModuleFeedback());
        manager.destroy();
        try {
            manager.getWatchedAgentBean();
            fail("fetch after destroy went on");
        } catch (StopCollectionException expected) {
        }
    }

    // ---------------------------------------------------------------- shutdown

    @Test
    public void shutDownStopsTheDataSourcesAndTheHeartbeat() throws Exception {
        writeAgentProfile(true, "A7", "");
        writeProfile(FS_TYPE + FS_INSTANCE);
        start();
        awaitLine("commit Watched");

        // After shutDown, a new file plus 1.5 s, more than one scan interval, must add no server
        // lines.
        rave.shutDown();
        assertTrue(rave.raveShuttingDown());
        int before = server.getLines().size();
        write(new File(watched, "e.txt"), "e");
        Thread.sleep(1500);
        assertEquals(before, server.getLines().size());
        assertTrue(log.toString().contains("Successfully shut down ChangeDetector agent extension."));
    }

    // ---------------------------------------------------------------- helpers

    private void writeAgentProfile(boolean enabled, String id, String extra) throws IOException {
        // Writes the agent profile: the enable flag, an ID only when one is given (null leaves it
        // to be generated), EPA off and a 1 s reconnect wait. It also writes the watched folder
        // path, with backslashes turned into forward slashes. extra is appended as is, so it must
        // end with a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("introscope.changeDetector.enable=").append(enabled).append('\n');
        if (id != null) {
            sb.append("introscope.changeDetector.agentID=").append(id).append('\n');
        }
        sb.append("introscope.changeDetector.enableEPA=false\n");
        sb.append("introscope.changeDetector.waitTimeBetweenReconnectInSec=1\n");
        sb.append("test.watched=").append(watched.getAbsolutePath().replace("\\", "/")).append('\n');
        sb.append(extra);
        write(new File(home, "IntroscopeAgent.profile"), sb.toString());
    }

    private void writeProfile(String body) throws IOException {
        // Wraps the given type and instance lines in the XML header and the change-detector root
        // element.
        write(profile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<change-detector>\n" + body + "</change-detector>\n");
    }

    /**
     * Each call builds a new PostOffice, server, agent and RaveAgent. The server is created on the
     * post office before the agent is started.
     */
    private void start() throws Exception {
        postOffice = new PostOffice();
        server = new ChangeDetectorServer(postOffice, serverOut);
        agent = new StandInAgent(new File(home, "IntroscopeAgent.profile"), postOffice);
        rave = new RaveAgent();
        rave.IAgentService_startService(agent, new HashMap());
    }

    private void loadSampleClass() throws Exception {
        // Copies the compiled class file from this test's package into a new folder, laid out by
        // package. It then loads the class, without initializing it, through a loader made by the
        // agent's transformer administrator over that folder.
        File classes = tmp.newFolder("classes");
        File target = new File(classes, "com/dorratra/rave/agent/SampleLoadedClass.class");
        target.getParentFile().mkdirs();
        InputStream in = RaveAgentTest.class.getResourceAsStream("SampleLoadedClass.class");
        Files.copy(in, target.toPath());
        in.close();
        ClassLoader loader = agent.IAgent_getTransformerAdministrator().createClassLoader(
            new URL[] {classes.toURI().toURL()}, null);
        assertNotNull(Class.forName("com.dorratra.rave.agent.SampleLoadedClass", false, loader));
    }

    /**
     * Matches a whole line exactly. It polls every 50 ms for up to 15 s, and the failure message
     * lists every line received.
     */
    private void awaitLine(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!server.getLines().contains(line)) {
            assertTrue("server never got: " + line + " " + server.getLines(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Matches a line that starts with "change", the prefix and a space, and that contains namePart
     * anywhere. For example, prefix "Watched added" with name "a.txt" matches any added line
     * mentioning a.txt.
     */
    private void awaitChange(String prefix, String namePart) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            List lines = server.getLines();
            for (Object line : lines) {
                String s = line.toString();
                if (s.startsWith("change " + prefix + " ") && s.contains(namePart)) {
                    return;
                }
            }
            assertTrue("server never got: " + prefix + " " + namePart + " " + lines, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Waits until the scan that reported the change is ended and committed. */
    private void awaitCommitAfter(String ds, String namePart) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            List lines = server.getLines();
            // Keeps the index of the last matching change line, so a later report of the same name
            // is the one that counts.
            int last = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).toString().startsWith("change " + ds) && lines.get(i).toString().contains(namePart)) {
                    last = i;
                }
            }
            int ended = last < 0 ? -1 : lines.subList(last, lines.size()).indexOf("endOfScan " + ds);
            if (ended >= 0 && lines.subList(last + ended, lines.size()).contains("commit " + ds)) {
                return;
            }
            assertTrue("no commit after " + namePart + " " + lines, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private Object awaitMetric() throws InterruptedException {
        // Only waits 5 s, unlike the 15 s of the line waits.
        long end = System.currentTimeMillis() + 5000;
        Object value;
        while ((value = agent.IAgent_getDataAccumulatorFactory().getValue("ChangeDetector.AgentID")) == null) {
            assertTrue("no agent ID metric", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return value;
    }

    /**
     * Uses reflection to set the private static field, passing null as the receiver because the
     * field is static.
     */
    private static void resetClassMonitorFlag() throws Exception {
        Field f = RuntimeClassMonitorConfig.class.getDeclaredField("dataSourceCreated");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    /**
     * Overwrites the file in UTF-8 and returns it so calls can be chained. Unlike the helper in
     * RaveConfigurationTest, this one creates no parent folders.
     */
    private static File write(File f, String text) throws IOException {
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Only the single-byte write is overridden, so OutputStream's bulk writes reach it one byte at
     * a time, going to a and then to b.
     */
    private static final class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }
    }
}

/** A class the stand-in host loads for the class monitor. */
class SampleLoadedClass {
}
