package com.dorratra.util.properties;

import static org.junit.Assert.*;

import com.dorratra.util.PropertyNotFoundException;
import com.dorratra.util.PropertySubstitutionStringParser;
import com.dorratra.util.event.EventPump;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.file.PropertyFileUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes alternating key and value arguments; an odd count fails on kv[i + 1].
     */
    private static IndexedProperties props(String... kv) {
        IndexedProperties p = new IndexedProperties();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    @Test public void laterPartsWinWhenCombined() {
        IndexedProperties all = new IndexedProperties();
        // Parts are merged in array order, so the second set's "a"=3 overrides 1. The stored "b"
        // keeps its spaces, which only the trimmed getter removes.
        all.combineIndexProperties(new IndexedProperties[] {props("a", "1", "b", " 2 "), props("a", "3")});
        assertEquals("3", all.getProperty("a"));
        assertEquals("2", all.getTrimmedProperty("b"));
    }

    @Test public void substitutionUsesPropertiesThenSystemAndNamesTheMissingOne() throws Exception {
        System.setProperty("pjt.sys", "S");
        try {
            // ${pjt.sys} resolves to "Q" from the given properties, not the system value "S", so
            // supplied properties take precedence. ${path.separator} is absent from them and comes
            // from the system properties.
            assertEquals("x-P-Q" + File.pathSeparator, new PropertySubstitutionStringParser(
                    "x-${pjt.p}-${pjt.sys}${path.separator}", props("pjt.p", "P", "pjt.sys", "Q"))
                    .getPropertySubstitutedString());
            // With null properties and the third argument true, the name resolves from the system
            // properties.
            assertEquals("S", new PropertySubstitutionStringParser("${pjt.sys}", null, true).getPropertySubstitutedString());
        } finally {
            System.clearProperty("pjt.sys");
        }
        try {
            // An unresolvable name fails inside the constructor, and the exception names the
            // missing key.
            new PropertySubstitutionStringParser("a ${pjt.none} b", props());
            fail();
        } catch (PropertyNotFoundException e) {
            assertEquals("pjt.none", e.getPropertyName());
        }
        try {
            // An opening ${ with no closing brace is rejected as an argument error.
            new PropertySubstitutionStringParser("a ${open", props());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test public void passwordsRoundTripIncludingNonAscii() {
        String token = PropertiesUtils.encryptPassword("p\u00e4ssw\u00f6rd");
        assertEquals("p\u00e4ssw\u00f6rd", PropertiesUtils.decryptPassword(token));
        // A string that is not an encrypted token is returned as given.
        assertEquals("not-a-token", PropertiesUtils.decryptPassword("not-a-token"));
        String pwd = PropertiesUtils.generatePassword(4096);
        // 4096 characters from a 62-symbol alphabet make a missing 'z' practically impossible if
        // the generator can produce it.
        assertTrue(pwd.matches("[0-9A-Za-z]{4096}") && pwd.contains("z"));
    }

    @Test public void renumbersIndexedKeysPerPrefix() throws Exception {
        File in = tmp.newFile("in.properties");
        File out = tmp.newFile("out.properties");
        // c.5 and c.1 become c.0 and c.1 in file order, and d.9 becomes d.0 because counting is
        // per prefix. The commented c.7 and the unindexed plain key stay as they are.
        Files.write(in.toPath(), "#c.7=x\nc.5=a\nd.9=q\nc.1=b\nplain=v\n".getBytes("UTF-8"));
        PropertiesUtils.renumberIndexedPropertiesInFile(in, out, PropertiesUtils.kIgnoreComments);
        assertEquals("#c.7=x\nc.0=a\nd.0=q\nc.1=b\nplain=v\n",
                new String(Files.readAllBytes(out.toPath()), "UTF-8").replace("\r\n", "\n"));
    }

    @Test public void propertyFileHelpersEditAndInsert() throws Exception {
        File f = tmp.newFile("p.properties");
        Files.write(f.toPath(), "a.b.c.d=1\na.b.c.f=2\n\nz.y=3\n".getBytes("UTF-8"));
        // The "*" in a table key stands in for "x", but a key with an extra trailing segment does
        // not match.
        assertTrue(PropertyFileUtils.propertyExistsInTable("agent.x.name", props("agent.*.name", "v")));
        assertFalse(PropertyFileUtils.propertyExistsInTable("agent.x.name.more", props("agent.*.name", "v")));
        PropertyFileUtils.editPropertyInFile(f, "a.b.c.f", "C:\\dir");
        // The backslash is escaped when written and unescaped when read, so the value round-trips.
        assertEquals("C:\\dir", PropertyFileUtils.extractPropertyFromFile("a.b.c.f", f));
        assertTrue(PropertyFileUtils.propertyShouldBeInsertedToFile("a.b.c.e", f));
        PropertyFileUtils.insertPropertyToFile(f, "a.b.c.e", "4");
        assertEquals("4", PropertyFileUtils.convertFileToProperties(f).getProperty("a.b.c.e"));
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(text, text.indexOf("a.b.c.e=4") < text.indexOf("z.y=3"));
    }

    @Test public void editChangesOnlyTheLineOfThatKey() throws Exception {
        File f = tmp.newFile("e.properties");
        // Only the indented exact "key" line may change. x.key ends with the name, the commented
        // line is skipped, and keyXb would match key.b if the key were read as a regex.
        Files.write(f.toPath(), "x.key=1\n#key=c\n  key=2\nkeyXb=4\n".getBytes("UTF-8"));
        PropertyFileUtils.editPropertyInFile(f, "key", "a$1\\b");
        PropertyFileUtils.editPropertyInFile(f, "key.b", "5");
        // Only the indented line changed, and it kept its leading spaces. "$1" was written
        // literally and the backslash was doubled. Editing the absent key.b left keyXb untouched.
        assertEquals("x.key=1\n#key=c\n  key=a$1\\\\b\nkeyXb=4\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        assertEquals("a$1\\b", PropertyFileUtils.extractPropertyFromFile("key", f));
    }

    @Test public void keyAdaptersRenameAndApplyPrecedence() {
        Properties file = new Properties();
        file.put("old.key", "v1");
        file.put("legacy", "file");
        PropertyKeyAdapter a = new PropertyKeyAdapter(file);
        // After remapping, the adapted copy has the value under the new key and nothing under the
        // old one.
        a.setKeyMapping("old.key", "new.key");
        Properties adapted = a.getAdaptedProperties();
        assertEquals("v1", adapted.getProperty("new.key"));
        assertNull(adapted.getProperty("old.key"));

        MultiPropertyKeyAdapter m = new MultiPropertyKeyAdapter(file);
        m.setKeyMapping("legacy", "modern");
        assertEquals("file", m.getMappedPropertyValue("modern"));
        assertEquals("file", m.getAdaptedProperties().getProperty("modern"));
        assertNull(m.getMappedPropertyValue("unmapped"));
        System.setProperty("legacy", "sys");
        try {
            // A system property with the old key name overrides the file value in the adapted
            // properties.
            assertEquals("sys", m.getAdaptedProperties().getProperty("modern"));
        } finally {
            System.clearProperty("legacy");
        }
    }

    @Test public void emptySystemPropertyFallsBackToFileValue() {
        Properties file = new Properties();
        file.put("legacy", "file");
        MultiPropertyKeyAdapter m = new MultiPropertyKeyAdapter(file);
        m.setKeyMapping("legacy", "modern");
        // An empty system value does not count, so the file value is used.
        System.setProperty("legacy", "");
        try {
            assertEquals("file", m.getMappedPropertyValue("modern"));
        } finally {
            System.clearProperty("legacy");
        }
    }

    @Test public void attributeListingRoundTripsEscapes() {
        AttributeListing l = new AttributeListing();
        // Both the key and the value contain characters the saved form must escape, and the parsed
        // copy must equal the original.
        l.put("a=b", "50%&more");
        l.put("k", "v");
        AttributeListing back = new AttributeListing(l.save());
        assertEquals("50%&more", back.get("a=b"));
        assertEquals("v", back.get("k"));
        assertEquals(l, back);
    }

    @Test public void notifyingPropertiesDeliverRewindAndChangesOnPump() throws Exception {
        SystemOutFeedbackChannel fb = new SystemOutFeedbackChannel("t", SeverityLevel.ERROR);
        EventPump pump = new EventPump("props", fb);
        try {
            NotifyingIndexedProperties p = new NotifyingIndexedProperties(fb, pump);
            // This put happens before any listener exists; the rewind replays it to the listener
            // as x:null->1.
            p.put("x", "1");
            final List seen = new ArrayList();
            // Events arrive on the pump's thread, so the test waits for both up to five seconds.
            // The latch also makes the listener's list updates visible here.
            final CountDownLatch done = new CountDownLatch(2);
            p.addBroadcastListenerWithRewind(new PropertyEventAdapter() {
                public void IPropertyEventListener_preferenceValueChanged(PropertyEvent e) {
                    seen.add(e.getKey() + ":" + e.getPreviousValue() + "->" + e.getCurrentValue());
                    done.countDown();
                }
            });
            p.put("x", "2");
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals("[x:null->1, x:1->2]", seen.toString());
        } finally {
            // Closing the pump in finally stops its thread even when an assertion fails.
            pump.close();
        }
    }
}
