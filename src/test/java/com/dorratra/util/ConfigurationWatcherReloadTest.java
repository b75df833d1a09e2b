package com.dorratra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.text.StringLocalizerHandle;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationWatcherReloadTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    private final LinkedBlockingQueue fChanges = new LinkedBlockingQueue();

    private final IConfigurationListener fListener = new IConfigurationListener() {
        public void onChange(IndexedProperties newProperties) {
            fChanges.add(newProperties);
        }
    };

    private File write(String name, String text) throws Exception {
        File file = new File(fTemp.getRoot(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    private LinkedHashMap profiles(File a, File b) {
        LinkedHashMap resources = new LinkedHashMap();
        resources.put("first", new FileBasedResource(a.getPath()));
        resources.put("second", new FileBasedResource(b.getPath()));
        return resources;
    }

    private IndexedProperties nextChange() throws Exception {
        IndexedProperties props = (IndexedProperties) fChanges.poll(10, TimeUnit.SECONDS);
        assertTrue("no change reported", props != null);
        return props;
    }

    @Test
    public void rereadsAChangedProfileOnItsHeartbeat() throws Exception {
        File a = write("a.properties", "x=1\nshared=a\n");
        File b = write("b.properties", "y=2\n");
        SystemOutFeedbackChannel feedback = new SystemOutFeedbackChannel("WatcherTest", SeverityLevel.ERROR);
        IntervalHeartbeat heartbeat = new IntervalHeartbeat("WatcherTest", feedback, StringLocalizerHandle.getStringLocalizer());
        heartbeat.start();
        try {
            ConfigurationWatcher watcher = new ConfigurationWatcher(heartbeat, profiles(a, b), feedback);
            watcher.addVariableResolver(new IConfigurationVariableResolver() {
                public void resolve(IndexedProperties props, ConfigurationWatcherElement element) {
                    props.setProperty("from." + element.getfConfigurationFile().getName(), "yes");
                }
            });
            watcher.addConfigurationListener(fListener);
            IndexedProperties first = nextChange();
            assertEquals("1", first.getProperty("x"));
            assertEquals("2", first.getProperty("y"));
            // The resolver was added after the first load.
            assertNull(first.getProperty("from.b.properties"));

            write("b.properties", "y=3\nshared=b\n");
            b.setLastModified(b.lastModified() + 5000);
            watcher.checkForChangeNow();
            IndexedProperties second = nextChange();
            assertEquals("3", second.getProperty("y"));
            assertEquals("b", second.getProperty("shared"));
            assertEquals("yes", second.getProperty("from.b.properties"));

            assertTrue(watcher.removeConfigurationListener(fListener));
            assertEquals(0, heartbeat.getBehaviorCount());
        } finally {
            heartbeat.tearDownIntervalHeartbeat();
        }
    }

    @Test
    public void worksWithoutAFeedbackChannel() throws Exception {
        File a = write("a.properties", "shared=a\n");
        File b = write("b.properties", "shared=b\n");
        IntervalHeartbeat heartbeat = new IntervalHeartbeat("WatcherTest",
            new SystemOutFeedbackChannel("WatcherTest", SeverityLevel.ERROR), StringLocalizerHandle.getStringLocalizer());
        ConfigurationWatcher watcher = new ConfigurationWatcher(heartbeat, profiles(a, b), null);
        watcher.addConfigurationListener(fListener);
        assertEquals("b", nextChange().getProperty("shared"));

        // A change is picked up by the watcher's own run, as the heartbeat would call it.
        write("a.properties", "shared=a\nx=9\n");
        a.setLastModified(a.lastModified() + 5000);
        watcher.ITimestampedRunnable_execute(System.currentTimeMillis());
        assertEquals("9", nextChange().getProperty("x"));
        watcher.shutdown();
    }
}
