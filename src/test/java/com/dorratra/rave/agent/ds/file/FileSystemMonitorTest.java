/*
 * Checks the file system monitor through the profile parser, the harness agent and the recording
 * server. Files under a scanned directory are reported as added, modified or deleted, and .tmp
 * files are left out by the fileset's exclude. With explodeArchiveFiles, each jar entry is
 * reported under the jar's name. The names helper turns reported paths back into names relative to
 * the scanned folder. A separate test checks that a size limit given in megabytes becomes bytes
 * without int overflow.
 */
package com.dorratra.rave.agent.ds.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.ds.RaveDsHarness;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.ds.filemonitor.ASCIIFileContent;
import com.dorratra.rave.spec.ds.filemonitor.BinaryFileContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Each entry holds its own name as content, so an entry kept across rewrites of the jar keeps
     * the same bytes.
     */
    private static void jar(File f, String[] names) throws IOException {
        JarOutputStream out = new JarOutputStream(new FileOutputStream(f));
        for (int i = 0; i < names.length; i++) {
            out.putNextEntry(new ZipEntry(names[i]));
            out.write(names[i].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    /** Names reported with the kind, relative to dir ("a.txt", "x.jar:p/e1"), sorted */
    private static List names(RaveDsHarness.Server server, char kind, File dir) throws IOException {
        // Reported names are matched against the canonical form of dir; a name that does not start
        // with it is kept as reported.
        String prefix = dir.getCanonicalPath() + File.separator;
        List names = new ArrayList();
        for (int i = 0; i < server.names(kind).size(); i++) {
            String name = (String) server.names(kind).get(i);
            names.add(name.startsWith(prefix) ? name.substring(prefix.length()) : name);
        }
        Collections.sort(names);
        return names;
    }

    private DataSourceListener start(RaveDsHarness.Agent agent, File dir, String properties) throws Exception {
        FileDataSourceConfig config = new FileDataSourceConfig();
        // The fileset excludes names ending in .tmp, and the scan directory points at dir with
        // that fileset. Extra properties are spliced in before the fileset.
        IPolledDataSource monitor = config.parseConfig(RaveDsHarness.element(
            "<datasource-instance name='files' type='FSMonitor' version='8.0'>" + properties
            + "<fileset name='all'><exclude pattern='.*\\.tmp'/></fileset>"
            + "<scan-directory name='" + dir.getPath() + "' fileset='all'/></datasource-instance>"),
            null, RaveDsHarness.feedback(), null);
        DataSourceListener listener = agent.listener("files", config.getDataSourceType(), 10);
        listener.addCollectionTask(monitor, config.getMainTaskSchedule(), config.getDataSourceType() + ":files");
        return listener;
    }

    @Test
    public void addedChangedAndDeletedFilesAreReported() throws Exception {
        File dir = tmp.newFolder("conf");
        write(new File(dir, "a.txt"), "alpha");
        write(new File(dir, "b.txt"), "beta");
        // skip.tmp matches the .tmp exclude, so it must not be reported.
        write(new File(dir, "skip.tmp"), "x");
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.newFolder("cd"));
        start(agent, dir, "");
        // Three rounds of tasks per phase; the checks only look at what was reported after all of
        // them.
        for (int i = 0; i < 3; i++) agent.runTasks();
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(agent.server, 'a', dir));
        assertTrue(agent.server.calls.contains("commit"));
        IContentChangeEvent first = (IContentChangeEvent) agent.server.events.get(0);
        // The first event is for a text file, so its content type is the ASCII one.
        assertEquals(ASCIIFileContent.class, first.getResourceType());

        write(new File(dir, "a.txt"), "alpha, longer");
        new File(dir, "b.txt").delete();
        write(new File(dir, "c.txt"), "gamma");
        for (int i = 0; i < 3; i++) agent.runTasks();
        // names('a') covers every event so far, so the first phase's a.txt and b.txt are still
        // listed beside the new c.txt.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(agent.server, 'a', dir));
        assertEquals(Arrays.asList("a.txt"), names(agent.server, 'm', dir));
        assertEquals(Arrays.asList("b.txt"), names(agent.server, 'd', dir));
    }

    @Test
    public void maxFileSizeToUploadOfGigabytesDoesNotOverflow() throws Exception {
        FileSystemMonitor monitor = (FileSystemMonitor) new FileDataSourceConfig().parseConfig(RaveDsHarness.element(
            "<datasource-instance name='files' type='FSMonitor' version='8.0'>"
            + "<property name='maxFileSizeToUpload' value='2048' unit='MB'/>"
            + "<fileset name='all'/><scan-directory name='" + tmp.getRoot().getPath() + "' fileset='all'/></datasource-instance>"),
            null, RaveDsHarness.feedback(), null);
        // 2048 MB is 2048 * 1024 * 1024 = 2,147,483,648 bytes, one more than Integer.MAX_VALUE.
        // The expected value is worked out in long, where int arithmetic would wrap to
        // -2,147,483,648.
        assertEquals(2048L * 1024 * 1024, monitor.getConfigurationProps().maxFileSizeToUpload);
    }

    @Test
    public void entriesOfAnExplodedArchiveAreReported() throws Exception {
        File dir = tmp.newFolder("lib");
        File jar = new File(dir, "x.jar");
        jar(jar, new String[] {"p/e1", "p/e2"});
        RaveDsHarness.Agent agent = new RaveDsHarness.Agent(tmp.newFolder("cd"));
        start(agent, dir, "<property name='explodeArchiveFiles' value='true'/>");
        for (int i = 0; i < 3; i++) agent.runTasks();
        assertEquals(Arrays.asList("x.jar", "x.jar:p/e1", "x.jar:p/e2"), names(agent.server, 'a', dir));
        for (int i = 0; i < agent.server.events.size(); i++) {
            IContentChangeEvent e = (IContentChangeEvent) agent.server.events.get(i);
            // Only the jar itself is checked to be binary content; its entries are not checked.
            if (e.getResourceName().endsWith("x.jar")) assertEquals(BinaryFileContent.class, e.getResourceType());
        }

        jar(jar, new String[] {"p/e1", "p/e3"});
        // Moves the modification time two seconds on, so it differs from the one seen in the first
        // phase even if both writes fell in the same timestamp tick.
        jar.setLastModified(jar.lastModified() + 2000);
        for (int i = 0; i < 3; i++) agent.runTasks();
        assertEquals(Arrays.asList("x.jar", "x.jar:p/e1", "x.jar:p/e2", "x.jar:p/e3"), names(agent.server, 'a', dir));
        assertEquals(Arrays.asList("x.jar"), names(agent.server, 'm', dir));
        // p/e1 keeps its bytes and is not reported; p/e2 is gone, p/e3 is new, and the jar itself
        // counts as modified.
        assertEquals(Arrays.asList("x.jar:p/e2"), names(agent.server, 'd', dir));
    }

}
