/*
 * Checks the runtime class monitor end to end. A TransformerAdministrator hands class bytes to the
 * registered ClassTransformerWrapper, and the monitor's collection task, run by the harness agent,
 * reports new and changed classes to the recording server. A profile exclude pattern filters class
 * names. A second test checks that CompressionHelper hands back empty or truncated deflate input
 * as is. Both tests carry a timeout, so a loop that never ends fails the test instead of hanging
 * the run.
 */
package com.dorratra.rave.agent.ds.classmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorratra.introscope.agent.transformer.TransformerAdministrator;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.RaveDsHarness;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeClassMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Passed to processNextClass below; it swaps each entry for its compressed copy and ignores
     * put and get errors.
     */
    private static final ClassTransformer.IInfoContainerProcessor COMPRESS = new ClassTransformer.IInfoContainerProcessor() {
        public ClassInfoContainer processEntry(ClassInfoContainer entry) {
            return ClassInfoContainer.getCompressedEntry(entry);
        }
        public void onPutEntryException(String className, Exception e) { }
        public void onGetEntryException(Exception e) { }
    };

    @Test(timeout = 10000)
    public void classesAddedOrChangedAtLoadAreReported() throws Exception {
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.getRoot());
        // An anonymous subclass whose initializer sets dataSourceCreated to false before the
        // config is used.
        RuntimeClassMonitorConfig config = new RuntimeClassMonitorConfig() {{ dataSourceCreated = false; }};
        DataSourceListener listener = agent.listener("classes", config.getDataSourceType(), 1);
        listener.addCollectionTask(config.parseConfig(RaveDsHarness.element(
            "<datasource-instance name='classes' type='RuntimeClassMonitor' version='8.0'>"
            + "<exclude pattern='^skip\\.'/></datasource-instance>"), null, RaveDsHarness.feedback(), null),
            config.getMainTaskSchedule(), "RuntimeClassMonitor:classes");

        // the host hands each loaded class to the registered transformer
        TransformerAdministrator host = new TransformerAdministrator();
        host.registerTransformer("cdtransformer", 0, new ClassTransformerWrapper(null));
        ClassLoader loader = new URLClassLoader(new URL[0]);
        host.transform(loader, "a/b/C", new byte[] {1, 2, 3});
        // Names are reported and filtered in dotted form, so skip/D becomes skip.D and the ^skip\.
        // exclude drops it; only a.b.C and Top are expected.
        host.transform(loader, "skip/D", new byte[] {1});
        host.transform(loader, "Top", new byte[] {5});
        agent.runTasks();
        List added = agent.server.names('a');
        assertEquals(2, added.size());
        assertTrue(added.get(0).toString().startsWith("a.b.C ["));
        assertTrue(added.get(1).toString().startsWith("Top ["));
        assertTrue(agent.server.calls.contains("commit"));

        // the same bytes again change nothing; other bytes, read from a compressed entry, do
        host.transform(loader, "a/b/C", new byte[] {1, 2, 3});
        host.transform(loader, "a/b/C", new byte[] {1, 2, 4});
        // Called twice, once for each of the two transforms above, each time through COMPRESS.
        ClassTransformer.getTransformer().processNextClass(COMPRESS);
        ClassTransformer.getTransformer().processNextClass(COMPRESS);
        agent.runTasks();
        // Only the {1, 2, 4} bytes count as a change. The repeated {1, 2, 3} adds nothing, so
        // additions stay at two.
        assertEquals(1, agent.server.names('m').size());
        assertEquals(2, agent.server.names('a').size());
    }

    @Test(timeout = 10000)
    public void decompressingEmptyOrTruncatedBytesReturnsThemInsteadOfSpinning() {
        byte[] empty = new byte[0];
        assertSame(empty, CompressionHelper.getInstance().decompress(empty));
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[100]);
        deflater.finish();
        byte[] whole = new byte[200];
        // deflate returns the compressed length of the 100 zero bytes. Dropping its last 4 bytes
        // leaves an incomplete stream, and decompress must give back that very array.
        byte[] truncated = Arrays.copyOf(whole, deflater.deflate(whole) - 4);
        assertSame(truncated, CompressionHelper.getInstance().decompress(truncated));
    }
}
