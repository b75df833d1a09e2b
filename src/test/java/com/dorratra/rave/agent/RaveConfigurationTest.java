/*
 * Builds a RaveConfiguration through a StandInAgent from an agent profile written into a temporary
 * folder, and checks what it derives. For the agent ID, that covers ${...} substitution,
 * validation, a JVM system property override, and generation when no ID is set. It also checks
 * profile and data paths resolved against the profile's folder, including a folder name with a
 * plus sign, and that only one ID file may exist. The last test starts a RaveAgent on a PostOffice
 * with no server component and waits for it to shut itself down.
 */
package com.dorratra.rave.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratra.introscope.agent.StandInAgent;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How the ChangeDetector resolves its configuration from the agent profile, and what it does when
 * the server component is missing.
 */
public class RaveConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void agentIdIsSubstitutedValidatedAndOverriddenBySystemProperty() throws Exception {
        // ${host.id} resolves from the same profile's host.id entry, giving web1-cd.
        assertEquals("web1-cd", config("host.id=web1\nintroscope.changeDetector.agentID=${host.id}-cd\n").getRaveAgentID());
        try {
            // An ID containing a space and "!" makes construction throw ConfigurationException.
            config("introscope.changeDetector.agentID=bad id!\n");
            fail("invalid ID accepted");
        } catch (ConfigurationException expected) {
        }
        // The JVM property wins over the profile value. It is cleared in finally so later tests do
        // not see it.
        System.setProperty("introscope.changeDetector.agentID", "FromJvm");
        try {
            assertEquals("FromJvm", config("introscope.changeDetector.agentID=FromProfile\n").getRaveAgentID());
        } finally {
            System.clearProperty("introscope.changeDetector.agentID");
        }
    }

    @Test
    public void pathsAreResolvedAgainstTheAgentProfileFolder() throws Exception {
        File home = tmp.getRoot();
        // The relative profile and rootDir values resolve against the folder holding
        // IntroscopeAgent.profile, and the root dir gets the agent ID as a subfolder, data/P1.
        RaveConfiguration cfg = config("introscope.changeDetector.agentID=P1\nintroscope.changeDetector.profile=cd/profile.xml\n"
            + "introscope.changeDetector.rootDir=data\nintroscope.changeDetector.enableEPA=false\n");
        assertEquals(new File(home, "cd/profile.xml").getCanonicalPath(), new File(cfg.getDataSourceProfileFileName()).getCanonicalPath());
        assertEquals(new File(home, "data/P1").getCanonicalPath() + File.separator,
            new File(cfg.getRaveRootDirName()).getCanonicalPath() + File.separator);
        // The constructor itself creates the data folder.
        assertTrue(new File(home, "data").isDirectory());
        // no profile folder is configured and the default one does not exist
        assertNull(cfg.getDataSourceProfileDir());
        assertEquals(false, cfg.isEPAAgentEnabled());
    }

    @Test
    public void pathsUnderAFolderWithAPlusSignKeepThePlus() throws Exception {
        // The "+" must survive path resolution. URL form decoding would turn it into a space.
        File home = tmp.newFolder("my+agent");
        File profile = new File(home, "IntroscopeAgent.profile");
        write(profile, "introscope.changeDetector.agentID=P2\n");
        StandInAgent agent = new StandInAgent(profile, new PostOffice());
        RaveConfiguration cfg = new RaveConfiguration(agent.IAgent_getModuleFeedback(), agent);
        // Without overrides, the profile is ChangeDetector-config.xml beside the agent profile,
        // and the root is change_detector/<ID>.
        assertEquals(new File(home, "ChangeDetector-config.xml").getCanonicalPath(),
            new File(cfg.getDataSourceProfileFileName()).getCanonicalPath());
        assertEquals(new File(home, "change_detector/P2").getCanonicalPath() + File.separator,
            new File(cfg.getRaveRootDirName()).getCanonicalPath() + File.separator);
    }

    @Test
    public void generatedIdIsKeptAndTwoIdFilesAreRejected() throws Exception {
        // A generated ID is kept, so a second configuration in the same folder returns the same
        // one.
        String id = config("").getRaveAgentID();
        assertTrue(id, id.matches("CDAID_[0-9a-fA-F]+"));
        assertEquals(id, config("").getRaveAgentID());

        // Writing a second .id file into the same change_detector folder makes the next
        // construction fail with a message containing "more than one".
        File second = new File(tmp.getRoot(), "change_detector/CDAID_abc123.id");
        write(second, "CDAID_abc123\n");
        try {
            config("");
            fail("two ID files accepted");
        } catch (ConfigurationException expected) {
            assertTrue(expected.getMessage().contains("more than one"));
        }
    }

    @Test
    public void missingServerComponentShutsTheAgentDown() throws Exception {
        File home = tmp.getRoot();
        write(new File(home, "IntroscopeAgent.profile"), "introscope.changeDetector.enable=true\n"
            + "introscope.changeDetector.agentID=NoServer\nintroscope.changeDetector.enableEPA=false\n"
            + "introscope.changeDetector.waitTimeBetweenReconnectInSec=1\n");
        write(new File(home, "ChangeDetector-config.xml"), "<change-detector>\n"
            + "<datasource-type name=\"P\" class=\"com.dorratra.rave.agent.ds.sysprop.SysPropDataSourceConfig\"/>\n"
            + "<datasource-instance name=\"SysProps\" type=\"P\" version=\"8.0\"/>\n</change-detector>\n");
        // the post office has no ChangeDetector server component
        StandInAgent agent = new StandInAgent(new File(home, "IntroscopeAgent.profile"), new PostOffice());
        RaveAgent rave = new RaveAgent();
        rave.IAgentService_startService(agent, new HashMap());
        // Polls every 50 ms for up to 10 s until the agent reports it is shutting down.
        long end = System.currentTimeMillis() + 10000;
        while (!rave.raveShuttingDown()) {
            assertTrue("agent kept running without a server component", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private RaveConfiguration config(String agentProfile) throws Exception {
        // Every call rewrites the same profile in the temporary root, so calls within one test
        // share that folder and any ID files it holds.
        File profile = new File(tmp.getRoot(), "IntroscopeAgent.profile");
        write(profile, agentProfile);
        StandInAgent agent = new StandInAgent(profile, new PostOffice());
        IModuleFeedbackChannel feedback = agent.IAgent_getModuleFeedback();
        return new RaveConfiguration(feedback, agent);
    }

    private static void write(File f, String text) throws IOException {
        // Parent folders are created so files such as change_detector/CDAID_abc123.id can be
        // written before that folder exists.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
