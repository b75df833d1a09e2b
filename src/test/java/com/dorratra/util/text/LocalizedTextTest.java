/*
 * Checks string localization over property bundles: key lookup and placeholder formatting with
 * shipped bundles, falling back to the key itself, bundles added after a miss, and UTF-8 locale
 * variants loaded from a temporary directory. A fixed-locale wrapper is checked to override the
 * caller's locale. Localizable message objects are shown to compose, survive Java serialization
 * and render through the process-wide localizer held by StringLocalizerHandle. The test that swaps
 * that global localizer restores the old one in a finally block.
 */
package com.dorratra.util.text;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.resource.InvalidResourceException;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizedTextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bundle base names given to the localizer, error messages first.
     */
    private static final String[] SHIPPED = {"com.dorratra.properties.CoreErrorMessages",
            "com.dorratra.properties.CoreCommonStrings"};

    /**
     * Builds a fresh localizer over both shipped bundles; errors go to standard output at ERROR
     * level.
     */
    private static MultipleResourceBundleStringLocalizer shipped() {
        return new MultipleResourceBundleStringLocalizer(new SystemOutFeedbackChannel("t", SeverityLevel.ERROR),
                LocalizedTextTest.class.getClassLoader(), SHIPPED);
    }

    @Test public void shippedBundlesFormatAndMissingKeyComesBack() {
        IStringLocalizer l = shipped();
        assertEquals("5 ms", l.IStringLocalizer_getFormattedLocalizedString("Hot_Property_Value_Units", "5", "ms"));
        // The output shows the flag after each argument: true means the argument is itself a key
        // to look up (Resource_Finder_File_Type becomes "file"), false means it is used as given
        // ("/x").
        assertEquals("Looking for the file /x", l.IStringLocalizer_getFormattedLocalizedString(
                "Resource_Finder_Loader_Attempt_Message", "Resource_Finder_File_Type", true, "/x", false));
        // A key found in no bundle comes back unchanged.
        assertEquals("No_Such_Key", l.IStringLocalizer_getLocalizedString("No_Such_Key"));
        // With no Japanese text for this key, the base bundle's English value is returned.
        assertEquals("system property", l.IStringLocalizer_getLocalizedString(Locale.JAPANESE, "Resource_Finder_System_Property_Type"));
    }

    @Test public void bundleAddedLaterServesAKeyThatMissedBefore() {
        MultipleResourceBundleStringLocalizer l = new MultipleResourceBundleStringLocalizer(
                new SystemOutFeedbackChannel("t", SeverityLevel.ERROR), getClass().getClassLoader(), new String[] {SHIPPED[0]}, false);
        // Only the error bundle is loaded, so the key misses and comes back as itself.
        assertEquals("Resource_Finder_File_Type", l.IStringLocalizer_getLocalizedString("Resource_Finder_File_Type"));
        // The same lookup now succeeds, so an earlier miss is not remembered once a bundle is
        // added.
        l.addResourceBundle(SHIPPED[1], getClass().getClassLoader());
        assertEquals("file", l.IStringLocalizer_getLocalizedString("Resource_Finder_File_Type"));
    }

    @Test public void localeVariantsAreUtf8AndFixedLocaleWins() throws Exception {
        // Files go in b/t, and the loader's root is b, so the base name is t.Msgs.
        File dir = tmp.newFolder("b", "t");
        Files.write(new File(dir, "Msgs.properties").toPath(), "hello=Hello {0}\n".getBytes("UTF-8"));
        // Non-ASCII text written as UTF-8; the expected German output proves the file is decoded
        // as UTF-8.
        Files.write(new File(dir, "Msgs_de.properties").toPath(), "hello=Grüße {0}\n".getBytes("UTF-8"));
        // A null parent leaves only the bootstrap loader above it, so the bundles come from the
        // temporary folder alone.
        ClassLoader loader = new URLClassLoader(new URL[] {dir.getParentFile().toURI().toURL()}, null);
        MultipleResourceBundleStringLocalizer l = new MultipleResourceBundleStringLocalizer(
                new SystemOutFeedbackChannel("t", SeverityLevel.ERROR), loader, new String[] {"t.Msgs"});
        assertEquals("Grüße Bob", l.IStringLocalizer_getFormattedLocalizedString(Locale.GERMAN, "hello", new String[] {"Bob"}));
        assertEquals("Hello Bob", l.IStringLocalizer_getFormattedLocalizedString(Locale.ENGLISH, "hello", new String[] {"Bob"}));
        IStringLocalizer german = new FixedLocaleStringLocalizer(Locale.GERMAN, l);
        // The wrapper ignores the ENGLISH argument and answers in its fixed German.
        assertEquals("Grüße Ann", german.IStringLocalizer_getFormattedLocalizedString(Locale.ENGLISH, "hello", new String[] {"Ann"}));
    }

    @Test public void messagesAccessorsUseShippedBundles() {
        assertEquals("file", Messages.getString("Resource_Finder_File_Type"));
        assertEquals("The property does not exist", Messages.getString(Locale.US, "Hot_Property_Not_Exist"));
        assertEquals("English", com.dorratra.utilities.properties.Messages.getString(Locale.GERMAN, "Locale_Test_Message"));
        // The US locale formats 1234 with grouping, giving "1,234".
        assertEquals("Cannot read the date and time: 1,234",
                com.dorratra.utilities.properties.Messages.getString(Locale.US, "UIDateParser.DateFormatError_Log", Integer.valueOf(1234)));
    }

    @Test public void localizableMessagesComposeAndSerialize() throws Exception {
        IStringLocalizer l = shipped();
        FormattedLocalizableMessage f = new FormattedLocalizableMessage("Resource_Finder_Succeeded_Message",
                "Resource_Finder_File_Type", true, "a.txt", false);
        // A serialization round trip; the copy is used below to show the message still renders
        // after deserialization.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(f);
        ILocalizableMessage copy = (ILocalizableMessage) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Parts render in order and are joined with nothing between: the copy's text, the literal
        // ". ", then the looked-up sentence.
        CompoundLocalizableMessage c = new CompoundLocalizableMessage(copy, new LocalizedMessage(". "),
                new SimpleLocalizableMessage("Hot_Property_Null_Is_Invalid"));
        assertEquals("Found the file a.txt. A value is required.", c.ILocalizableMessage_getLocalizedMessage(l));
    }

    @Test public void localizableExceptionUsesProcessLocalizer() {
        InvalidResourceException e = new InvalidResourceException(
                new FormattedLocalizableMessage("Invalid_System_Resource_Element_Key", "a//b"));
        // The localizer in the handle at this point renders the key followed by its parameters in
        // brackets.
        assertEquals("Invalid_System_Resource_Element_Key[a//b]", e.getMessage());
        // Saves the process-wide localizer so the finally block can put it back for other tests.
        IStringLocalizer old = StringLocalizerHandle.getStringLocalizer();
        StringLocalizerHandle.setStringLocalizer(shipped());
        try {
            // getMessage uses whichever localizer the handle holds at call time, so the same
            // exception now gives English text.
            assertEquals("Invalid resource name element: a//b", e.getMessage());
        } finally {
            StringLocalizerHandle.setStringLocalizer(old);
        }
    }
}
