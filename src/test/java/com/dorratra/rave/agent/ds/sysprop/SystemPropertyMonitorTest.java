/*
 * Checks that the Java system property monitor reports properties added, changed or removed
 * between two agents over the same folder. The second run compares against what the first one
 * persisted. The profile excludes every property except those whose names start with ravedstest.,
 * which keeps the JVM's other properties out of the counts.
 */
package com.dorratra.rave.agent.ds.sysprop;

import static org.junit.Assert.assertEquals;

import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.RaveDsHarness;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemPropertyMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the profile's monitor in an agent over dir, as the profile parser does, and runs it. */
    private static RaveDsHarness.Agent run(File dir) throws Exception {
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(dir);
        SysPropDataSourceConfig config = new SysPropDataSourceConfig();
        DataSourceListener listener = agent.listener("sys", config.getDataSourceType(), 10);
        listener.addCollectionTask(config.parseConfig(RaveDsHarness.element(
            "<datasource-instance name='sys' type='JavaPropertiesMonitor' version='8.0'>"
            + "<exclude pattern='.*'><include pattern='^ravedstest\\.'/></exclude></datasource-instance>"),
            null, RaveDsHarness.feedback(), null), config.getMainTaskSchedule(), "JavaPropertiesMonitor:sys");
        agent.runTasks();
        agent.runTasks();
        return agent;
    }

    private static List sorted(List names) {
        Collections.sort(names);
        return names;
    }

    @After
    public void clear() {
        // System properties are JVM-wide, so they are cleared after each test to keep them from
        // leaking into other tests.
        System.clearProperty("ravedstest.keep");
        System.clearProperty("ravedstest.change");
        System.clearProperty("ravedstest.gone");
        System.clearProperty("ravedstest.new");
    }

    @Test
    public void propertiesAddedChangedOrGoneSinceTheLastRunAreReported() throws Exception {
        System.setProperty("ravedstest.keep", "1");
        System.setProperty("ravedstest.change", "1");
        System.setProperty("ravedstest.gone", "1");
        RaveDsHarness.Agent first = run(tmp.getRoot());
        assertEquals(Arrays.asList("ravedstest.change", "ravedstest.gone", "ravedstest.keep"),
                     sorted(first.server.names('a')));
        // One commit across the first agent's two task runs.
        assertEquals(1, Collections.frequency(first.server.calls, "commit"));

        System.setProperty("ravedstest.change", "2");
        System.clearProperty("ravedstest.gone");
        System.setProperty("ravedstest.new", "1");
        // A fresh agent and server over the same folder: this server lists only the second run's
        // events, so the unchanged ravedstest.keep shows up nowhere.
        RaveDsHarness.Agent second = run(tmp.getRoot());
        assertEquals(Arrays.asList("ravedstest.new"), second.server.names('a'));
        assertEquals(Arrays.asList("ravedstest.change"), second.server.names('m'));
        assertEquals(Arrays.asList("ravedstest.gone"), second.server.names('d'));
    }
}
