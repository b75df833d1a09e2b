package com.dorratra.rave.agent.ds;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.RaveAgent;
import com.dorratra.rave.agent.task.IRaveTask;
import com.dorratra.rave.agent.task.ITaskId;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.server.api.IWatchedAgent;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test doubles for the data source pipeline: a server that records the calls, and a rave agent
 * over a temp folder whose tasks the test runs by hand.
 */
public class RaveDsHarness {

    /** The root element of xml, parsed with crimson as the profile parser does. */
    public static Element element(String xml) throws Exception {
        return new DocumentBuilderFactoryImpl().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    public static IModuleFeedbackChannel feedback() {
        return new SystemOutFeedbackChannel("RAVEDS-test", SeverityLevel.ERROR);
    }

    /** Records calls as "newDS", "startScan", "events:a,m,d", "endOfScan", "commit", "crash". */
    public static class Server implements IWatchedAgent {
        public final List calls = new ArrayList();
        public final List events = new ArrayList();
        /** Thrown once by the next call, then cleared. */
        public Exception failNext;

        private void call(String name) throws ACommException, ConnectionException {
            calls.add(name);
            Exception e = failNext;
            failNext = null;
            if (e instanceof ACommException) throw (ACommException) e;
            if (e instanceof ConnectionException) throw (ConnectionException) e;
        }

        public void newDS(IDataSourceInstance dsi) throws ACommException, ConnectionException { call("newDS"); }
        public void startScan(IDataSourceInstance dsi) throws ACommException, ConnectionException { call("startScan"); }
        public void contentChangeEvent(IContentChangeEvent e) throws ACommException, ConnectionException {
            contentChangeEvent(new IContentChangeEvent[] {e});
        }
        public void contentChangeEvent(IContentChangeEvent[] es) throws ACommException, ConnectionException {
            StringBuilder b = new StringBuilder("events:");
            for (int i = 0; i < es.length; i++) {
                b.append(i == 0 ? "" : ",").append(es[i].isAdditionEvent() ? "a" : es[i].isDeletionEvent() ? "d" : "m");
            }
            call(b.toString());
            for (int i = 0; i < es.length; i++) events.add(es[i]);
        }
        public void endOfScan(IDataSourceInstance dsi) throws ACommException, ConnectionException { call("endOfScan"); }
        public void crash(IDataSourceInstance dsi) throws ACommException, ConnectionException { call("crash"); }
        public void commit(IDataSourceInstance dsi) throws ACommException, ConnectionException { call("commit"); }

        /** Names of the resources of the recorded events with the given kind ('a', 'm' or 'd'). */
        public List names(char kind) {
            List names = new ArrayList();
            for (int i = 0; i < events.size(); i++) {
                IContentChangeEvent e = (IContentChangeEvent) events.get(i);
                char k = e.isAdditionEvent() ? 'a' : e.isDeletionEvent() ? 'd' : 'm';
                if (k == kind) names.add(e.getResourceName());
            }
            return names;
        }
    }

    /** A rave agent over dir whose tasks are kept in a list, run by runTasks. */
    public static class Agent extends RaveAgent {
        public final Server server = new Server();
        public final List tasks = new ArrayList();
        public final List schedules = new ArrayList();
        private final File dir;

        public Agent(File dir) {
            this.dir = dir;
        }

        public String getName() { return "agent"; }
        public String getDataDir() { return new File(dir, "data").getPath() + File.separator; }
        public String getTmpDir() { return new File(dir, "tmp").getPath() + File.separator; }
        public IWatchedAgent getWatchedAgentBean() { return server; }
        public boolean staleWatchedAgent(IWatchedAgent watchedAgent) { return false; }
        public boolean shouldSendData() { return true; }

        public ITaskId addRaveTask(IRaveTask task, Schedule schedule) {
            tasks.add(task);
            schedules.add(schedule);
            return new ITaskId() {};
        }

        public void rmRaveTask(ITaskId taskId) {
        }

        /**
         * Runs every task once, in the order they were added (tasks added meanwhile run too); a
         * one-run task is dropped after a complete run, as RaveTaskExecutor does.
         */
        public void runTasks() {
            for (int i = 0; i < tasks.size(); i++) {
                boolean done = ((IRaveTask) tasks.get(i)).execute();
                if (done && !((Schedule) schedules.get(i)).isRepetitive()) {
                    tasks.remove(i);
                    schedules.remove(i--);
                }
            }
        }

        public DataSourceListener listener(String name, String type, int batchSize) {
            return new DataSourceListener(this, feedback(), name, name, type, true, batchSize, null, null);
        }
    }
}
