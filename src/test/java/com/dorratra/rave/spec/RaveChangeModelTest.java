/*
 * Checks that change events, zip entry changes and a .NET class summary survive a Java
 * serialization round trip and still answer queries afterwards. readBack writes an object into an
 * in-memory byte array with ObjectOutputStream and reads it back with ObjectInputStream. The tests
 * compare what comes back with the originals through equals, then inspect event kinds, resource
 * types, change summaries and the metadata differences computed between two file contents. A
 * single shared DS instance is the source of every content object. The last two tests cover
 * getChange edge cases: a deletion gives null, and comparing different content kinds throws
 * InvalidContent.
 */
package com.dorratra.rave.spec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratra.rave.spec.ds.classmonitor.ClassContent;
import com.dorratra.rave.spec.ds.classmonitor.ClassContentValue;
import com.dorratra.rave.spec.ds.classmonitor.DotnetClassContentSummary;
import com.dorratra.rave.spec.ds.filemonitor.ASCIIFileContent;
import com.dorratra.rave.spec.ds.filemonitor.AZipEntryChange;
import com.dorratra.rave.spec.ds.filemonitor.FileContent;
import com.dorratra.rave.spec.ds.filemonitor.FileContentValue;
import com.dorratra.rave.utils.FastMD5Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class RaveChangeModelTest {

    private static final IDataSourceInstance DS = DataSourceInstance.get("model", "Model", "T", "agent", true);

    /** Writes the object to bytes and reads it back, as a message to the server would be. */
    private static Object readBack(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        // readObject rebuilds the whole object graph, arrays included, and callers cast the result
        // to the type they wrote.
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void eventsOfAllKindsAreReadBackFromTheirSerializedForm() throws Exception {
        // These two digests become the before and after file digests, so the digest metadata item
        // must differ between them.
        byte[] d1 = FastMD5Encoder.getInstance().encode("one".getBytes("UTF-8"));
        byte[] d2 = FastMD5Encoder.getInstance().encode("two".getBytes("UTF-8"));
        // The size argument is 3 here and 4 in the later content; the "3"/"4" assertions on
        // change[0] show that this long is the one reported as size.
        FileContent before = new FileContent(DS, "/conf/a.txt", "", 10L, 3L, d1);
        FileContent after = new ASCIIFileContent(DS, "/conf/a.txt", "", new FileContentValue("two"), 20L, 4L, d2);
        // Order matters to the indexed assertions below: 0 is a property addition, 1 a file
        // modification, 2 a class addition, and 3 a property deletion with no content.
        IContentChangeEvent[] events = {
            AContentChangeEvent.getAdditionChangeEvent(1L, new PropertyContent(DS, "p", "v")),
            AContentChangeEvent.getModificationChangeEvent(2L, after),
            AContentChangeEvent.getAdditionChangeEvent(3L, new ClassContent("a.B", new ClassContentValue(new byte[] {1, 2}), 2L, d1, DS)),
            AContentChangeEvent.getDeletionChangeEvent(4L, DS, "q", null, PropertyContent.class),
        };

        IContentChangeEvent[] read = (IContentChangeEvent[]) readBack(events);

        // assertArrayEquals compares element by element with equals, so every event class's equals
        // must hold across serialization.
        assertArrayEquals(events, read);
        assertTrue(read[0].isAdditionEvent() && read[1].isModificationEvent() && read[3].isDeletionEvent());
        // The resource type comes from the concrete content class, so it is the ASCII subclass and
        // not FileContent.
        assertEquals(ASCIIFileContent.class, read[1].getResourceType());
        assertEquals("two", read[1].getContent().getResourceValue().getStringValue());
        // The deletion was built with null content and still carries none after reading back,
        // while its resource type comes from the class argument.
        assertNull(read[3].getContent());
        // summaries: 1 = addition, 2 = deletion, 4 = modification
        assertTrue(read[0].getContentChangeEventSummary().changeTypeMatches(5));
        assertTrue(read[3].getContentChangeEventSummary().changeTypeMatches(2));
        assertTrue(!read[1].getContentChangeEventSummary().changeTypeMatches(3));
        assertEquals(PropertyContent.class, read[3].getResourceType());

        // size and digest of the file change, digests as zero-padded hex
        IContentMetadataItemChange[] change = read[1].getChange(before).getContentMetadataChange();
        // Item 0 of the metadata change is the size and item 1 is the digest, each given as a
        // previous and a later string value.
        assertEquals("3", change[0].getPreviousItemValue());
        assertEquals("4", change[0].getLaterItemValue());
        // The earlier digest is expected in the same hex form that FastMD5Encoder.bytesToHex
        // produces.
        assertEquals(FastMD5Encoder.bytesToHex(d1), change[1].getPreviousItemValue());
        assertEquals("b8a9f715dbb64fd5c56e7783c6820a61", change[1].getLaterItemValue());
        // The first metadata item of class content is its digest, rendered through
        // Digest.toString.
        assertEquals(new Digest(d1).toString(), read[2].getContent().getMetadata()[0].getItemValue());
    }

    @Test
    public void zipEntryChangesAreReadBackFromTheirSerializedForm() throws Exception {
        AZipEntryChange[] changes = {AZipEntryChange.getAdditionEntry("p/a"),
            AZipEntryChange.getModificationEntry("p/m"), AZipEntryChange.getDeletionEntry("p/d")};
        AZipEntryChange[] read = (AZipEntryChange[]) readBack(changes);
        // Each factory method's kind must still be reported correctly after reading back.
        assertTrue(read[0].isAdd() && read[1].isModify() && read[2].isDelete());
        assertEquals("p/d", read[2].getFileSpec());
    }

    @Test
    public void aDotnetSummaryWithoutAssemblyIsReadBackFromItsSerializedForm() throws Exception {
        // This constructor takes no assembly path, and the test checks that the missing path stays
        // null after the round trip.
        DotnetClassContentSummary summary = new DotnetClassContentSummary("a.B", 2L, new byte[] {1, 2}, DS);
        Object read = readBack(summary);
        assertEquals(summary, read);
        assertNull(((DotnetClassContentSummary) read).getAssemblyPath());
    }

    @Test
    public void aDeletionHasNoChangeToCompute() throws Exception {
        // A deletion event has no later content, so getChange against existing content returns
        // null instead of a change.
        assertNull(AContentChangeEvent.getDeletionChangeEvent(4L, DS, "q", null, PropertyContent.class)
            .getChange(new PropertyContent(DS, "q", "v")));
    }

    @Test
    public void changeAgainstAnotherKindOfContentIsInvalid() {
        try {
            // Comparing file content with property content of the same path must throw
            // InvalidContent and not compute a change.
            new FileContent(DS, "p", "", 1L, 1L).getChange(1L, new PropertyContent(DS, "p", "v"));
            fail("InvalidContent expected");
        } catch (InvalidContent expected) {
        }
    }
}
