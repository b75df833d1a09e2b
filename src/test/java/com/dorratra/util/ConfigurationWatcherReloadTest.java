/*
 * Checks that ConfigurationWatcher merges two profile files, tells its listener, and reloads after
 * one of the files changes on disk. The profiles are kept in a LinkedHashMap, so the order "first"
 * then "second" is fixed; after the reload, the second file's value for "shared" is expected to
 * win. The listener pushes each IndexedProperties it receives into a blocking queue, which the
 * test thread polls with timeouts. The heartbeat is started before the watcher and ended in
 * finally. Removing the only listener is expected to leave no behaviors on the heartbeat.
 */
package com.dorratra.util;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.text.StringLocalizerHandle;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationWatcherReloadTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Calls to onChange come from the watcher, and the blocking queue hands each result safely to
     * the test thread.
     */
    private final LinkedBlockingQueue fChanges = new LinkedBlockingQueue();

    private final IConfigurationListener fListener = new IConfigurationListener() {
        public void onChange(IndexedProperties newProperties) {
            fChanges.add(newProperties);
        }
    };

    private File write(String name, String text) throws Exception {
        return Files.write(new File(fTemp.getRoot(), name).toPath(), text.getBytes()).toFile();
    }

    private LinkedHashMap profiles(File a, File b) {
        LinkedHashMap resources = new LinkedHashMap();
        resources.put("first", new FileBasedResource(a.getPath()));
        resources.put("second", new FileBasedResource(b.getPath()));
        return resources;
    }

    private IndexedProperties nextChange() throws Exception {
        // Returns null if no notification arrives within 10 seconds.
        return (IndexedProperties) fChanges.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void rereadsAChangedProfileOnItsHeartbeat() throws Exception {
        File a = write("a.properties", "x=1\nshared=a\n");
        File b = write("b.properties", "y=2\n");
        SystemOutFeedbackChannel feedback = new SystemOutFeedbackChannel("WatcherTest", SeverityLevel.ERROR);
        IntervalHeartbeat heartbeat = new IntervalHeartbeat("WatcherTest", feedback, StringLocalizerHandle.getStringLocalizer());
        heartbeat.start();
        try {
            // No feedback channel is given: loading and the overlap of "shared" must not need one.
            ConfigurationWatcher watcher = new ConfigurationWatcher(heartbeat, profiles(a, b), null);
            watcher.addConfigurationListener(fListener);
            // Adding the listener delivers the current merged properties, which hold y=2 from the
            // second file.
            IndexedProperties first = nextChange();
            assertEquals("2", first.getProperty("y"));

            write("b.properties", "y=3\nshared=b\n");
            // The timestamp moves 5 seconds ahead so the rewrite is seen even when it lands within
            // the same file-time granularity.
            b.setLastModified(b.lastModified() + 5000);
            // The heartbeat thread syncs all behaviors when it first runs, so ask until it has.
            IndexedProperties second = null;
            for (int i = 0; i < 50 && second == null; i++) {
                // Up to 50 rounds of a 200 ms poll, about 10 seconds in all, before second stays
                // null.
                watcher.checkForChangeNow();
                second = (IndexedProperties) fChanges.poll(200, TimeUnit.MILLISECONDS);
            }
            assertEquals("3", second.getProperty("y"));
            assertEquals("b", second.getProperty("shared"));

            assertTrue(watcher.removeConfigurationListener(fListener));
            // With its last listener gone the watcher must unregister from the heartbeat.
            assertEquals(0, heartbeat.getBehaviorCount());
        } finally {
            heartbeat.tearDownIntervalHeartbeat();
        }
    }
}
