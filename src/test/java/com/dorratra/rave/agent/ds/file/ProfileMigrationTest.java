/*
 * Feeds FSMonitor profiles in older forms to ConfigFileParser, as the agent loads them, and checks
 * the rewritten profile it writes out. migrate parses a change-detector document that binds
 * FSMonitor to FileDataSourceConfig and requires the parser to ask for an update. It then writes
 * the updated document and parses it back to return the first datasource-instance. The tests then
 * check the version, the converted exclude patterns and the added properties.
 */
package com.dorratra.rave.agent.ds.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratra.rave.agent.IAgentConfiguration;
import com.dorratra.rave.agent.IListenerContainer;
import com.dorratra.rave.agent.config.parser.ConfigFileParser;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.RaveDsHarness;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProfileMigrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Agent settings with nothing set: each lookup returns null or the given default.
     */
    private static final IAgentConfiguration NO_PROPERTIES = new IAgentConfiguration() {
        public String getProperty(String name) { return null; }
        public int getProperty(String name, int defaultValue) { return defaultValue; }
        public boolean getProperty(String name, boolean defaultValue) { return defaultValue; }
    };

    /** Parses the profile as the agent does and returns the rewritten profile's instance element. */
    private Element migrate(String instance, boolean[] overriding) throws Exception {
        final RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.getRoot());
        IListenerContainer listeners = new IListenerContainer() {
            // Each listener the parser asks for is a harness listener in the same agent.
            public IDataSourceListener getListener(String name, String displayName, String type, boolean deletion, int batch) {
                return agent.listener(name, type, batch);
            }
        };
        ConfigFileParser parser = new ConfigFileParser(listeners, NO_PROPERTIES, null, RaveDsHarness.feedback(), null);
        parser.parse(new ByteArrayInputStream(("<change-detector><datasource-type name='FSMonitor' class='"
            + FileDataSourceConfig.class.getName() + "'/>" + instance + "</change-detector>").getBytes("UTF-8")));
        assertTrue(parser.configNeedsUpdating());
        // An array of one serves as an out parameter, so the test can read the override flag next
        // to the returned element.
        overriding[0] = parser.configNeedsOverriding();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parser.updateDocument(out);
        // The checks work on the written output, read back in, not on the parser's own document.
        return (Element) RaveDsHarness.element(out.toString()).getElementsByTagName("datasource-instance").item(0);
    }

    /**
     * Returns the pattern of the first exclude in the fileset'th fileset of instance.
     */
    private static String pattern(Element instance, int fileset) {
        Element set = (Element) instance.getElementsByTagName("fileset").item(fileset);
        return ((Element) set.getElementsByTagName("exclude").item(0)).getAttribute("pattern");
    }

    @Test
    public void unversionedGlobFilesetsAreRewrittenToTheCurrentVersion() throws Exception {
        String dir = tmp.getRoot().getPath();
        boolean[] overriding = new boolean[1];
        Element updated = migrate("<datasource-instance name='files' type='FSMonitor'>"
            + "<fileset name='all'><exclude pattern='*.tmp'/><include pattern='keep.tmp'/></fileset>"
            + "<scan-directory name='" + dir + "' fileset='all'/></datasource-instance>", overriding);

        assertFalse("the old element is kept as a backup, not overridden", overriding[0]);
        assertEquals("8.0", updated.getAttribute("version"));
        // The glob *.tmp becomes a regular expression that is found in a.tmp but not in a.tmpl or
        // atmp. The dot is literal and the match is tied to the end of the name.
        Pattern tmpFiles = Pattern.compile(pattern(updated, 0));
        assertTrue(tmpFiles.matcher("a.tmp").find());
        assertFalse(tmpFiles.matcher("a.tmpl").find() || tmpFiles.matcher("atmp").find());
        Element exclude = (Element) updated.getElementsByTagName("exclude").item(0);
        // The include that sat beside the exclude in the old fileset ends up nested inside the
        // exclude.
        assertEquals(1, exclude.getElementsByTagName("include").getLength());
        NodeList properties = updated.getElementsByTagName("property");
        // A useDigest property with value needed is added as the first property.
        assertEquals("useDigest", ((Element) properties.item(0)).getAttribute("name"));
        assertEquals("needed", ((Element) properties.item(0)).getAttribute("value"));
    }

    @Test
    public void filesetsAfterOneInTheCurrentFormAreNotConvertedAgain() throws Exception {
        String dir = tmp.getRoot().getPath();
        // The first fileset is already in the current form, with regular expressions and the
        // include nested; neither it nor the one after it may be changed.
        Element updated = migrate("<datasource-instance name='mixed' type='FSMonitor'>"
            + "<fileset name='new'><exclude pattern='.*\\.log'><include pattern='keep\\.log'/></exclude></fileset>"
            + "<fileset name='also-new'><exclude pattern='.*\\.bak'/></fileset>"
            + "<scan-directory name='" + dir + "' fileset='also-new'/></datasource-instance>", new boolean[1]);
        assertEquals(".*\\.log", pattern(updated, 0));
        // In the XML this pattern reads .*\.bak, and it must come back unchanged.
        assertEquals(".*\\.bak", pattern(updated, 1));
    }
}
