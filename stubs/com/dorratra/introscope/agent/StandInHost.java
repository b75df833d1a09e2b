// Start program standing in for the host agent's part (the host agent is not part of this code
// base): reads the agent profile given on the command line, builds the stand-in host agent and the
// stand-in ChangeDetector server over one in-process post office, starts the ChangeDetector
// extension and runs until stopped. Optionally it loads, as the host loads an application's classes,
// every class under a class folder given as second argument.
package com.dorratra.introscope.agent;

import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.rave.agent.RaveAgent;
import com.dorratra.rave.server.standin.ChangeDetectorServer;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class StandInHost {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInHost <agent profile> [<class folder to load>]");
            System.exit(2);
        }
        PostOffice postOffice = new PostOffice();
        new ChangeDetectorServer(postOffice, System.out);
        StandInAgent agent = new StandInAgent(new File(args[0]), postOffice);

        final RaveAgent raveAgent = new RaveAgent();
        raveAgent.IAgentService_startService(agent, new HashMap());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                raveAgent.shutDown();
            }
        });

        if (args.length > 1) {
            File classFolder = new File(args[1]);
            ClassLoader loader = agent.IAgent_getTransformerAdministrator().createClassLoader(
                new URL[] {classFolder.toURI().toURL()}, StandInHost.class.getClassLoader());
            loadClasses(loader, classFolder, "");
        }

        Thread.currentThread().join();
    }

    private static void loadClasses(ClassLoader loader, File dir, String packagePrefix) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                loadClasses(loader, files[i], packagePrefix + name + ".");
            } else if (name.endsWith(".class")) {
                try {
                    Class.forName(packagePrefix + name.substring(0, name.length() - 6), false, loader);
                } catch (Throwable t) {
                    System.err.println("Could not load " + packagePrefix + name + ": " + t);
                }
            }
        }
    }
}
