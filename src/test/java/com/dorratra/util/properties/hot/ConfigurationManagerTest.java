/*
 * Tests the hot configuration manager. Properties registered with it take values from its current
 * IndexedProperties and follow later onChange calls. Invalid values are refused with a warning, a
 * same-named system property fixes a value, and group listeners receive changes for their key
 * prefix. Messages go through a SystemOutFeedbackChannel whose output is captured in the log
 * buffer and localized from the core error message bundle, so several tests assert on exact logged
 * text.
 */
package com.dorratra.util.properties.hot;

import static org.junit.Assert.*;

import com.ca.apm.agentmgr.core.result.PropertyAgentMgrResult;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;
import java.io.*;
import java.util.*;
import org.junit.Before;
import org.junit.Test;

public class ConfigurationManagerTest {
    /**
     * Collects everything the feedback channel prints; tests search it for expected messages.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private SystemOutFeedbackChannel fb;
    private MultipleResourceBundleStringLocalizer loc;
    private final Module module = new Module("Hot");

    @Before public void setUp() {
        // The standard streams are redirected only while the channel is built. Because later
        // assertions still find messages in log after the streams are restored, the channel keeps
        // the stream present at construction. err points to the same buffer so every level lands
        // in one place.
        PrintStream out = System.out, err = System.err;
        System.setOut(new PrintStream(log, true));
        System.setErr(System.out);
        try {
            fb = new SystemOutFeedbackChannel("cm", SeverityLevel.INFO);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        loc = new MultipleResourceBundleStringLocalizer(fb, getClass().getClassLoader(),
                new String[] {"com.dorratra.properties.CoreErrorMessages"});
    }

    private static IndexedProperties props(String k, String v) {
        IndexedProperties p = new IndexedProperties();
        p.put(k, v);
        return p;
    }

    @Test public void valuesFollowChangesAndInvalidOnesAreRefused() {
        ConfigurationManager cm = new ConfigurationManager(fb, loc, props("cmt.size", "7"));
        final List seen = new ArrayList();
        // This anonymous subclass records each value passed to set instead of applying it; 5 is
        // the default.
        PositiveIntegerConfigurationProperty size = new PositiveIntegerConfigurationProperty("cmt.size",
                Integer.valueOf(5), fb, module, loc) {
            public void set(Object value) {
                seen.add(value);
            }
        };
        cm.add(size);
        final List groups = new ArrayList();
        cm.registerListener(new PropertyGroupListner() {
            public String getKeyGroupPrefix() {
                return "cmt";
            }
            public void onChange(IndexedProperties p) {
                groups.add(p.getProperty("cmt.size"));
            }
        });
        // The value 7 comes from the manager's properties when the property is added, and that
        // first set call is recorded.
        assertEquals(Integer.valueOf(7), size.getValue());
        cm.onChange(props("cmt.size", "9"));
        assertEquals(Integer.valueOf(9), size.getValue());
        // -1 is refused: the value stays 9 and set is not called, but the group listener still
        // sees the raw -1 for its "cmt" prefix.
        cm.onChange(props("cmt.size", "-1"));
        assertEquals(Integer.valueOf(9), size.getValue());
        assertEquals("[7, 9]", seen.toString());
        assertEquals("[9, -1]", groups.toString());
        String out = log.toString();
        assertTrue(out, out.contains("Configuration property \"cmt.size\" set to 9"));
        assertTrue(out, out.contains("[WARN] [cm] Invalid value -1 for Configuration property \"cmt.size\" is ignored. The value must not be negative."));
        // Properties with no cmt.size entry send the value back to its default of 5.
        cm.onChange(props("cmt.other", "x"));
        assertEquals(Integer.valueOf(5), size.getValue());
    }

    @Test public void systemPropertyFixesValue() {
        // The system value 3 wins over both the initial 1 and the later 4, and the ignored change
        // is logged.
        System.setProperty("cmt.fixed", "3");
        try {
            ConfigurationManager cm = new ConfigurationManager(fb, loc, props("cmt.fixed", "1"));
            IntegerConfigurationProperty fixed = new IntegerConfigurationProperty("cmt.fixed", Integer.valueOf(2), fb, module, loc);
            cm.add(fixed);
            cm.onChange(props("cmt.fixed", "4"));
            assertTrue(fixed.isFixed());
            assertEquals(Integer.valueOf(3), fixed.getValue());
            assertTrue(log.toString(), log.toString().contains("\"cmt.fixed\" is fixed; the new value 4 is ignored"));
        } finally {
            System.clearProperty("cmt.fixed");
        }
    }

    @Test public void nullDefaultIsRejectedWhenNullIsInvalid() {
        // The constructor does not throw; the invalid null default is reported through the
        // feedback channel.
        new ConfigurationProperty("cmt.null", null, fb, module, loc);
        assertTrue(log.toString(), log.toString().contains(
                "Invalid default value null for Configuration property \"cmt.null\". A value is required."));
    }

    /** An indexed property takes its default when no entry names it, and an unchanged list is no change. */
    @Test public void indexedPropertyWithoutEntriesTakesDefaultAndUnchangedListIsKept() {
        IndexedProperties raw = props("cmt.hosts.1", "a");
        raw.put("cmt.hosts.2", "b");
        raw.put("cmt.port", "1");
        ConfigurationManager cm = new ConfigurationManager(fb, loc, raw);
        // No key starts with cmt.none, so the list default ["d"] is taken.
        ConfigurationProperty missing = new ConfigurationProperty("cmt.none", Arrays.asList("d"), null, null, true, false, true, fb, module, loc);
        cm.add(missing);
        assertEquals(Arrays.asList("d"), missing.getValue());

        // The entries cmt.hosts.1 and cmt.hosts.2 are gathered into the list [a, b].
        ConfigurationProperty hosts = new ConfigurationProperty("cmt.hosts", Arrays.asList("x"), null, null, false, false, true, fb, module, loc);
        IntegerConfigurationProperty port = new IntegerConfigurationProperty("cmt.port", Integer.valueOf(0), fb, module, loc);
        final List sets = new ArrayList();
        cm.add(new ConfigurationPropertySet(new ConfigurationProperty[] {hosts, port}, true) {
            public boolean validate() { return true; }
            public void set() { sets.add("set"); }
        }, true);
        assertEquals(Arrays.asList("a", "b"), hosts.getValue());
        raw.put("cmt.port", "2");
        // Only the port changes, so the same hosts list must not count as a change or log "cannot
        // change while running".
        cm.onChange(raw);
        assertEquals(Integer.valueOf(2), port.getValue());
        assertFalse(log.toString(), log.toString().contains("cannot change while running"));
    }

    /** A property change request answers with a result per name, whose copy keeps its kind and properties. */
    @Test public void propertyChangeResultCopiesKeepTheirProperties() {
        ConfigurationManager cm = new ConfigurationManager(fb, loc, props("cmt.size", "7"));
        Map request = new HashMap();
        request.put("cmt.size", "8");
        // The request map yields one result per property name, and the change is applied to the
        // manager's properties.
        PropertyAgentMgrResult result = (PropertyAgentMgrResult) cm.onChange(request, false, "agent", 10).get("cmt.size");
        assertEquals("8", cm.getProperty("cmt.size"));
        PropertyAgentMgrResult copy = (PropertyAgentMgrResult) result.clone();
        assertEquals("8", copy.getPropertyValue("cmt.size"));
        copy.addProperty("cmt.other", "x");
        // Adding to the copy leaves the original without cmt.other, so the clone does not share
        // its property storage.
        assertNull(result.getPropertyValue("cmt.other"));
    }
}
