// Stand-in for the ChangeDetector server component (which runs in the enterprise manager and is
// not part of this code base): it locates the per-agent receiver service and, as that receiver,
// prints one line for each call a data source makes.
package com.dorratra.rave.server.standin;

import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;
import com.dorratra.rave.server.api.IAgentServiceLocator;
import com.dorratra.rave.server.api.IWatchedAgent;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeDetectorServer implements IAgentServiceLocator, IWatchedAgent {

    public static final String WATCHED_AGENT_SERVICE_PREFIX = IWatchedAgent.class.getName() + "_";

    private final PostOffice fPostOffice;
    private final PrintStream fOut;
    private final List fLines = new ArrayList();

    public ChangeDetectorServer(PostOffice postOffice, PrintStream out) throws EntryAlreadyExistsException {
        fPostOffice = postOffice;
        fOut = out;
        postOffice.registerService(IAgentServiceLocator.class.getName(), this);
    }

    public synchronized String getAgentServiceName(String raveAgentId) {
        String name = WATCHED_AGENT_SERVICE_PREFIX + raveAgentId;
        if (fPostOffice.getService(name) == null) {
            try {
                fPostOffice.registerService(name, this);
            } catch (EntryAlreadyExistsException e) {
                // registered meanwhile
            }
        }
        return name;
    }

    public void newDS(IDataSourceInstance dsi) {
        print("newDS " + dsi.getName());
    }

    public void startScan(IDataSourceInstance dsi) {
        print("startScan " + dsi.getName());
    }

    public void contentChangeEvent(IContentChangeEvent event) {
        String kind = event.isAdditionEvent() ? "added" : event.isDeletionEvent() ? "deleted" : "modified";
        print("change " + event.getDataSourceInstance().getName() + " " + kind + " " + event.getResourceName());
    }

    public void contentChangeEvent(IContentChangeEvent[] events) {
        for (int i = 0; i < events.length; i++) {
            contentChangeEvent(events[i]);
        }
    }

    public void endOfScan(IDataSourceInstance dsi) {
        print("endOfScan " + dsi.getName());
    }

    public void crash(IDataSourceInstance dsi) {
        print("crash " + dsi.getName());
    }

    public void commit(IDataSourceInstance dsi) {
        print("commit " + dsi.getName());
    }

    /** The lines printed so far. */
    public synchronized List getLines() {
        return new ArrayList(fLines);
    }

    private synchronized void print(String line) {
        fLines.add(line);
        fOut.println("[server] " + line);
    }
}
