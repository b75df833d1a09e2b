/*
 * Tests writing profiles through LockableFileManager and ProfileWriter. A write keeps a backup and
 * an update marker beside the file, readers see the backup while a write is in progress, a failed
 * write is rolled back, and a marker left by an interrupted write triggers restoring from the
 * backup. runWriter runs a ProfileWriter on its own thread, hands it one change map, shuts it down
 * and waits, returning the notifier events it produced. Expected text uses the platform line
 * separator because the writer emits it.
 */
package com.dorratra.util.properties.lockable;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final SystemOutFeedbackChannel fb = new SystemOutFeedbackChannel("lock", SeverityLevel.ERROR);
    /**
     * Inputs are written with \n, but rewritten profiles use this separator, so expected text is
     * built with it.
     */
    private static final String NL = System.getProperty("line.separator");

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * The notifier methods are synchronized because they run on the writer thread while events is
     * a plain list. The join then makes the list safe to read here.
     */
    private List runWriter(File profile, Map changes) throws Exception {
        final List events = new ArrayList();
        ProfileWriter w = new ProfileWriter(new LockableFileManager(new ExtendedFile(profile), fb),
                new IPropertyChangeEventNotifier() {
                    public synchronized void sendSuccessfulPropertyChangeEvent(String name, String value) {
                        events.add("ok " + name + "=" + value);
                    }
                    public synchronized void sendFailedPropertyChangeEvent(String name, String reason) {
                        events.add("failed " + name + ": " + reason);
                    }
                });
        Thread t = new Thread(w);
        t.start();
        w.profileChanged(changes);
        // Shutdown follows the change request, and the events returned show the change is still
        // processed before the thread ends.
        w.shutdown();
        t.join(10000);
        // A writer still alive after ten seconds fails the test instead of hanging it.
        assertFalse(t.isAlive());
        return events;
    }

    @Test public void changedKeysAreWrittenBackKeepingComments() throws Exception {
        File profile = tmp.newFile("agent.profile");
        // The change to key.b replaces its commented line in place. The new key.d is appended with
        // its '=' escaped, and key.c keeps its position.
        Files.write(profile.toPath(), "#Agent settings\nkey.a=1\n#key.b=old\nkey.c=3\n".getBytes("UTF-8"));
        Map changes = new HashMap();
        changes.put("key.a", "2");
        changes.put("key.b", "new");
        changes.put("key.d", "x=y");
        List events = runWriter(profile, changes);
        assertEquals(3, events.size());
        assertTrue(events.toString(), events.contains("ok key.b=new"));
        assertEquals("#Agent settings" + NL + "key.a=2" + NL + "key.b=new" + NL + "key.c=3" + NL + "key.d=x\\=y" + NL,
                read(profile));
        // After a successful write, neither the backup nor the update marker remains in the .lock
        // folder.
        assertFalse(new File(tmp.getRoot(), ".lock/agent.profile.bak").exists());
        assertFalse(new File(tmp.getRoot(), ".lock/agent.profile.ulk").exists());
    }

    @Test public void entryContinuedOnLastLineIsKept() throws Exception {
        File profile = tmp.newFile("cont.profile");
        // The last line ends in a continuation backslash with nothing after it; the entry survives
        // as key.b=x.
        Files.write(profile.toPath(), "key.a=1\nkey.b=x\\".getBytes("UTF-8"));
        runWriter(profile, Collections.singletonMap("key.a", "2"));
        assertEquals("key.a=2" + NL + "key.b=x" + NL, read(profile));
    }

    @Test public void nullValueIsReported() throws Exception {
        List events = runWriter(tmp.newFile("null.profile"), Collections.singletonMap("key.n", null));
        // A null value is reported as a success, with "null" as its text.
        assertEquals("[ok key.n=null]", events.toString());
    }

    @Test public void newFileIsCreatedAndFailedNewFileIsRemoved() throws Exception {
        File created = new File(tmp.getRoot(), "new.properties");
        LockableFileManager mgr = new LockableFileManager(new ExtendedFile(created), fb);
        // The callback receives the ExtendedFile to write, and a missing target file is created.
        assertTrue(mgr.writeLockableFile(file -> Files.write(file.getFile().toPath(), "a=1\n".getBytes("UTF-8"))));
        assertEquals("a=1\n", read(created));
        File failed = new File(tmp.getRoot(), "half.properties");
        mgr = new LockableFileManager(new ExtendedFile(failed), fb);
        // When the callback throws, the write returns false, and the half-written file that did
        // not exist before is deleted along with the marker.
        assertFalse(mgr.writeLockableFile(file -> {
            Files.write(file.getFile().toPath(), "a=".getBytes("UTF-8"));
            throw new IOException("disk full");
        }));
        assertFalse(failed.exists());
        assertFalse(mgr.getUpdatingLockFile().exists());
    }

    @Test public void failedWriteReportsReasonNotValue() throws Exception {
        List events = runWriter(new File(tmp.getRoot(), "missing.profile"), Collections.singletonMap("k", "v"));
        // The failure event carries a reason text, not the value "v".
        assertEquals("[failed k: The profile could not be written]", events.toString());
    }

    @Test public void readersSeeBackupDuringWriteAndFailedWriteIsRolledBack() throws Exception {
        final File profile = tmp.newFile("p.properties");
        Files.write(profile.toPath(), "a=1\n".getBytes("UTF-8"));
        final LockableFileManager mgr = new LockableFileManager(new ExtendedFile(profile), fb);
        final LockableFileBasedResource resource = new LockableFileBasedResource(profile.getPath(), mgr);
        final String[] seen = new String[1];
        assertFalse(mgr.writeLockableFile(file -> {
            Files.write(file.getFile().toPath(), "a=half".getBytes("UTF-8"));
            // While the write is in progress, a reader opening the resource gets the content saved
            // before the write began.
            InputStream in = resource.IResource_getContents();
            seen[0] = new String(in.readAllBytes(), "UTF-8");
            in.close();
            throw new IOException("disk full");
        }));
        assertEquals("a=1\n", seen[0]);
        assertEquals("a=1\n", read(profile));
        // The failed write restored "a=1\n" and removed the backup.
        assertFalse(new File(mgr.getBackupFileLocation()).exists());
    }

    @Test public void interruptedEarlierWriteIsRecoveredFromBackup() throws Exception {
        File profile = tmp.newFile("r.properties");
        Files.write(profile.toPath(), "a=broken".getBytes("UTF-8"));
        LockableFileManager mgr = new LockableFileManager(new ExtendedFile(profile), fb);
        // This simulates an interrupted write: a broken profile, a good backup and a leftover
        // update marker.
        Files.write(new File(mgr.getBackupFileLocation()).toPath(), "a=1\nb=2\n".getBytes("UTF-8"));
        assertTrue(mgr.getUpdatingLockFile().getFile().createNewFile());
        final String[] before = new String[1];
        // The callback sees the backup's content, so recovery happens before the new write starts,
        // and the marker is removed afterward.
        assertTrue(mgr.writeLockableFile(file -> before[0] = read(file.getFile())));
        assertEquals("a=1\nb=2\n", before[0]);
        assertFalse(mgr.getUpdatingLockFile().exists());
    }
}
