/*
 * Checks the feedback channels by capturing what reaches log4j. Before each test a WriterAppender
 * is added to the root logger, and the tests compare its text; the system-out channel test
 * captures System.out instead. The tests cover level filtering, buffering until release, loading a
 * log4j properties file, delivery through a heartbeat, module-tagging wrappers and their caches,
 * collecting validation messages, and mapping severity levels to log4j. Log4j loggers are global,
 * so capture and release must pair up around every test.
 */
package com.dorratra.util.feedback;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.backend.NativeFeedbackBackend;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import java.io.*;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.*;
import com.dorratra.util.adt.IAgedMap;
import com.dorratra.util.adt.IConcurrentMapFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeedbackChannelsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final StringWriter out = new StringWriter();
    private WriterAppender appender;

    @Before public void capture() {
        new ApplicationFeedback("Init", false); // sets the global log4j defaults once
        // Writes level, logger name and message, e.g. "INFO AppB.Core early" for the logger named
        // AppB.Core.
        appender = new WriterAppender(new PatternLayout("%p %c %m%n"), out);
        Logger.getRootLogger().addAppender(appender);
    }

    @After public void release() {
        // Without this, later tests would also write into this test's StringWriter.
        Logger.getRootLogger().removeAppender(appender);
    }

    @Test public void systemOutChannelPrintsAtOrAboveItsLevelOnly() {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, and the finally block restores the old stream even when a call fails.
        System.setOut(new PrintStream(bytes, true));
        try {
            SystemOutFeedbackChannel f = new SystemOutFeedbackChannel("Mod", SeverityLevel.INFO);
            f.info("shown");
            // VERBOSE ranks below INFO, so this line is dropped.
            f.verbose("hidden");
            f.setLevel(SeverityLevel.DEBUG, null);
            // The Module argument does not change the printed tag: the test expects [Mod], not
            // [Other].
            f.debug(new Module("Other"), "now shown");
        } finally {
            System.setOut(old);
        }
        String s = bytes.toString();
        assertTrue(s, s.contains("[INFO] [Mod] shown"));
        assertTrue(s, s.contains("[DEBUG] [Mod] now shown"));
        assertFalse(s, s.contains("hidden"));
    }

    @Test public void applicationFeedbackBuffersUntilReleasedAndHonoursLevel() {
        // The two names are joined with a dot, as the expected "AppB.Core" shows.
        ApplicationFeedback f = new ApplicationFeedback("AppB", "Core");
        f.setLevel(SeverityLevel.INFO);
        f.info("early");
        // Filtered at call time, so it is not buffered and never appears after release.
        f.verbose("too low");
        assertFalse(out.toString().contains("early"));
        // Turning buffering off releases the held "early" ahead of "late", in that order.
        f.setShouldBuffer(false);
        f.warn(new Module("Any"), "late");
        assertEquals("INFO AppB.Core early\nWARN AppB.Core late\n", out.toString());
    }

    @Test public void setConfigurationAppliesLog4jFile() throws Exception {
        File log = new File(tmp.getRoot(), "logs/app.log");
        File cfg = tmp.newFile("logging.properties");
        FileWriter w = new FileWriter(cfg);
        w.write("log4j.logger.AppC=WARN, file\n"
                + "log4j.appender.file=org.apache.log4j.FileAppender\n"
                + "log4j.appender.file.File=" + log.getAbsolutePath().replace('\\', '/') + "\n"
                + "log4j.appender.file.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.file.layout.ConversionPattern=%p %m%n\n");
        w.close();
        IntervalHeartbeat hb = new IntervalHeartbeat("hb", new SystemOutFeedbackChannel("hb"), null);
        try {
            ApplicationFeedback f = new ApplicationFeedback("AppC", false);
            // The file gives AppC level WARN and the file appender, so INFO is dropped and only
            // "ERROR kept" is written, in the "%p %m%n" pattern.
            f.setConfiguration(cfg.getPath(), hb);
            f.info("dropped");
            f.error("kept");
            assertEquals("ERROR kept\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        } finally {
            hb.tearDownIntervalHeartbeat();
            // Removing AppC's appenders keeps this file appender out of later tests.
            Logger.getLogger("AppC").removeAllAppenders();
        }
    }

    @Test public void asynchChannelDeliversOnDrain() {
        IntervalHeartbeat hb = new IntervalHeartbeat("async", new SystemOutFeedbackChannel("hb"), null);
        try {
            AsynchFeedbackChannel f = new AsynchFeedbackChannel("AppA");
            f.setLevel(SeverityLevel.INFO);
            // Queued before the channel is attached to a heartbeat.
            f.info("queued");
            f.addAsyncLoggingToHeartbeat(hb);
            f.info("second");
            // Nothing has drained the queue yet, so "second" is still held.
            assertFalse(out.toString().contains("second"));
            // flush delivers both queued messages; only their presence is checked, not their
            // order.
            f.flush();
            assertTrue(out.toString(), out.toString().contains("INFO AppA queued\n"));
            assertTrue(out.toString(), out.toString().contains("INFO AppA second\n"));
        } finally {
            hb.tearDownIntervalHeartbeat();
        }
    }

    @Test public void delegatingChannelsTagTheirModule() {
        ApplicationFeedback app = new ApplicationFeedback("AppD", false);
        // At WARN, d.info below produces nothing; the exact string at the end of the test shows
        // this.
        app.setLevel(SeverityLevel.WARN);
        DelegatingFeedbackChannel d = new DelegatingFeedbackChannel(app, new Module("Part"));
        d.warn("w");
        d.info("i");
        CachingDelegatingFeedbackChannel c = new CachingDelegatingFeedbackChannel(app, new Module("Part"));
        assertTrue(c.isWarningEnabled(new Module("Part")));
        assertFalse(c.isInfoEnabled(new Module("Part")));
        final Map caches = new HashMap();
        // Every call on the proxy factory, whatever the method, makes a new HashMap, records it
        // under the first argument (the cache name) and wraps it as an IAgedMap.
        c.setMapFactory((IConcurrentMapFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IConcurrentMapFactory.class}, (p, m, args) -> {
                    final Map store = new HashMap();
                    caches.put(args[0], store);
                    return new IAgedMap() {
                        public Object getAged(Object k) { return store.get(k); }
                        public void addAged(Object k, Object v) { store.put(k, v); }
                    };
                }));
        // The new caches start empty; this check fills only the warn cache with Part=true, while
        // the error cache is created but not touched.
        c.isWarningEnabled(new Module("Part"));
        assertEquals("{Part=true}", caches.get("FeedbackChannelWarnCache").toString());
        assertEquals("{}", caches.get("FeedbackChannelErrorCache").toString());
        c.error("e");
        assertEquals("WARN AppD.Part w\nERROR AppD.Part e\n", out.toString());
        new ModuleFeedbackChannelWrapper(app, new Module("Wrap")).warn("x");
        assertTrue(out.toString().endsWith("WARN AppD.Wrap x\n"));
    }

    @Test public void validationChannelCollects() {
        DefaultValidationFeedbackChannel v = new DefaultValidationFeedbackChannel();
        v.info("note");
        v.error("bad", new RuntimeException("x"));
        // The error entry joins the message and the exception's message, giving "bad    x".
        assertEquals("[note] [bad    x]", Arrays.toString(v.getInfos()) + " " + Arrays.toString(v.getErrors()));
    }

    @Test public void nativeBackendMapsLevels() {
        Object logger = NativeFeedbackBackend.getNativeFeedbackBackend().getLoggerByName("AppN");
        // Maps to log4j's VERBOSE level object; DEBUG ranks below VERBOSE, so it is reported as
        // disabled.
        NativeFeedbackBackend.getNativeFeedbackBackend().setLevel(logger, SeverityLevel.VERBOSE);
        assertEquals(SeverityLevel.VERBOSE, NativeFeedbackBackend.getNativeFeedbackBackend().getLevel(logger));
        assertEquals(Log4JSeverityLevel.VERBOSE, Logger.getLogger("AppN").getLevel());
        assertTrue(NativeFeedbackBackend.getNativeFeedbackBackend().isEnabledFor(logger, SeverityLevel.VERBOSE));
        assertFalse(NativeFeedbackBackend.getNativeFeedbackBackend().isEnabledFor(logger, SeverityLevel.DEBUG));
        // The mapping also runs back from a log4j level to a SeverityLevel.
        assertEquals(SeverityLevel.TRACE, Log4JSeverityLevel.getSeverityLevelFromLog4J(org.apache.log4j.Level.TRACE));
    }
}
