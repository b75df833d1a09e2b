/*
 * Drives a DataSourceListener through its event, end-of-scan and restart calls against the
 * recording server of RaveDsHarness, and checks the exact order of calls the server sees. Each
 * test builds an Agent over a temporary folder, where the listener's persisted state and cache
 * live, so a second Agent over the same folder picks them up. Failures are injected through the
 * server's failNext: the next server call records its name and then throws. The tests then assert
 * the listener's recovery exceptions and the calls that follow.
 */
package com.dorratra.rave.agent.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.ds.states.ReadyForData;
import com.dorratra.rave.exceptions.ServerInternalError;
import com.dorratra.rave.exceptions.UnknownDataSourceException;
import com.dorratra.rave.spec.IDataSourceInstance;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSourceListenerPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an addition event for the listener's own data source instance, stamped 1; mod below
     * does the same for a modification, stamped 2.
     */
    private static IAgentContentChangeEvent add(DataSourceListener l, String name, String value) {
        return AgentPropertyChangeEvent.getAgentPropertyAdditionEvent(name, value, l.getDSInstance(), 1L);
    }

    private static IAgentContentChangeEvent mod(DataSourceListener l, String name, String value) {
        return AgentPropertyChangeEvent.getAgentPropertyModificationEvent(name, value, l.getDSInstance(), 2L);
    }

    /**
     * The last n recorded calls, as a view of the list. It is used where earlier scans have
     * already added calls that the test does not check again.
     */
    private static List tail(List calls, int n) {
        return calls.subList(calls.size() - n, calls.size());
    }

    @Test
    public void scanIsBatchedEndedCommittedAndSurvivesARestart() throws Exception {
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.getRoot());
        // Batch size 2: the three additions reach the server as one full batch of two
        // ("events:a,a"). The third is sent alone once endOfScan is called, before the end is
        // reported.
        DataSourceListener l = agent.listener("pipe", "T", 2);
        l.contentChangeEvent(add(l, "a", "1"));
        l.contentChangeEvent(add(l, "b", "2"));
        l.contentChangeEvent(add(l, "c", "3"));
        l.endOfScan();
        // A fresh listener first announces itself with newDS and startScan. After the commit a new
        // scan is started at once, so the list ends in startScan.
        assertEquals(Arrays.asList("newDS", "startScan", "events:a,a", "events:a", "endOfScan", "commit", "startScan"),
                     agent.server.calls);

        // state and cache were persisted: a new listener goes on from ReadyForData with the cache
        RaveDsHarness.Agent restarted = new RaveDsHarness.Agent(tmp.getRoot());
        DataSourceListener again = restarted.listener("pipe", "T", 2);
        assertSame(ReadyForData.getDataSourceState(), again.getState());
        assertEquals("2", again.getCache().get("b"));
        again.contentChangeEvent(mod(again, "b", "5"));
        again.endOfScan();
        // The reloaded listener reports crash instead of newDS before starting its scan, then
        // sends the single modification of b as "events:m".
        assertEquals(Arrays.asList("crash", "startScan", "events:m", "endOfScan", "commit", "startScan"),
                     restarted.server.calls);
    }

    @Test
    public void lostConnectionRestartsTheScanWithTheCommittedCache() throws Exception {
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.getRoot());
        // Batch size 1, so each event is its own server call and the failure injected below hits
        // the modification itself.
        DataSourceListener l = agent.listener("conn", "T", 1);
        l.contentChangeEvent(add(l, "a", "1"));
        l.endOfScan();

        // The harness records the call's name before throwing, so the failed "events:m" also shows
        // in calls.
        agent.server.failNext = new ConnectionException("down");
        try {
            l.contentChangeEvent(mod(l, "a", "2"));
            fail("RestartScanException expected");
        } catch (RestartScanException expected) {
        }
        // The failed modification leaves the cache at the committed value 1, not 2.
        assertEquals("1", l.getCache().get("a"));
        try {
            l.contentChangeEvent(mod(l, "a", "2"));
            fail("a pending restart must block events");
        } catch (RestartCollectionException expected) {
        }

        // answering the reported collection restart also clears the pending scan restart
        l.restartCollection();
        l.contentChangeEvent(mod(l, "a", "2"));
        // Only the last three calls are checked, since the failed attempt was recorded earlier.
        // The resumed listener reports crash and a new scan before resending the modification.
        assertEquals(Arrays.asList("crash", "startScan", "events:m"), tail(agent.server.calls, 3));
    }

    @Test
    public void unknownDataSourceStartsCleanAndServerErrorStops() throws Exception {
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.getRoot());
        DataSourceListener l = agent.listener("clean", "T", 1);
        l.contentChangeEvent(add(l, "a", "1"));
        l.endOfScan();

        IDataSourceInstance ds = l.getDSInstance();
        agent.server.failNext = new UnknownDataSourceException(ds);
        try {
            l.contentChangeEvent(add(l, "b", "1"));
            fail("RestartCollectionException expected");
        } catch (RestartCollectionException expected) {
        }
        // After the unknown-data-source failure the cache is emptied, so a, committed in the first
        // scan, is gone.
        assertNull(l.getCache().get("a"));
        l.restartCollection();
        l.contentChangeEvent(add(l, "a", "1"));
        // With an empty cache the listener registers again from scratch: newDS, startScan, then
        // the re-added a.
        assertEquals(Arrays.asList("newDS", "startScan", "events:a"), tail(agent.server.calls, 3));

        // A server internal error is not met with a restart; the listener reports
        // StopCollectionException instead.
        agent.server.failNext = new ServerInternalError("broken");
        try {
            l.contentChangeEvent(add(l, "c", "1"));
            fail("StopCollectionException expected");
        } catch (StopCollectionException expected) {
        }
    }
}
