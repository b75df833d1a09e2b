/*
 * Runs a DBDataSource against an in-memory H2 database through the harness agent, treating each
 * row of a name/value query as a property. DB_CLOSE_DELAY=-1 keeps the in-memory database alive
 * between connections. tearDown drops every object, so each test starts from the three rows setUp
 * inserts. The tests run the repetitive collection task by hand and read the recording server's
 * events.
 */
package com.dorratra.rave.agent.ds.db;

import static org.junit.Assert.assertEquals;

import com.dorratra.rave.agent.ds.RaveDsHarness;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.PropertyContent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBDataSourceTest {

    private static final String URL = "jdbc:h2:mem:ravedstest;DB_CLOSE_DELAY=-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Connection db;
    private RaveDsHarness.Agent agent;

    private void sql(String statement) throws Exception {
        Statement s = db.createStatement();
        s.execute(statement);
        s.close();
    }

    private static List sorted(List names) {
        Collections.sort(names);
        return names;
    }

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "sa", "");
        sql("create table settings(name varchar(20), val varchar(20))");
        // mode gets a null value, which is reported below as the string <null>.
        sql("insert into settings values ('pool', '10'), ('timeout', '30'), ('mode', null)");
        agent = new RaveDsHarness.Agent(tmp.getRoot());
        agent.listener("settings", "Database Monitor", 10).addCollectionTask(
            new DBDataSource("org.h2.Driver", URL, "sa", "", new String[] {"select name, val from settings"}),
            Schedule.getRepetetiveSchedule(60), "Database Monitor:settings");
    }

    @After
    public void tearDown() throws Exception {
        sql("drop all objects");
        db.close();
    }

    @Test
    public void rowsAreReportedAsPropertiesAndMissingRowsAsDeletions() throws Exception {
        agent.runTasks();
        assertEquals(Arrays.asList("mode", "pool", "timeout"), sorted(agent.server.names('a')));
        // In the first run every event is an addition, so a name's index among the additions is
        // also its index in events.
        IContentChangeEvent mode = (IContentChangeEvent) agent.server.events.get(
            agent.server.names('a').indexOf("mode"));
        assertEquals(PropertyContent.class, mode.getResourceType());
        assertEquals("<null>", mode.getContent().getResourceValue().getStringValue());

        sql("update settings set val = '20' where name = 'pool'");
        sql("delete from settings where name = 'timeout'");
        agent.runTasks();
        assertEquals(Arrays.asList("pool"), agent.server.names('m'));
        assertEquals(Arrays.asList("timeout"), agent.server.names('d'));
        // One commit for each run, since both scans completed.
        assertEquals(2, Collections.frequency(agent.server.calls, "commit"));
    }

    @Test
    public void failedQueryRestartsTheScanAndSkipsOneRun() throws Exception {
        agent.runTasks();
        sql("alter table settings rename to gone");
        // With the table renamed, the query fails in this run.
        agent.runTasks();
        sql("alter table gone rename to settings");
        sql("delete from settings where name = 'mode'");
        // Calls are counted after the failed run, so the sublist below holds only what the next
        // two runs send.
        int calls = agent.server.calls.size();
        agent.runTasks();
        // The run right after the failure sends nothing at all.
        assertEquals(calls, agent.server.calls.size());
        agent.runTasks();
        // The following run restarts from the committed cache: crash, a new scan, and the deletion
        // of mode as the only change.
        assertEquals(Arrays.asList("crash", "startScan", "events:d", "endOfScan", "commit", "startScan"),
                     agent.server.calls.subList(calls, agent.server.calls.size()));
    }
}
